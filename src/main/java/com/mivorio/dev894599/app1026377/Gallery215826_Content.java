/*
 * Shows a swipeable gallery of bundled asset photos, one PhotoViewerFragment per page, built from
 * parallel string arrays of file names, titles and captions. One caption-visibility flag is shared
 * by every page: page callbacks and the captions menu item push it into fragments, and it is kept
 * across recreation through the saved state. Sharing copies the current asset into app-private
 * storage and hands it out through a file provider. Setting a wallpaper first checks write
 * permission, then copies the asset into the public Pictures directory, finds or inserts a
 * media-store entry and offers an attach-data chooser, with WallpaperManager as fallback.
 */
package com.mivorio.dev894599.app1026377;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images.Media;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery215826_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance shares it; isParentReachable queries it with the key "material".
     */
    private static MivorioActivity.ParentReachability parentChecker = new MivorioActivity.ParentReachability();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;

    int selectedIndex = -1;

    /**
     * True from the constructor, so onCreate reads the "index_position" extra and jumps to that
     * starting page.
     */
    private boolean initialPositionPending;

    /**
     * Gates the wallpaper menu item, the context-menu entry and both wallpaper paths; taken from
     * FeatureFlags when the activity is constructed.
     */
    private boolean wallpaperEnabled;
    /**
     * Gates the share menu item, the context-menu entry and both share helpers, which return null
     * when it is false.
     */
    private boolean shareEnabled;
    /**
     * When false, onCreateOptionsMenu removes the captions toggle; it is also the starting caption
     * state.
     */
    private boolean captionsEnabled;

    /**
     * Assigned just before each permission request so the dialog callback and the direct request
     * pass the same code.
     */
    private int permissionRequestCode;

    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Set true only just before a WallpaperManager.setStream call and cleared on IOException or
     * when the receiver fires, so the success toast appears only for wallpapers this activity set
     * by stream. The chooser path never sets it, so a wallpaper set that way gets no toast.
     */
    private boolean wallpaperSetPending;

    /**
     * Caption visibility applied to every page; toggled by the captions menu item and saved under
     * "CaptionState".
     */
    private boolean captionState;

    /**
     * Fetched in onCreate before the adapter is built, because getItem hands it to each new
     * fragment.
     */
    private ThumbnailCache thumbnailCache;

    public Gallery215826_Content() {
        initialPositionPending = true;
        wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
        shareEnabled = true;
        captionsEnabled = true;
        wallpaperReceiver = new WallpaperSetReceiver();
        wallpaperSetPending = false;
        // Starts equal to captionsEnabled; onCreate replaces it from saved state when there is
        // one.
        captionState = captionsEnabled;
        thumbnailCache = null;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
    }

    @Override
    protected int getDetailOverridesResId() {
        // Swaps each unpinned detail style for its pinned counterpart and passes any other style
        // through, e.g. DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage.
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent activity class names come from a string resource array rather than code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery215826_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Inner class, so it reads and clears the activity's wallpaperSetPending flag directly; it is
     * registered for ACTION_WALLPAPER_CHANGED.
     */
    final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Ignores wallpaper changes that no stream-based set from this activity started.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /*** UI Settings */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // update the toolbar title
        setToolbarTitle(R.string.Gallery215826_activity_title);

        if (savedInstanceState != null) {
            // Saved state wins over the feature default; a bundle without the key gives true.
            captionState = savedInstanceState.getBoolean("CaptionState",
                    true);
        } else {
            captionState = captionsEnabled;
        }

        // Must come before the adapter is created, since getItem passes the cache to each
        // fragment.
        thumbnailCache = ThumbnailCache.getInstance(this);

        // register a filter and listener so we can detect if the wallpaper is changed by some other
        // app we can alert the user that it was successful
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; the receiver stays live for the whole
        // activity lifetime.
        registerReceiver(wallpaperReceiver, intentFilter);

        // Instantiate a ViewPager and a PagerAdapter.

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);

        // Converts 16 dp into pixels for the gap between pages, e.g. 32 px at a display density of
        // 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
                .getDisplayMetrics()));

        pager.setAdapter(pagerAdapter);
        // The activity is its own page listener, so onPageScrolled and onPageSelected keep the
        // caption state on visible pages.
        pager.setOnPageChangeListener(this);
        if (initialPositionPending) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null) {
                position = extras.getInt("index_position", -1);
            }
            // -1 means the launching intent gave no position, and the pager stays on page 0.
            if (position != -1) {
                pager.setCurrentItem(position, false);
            }
        }

        // The same ad container is filled again from onDelayedAdLoad.
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Must match the registration in onCreate; Android throws IllegalArgumentException when
        // unregistering a receiver that is not registered.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdHelper.loadAd(this, findViewById(R.id.contentAdLayout), AdSettings.Placement.CONTENT);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns null when sharing is off, the position has no asset or copying fails, so callers
     * must check before use. On success the asset is copied to a new file in getFilesDir, named
     * from the current time in milliseconds plus the asset's extension, and attached as
     * EXTRA_STREAM.
     */
    private Intent createShareIntent(int whichItem) {
        Intent intent = null;
        if (!shareEnabled)
            return intent;
        intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");

        String assetFile = getPhotoAssetPath(whichItem);
        if (assetFile != "") {
            // The extension keeps its dot, e.g. "a.jpg" yields ".jpg", so it can be appended to
            // the timestamp directly.
            String fileExtension = assetFile.substring(assetFile.lastIndexOf("."));
            String fileName = System.currentTimeMillis() + fileExtension;
            File privateFile = new File(getFilesDir(), fileName);

            try {
                InputStream input = getAssets().open(assetFile);
                byte[] buffer = new byte[1024];
                int size = 0;
                FileOutputStream output = new FileOutputStream(privateFile);
                // Copies in 1 KB chunks until read reports no more bytes.
                while ((size = input.read(buffer, 0, 1024)) > 0) {
                    output.write(buffer, 0, size);
                }
                output.close();
                input.close();

                // It's a hack, we'll expose a private file under the app data
                // directory by setting up a content provider that will expose
                // it to anyone we grant access to
                Uri uri = FileProviderWrapper.getUriForFile(getApplicationContext(), getPackageName() + ".provider",
                        privateFile);

                // Lets the app picked in the chooser read the provider URI without holding storage
                // permission itself.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
            } catch (Exception ex) {
                // Any copy or provider failure yields no intent, and the share action then does
                // nothing.
                intent = null;
            }
        } else {
            intent = null;
        }
        return intent;
    }

    /**
     * Wraps the share intent in the system chooser titled share_using; a null share intent stays
     * null.
     */
    private Intent createShareChooser(final int whichItem) {
        if (!shareEnabled)
            return null;

        Intent chooser = null;
        Intent intent = createShareIntent(whichItem);
        if (intent != null) {
            chooser = Intent.createChooser(intent, getString(R.string.share_using));
        }
        return chooser;
    }

    /**
     * Maps a pager position to its asset path, e.g. entry "p1.jpg" gives
     * "Gallery215826/gallery_0/p1.jpg". A position outside the array or a blank entry returns "",
     * which every caller tests before opening the asset.
     */
    private String getPhotoAssetPath(int whichItem) {
        String assetPath = "";

        Resources res = getResources();
        String[] photoFiles = res.getStringArray(R.array.Gallery215826_photo_files);
        if (whichItem >= 0 && whichItem < photoFiles.length) {
            if (!"".equals(photoFiles[whichItem])) {
                String fileName = photoFiles[whichItem];
                assetPath = "Gallery215826/gallery_0/" + fileName;
            }
        }
        return assetPath;
    }

    private void updatePhotoFragment(int pagerPosition, boolean captionState, boolean animate) {
        // Needed because onPageScrolled also passes position + 1, which is past the end while the
        // last page is shown.
        if (pagerPosition < 0 || pagerPosition >= pagerAdapter.getCount()) {
            return;
        }
        // instantiateItem returns the page's existing fragment or creates one, and in both cases
        // refreshes the adapter's weak-reference cache.
        PhotoViewerFragment contentFragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager,
                pagerPosition);
        if (contentFragment != null) {
            contentFragment.setCaptionVisible(captionState, animate);
        }
    }

    /**
     * During a swipe the pager reports the left page's position, and both that page and the next
     * are visible, so both get the current caption state without animation; e.g. swiping between
     * pages 2 and 3 updates 2 and 3.
     */
    @Override
    public final void onPageScrolled(int pagerPosition, float positionOffset, int positionOffsetPixels) {
        // Get the fragment for the target position (either one since they'll
        // slide at the same time) and apply the current caption state
        updatePhotoFragment(pagerPosition, captionState, false);
        updatePhotoFragment(pagerPosition + 1, captionState, false);
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageSelected(int pagerPosition) {
        pager.currentView = null;
        // A newly selected page may have been built while captions were toggled, so it is synced
        // again.
        updatePhotoFragment(pagerPosition, captionState, false);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        // Features that are switched off lose their menu items before the menu is shown.
        if (menu != null) {
            if (!captionsEnabled)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }
        if (shareEnabled) {
            // The share item is added in code rather than inflated and is always shown in the
            // toolbar with a share icon.
            MenuItem shareHeader = menu.add(Menu.NONE, R.id.share, 0, R.string.options_menu_share);
            if (shareHeader != null) {
                shareHeader.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareHeader != null) {
                    shareHeader.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareHeader.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Setting a wallpaper always goes through the permission check, which applies the
            // wallpaper right away if storage access is already granted.
            case R.id.set_as_wallpaper:
                // we have to check for a runtime permission granted by the user before
                // the image can be saved
                requestStoragePermission();
                return true;

            case R.id.share:
                // Shares whatever page is showing; nothing starts when the chooser could not be
                // built.
                Intent chooser = createShareChooser(pager.getCurrentItem());
                if (chooser != null) {
                    startActivity(chooser);
                }
                return true;

            case R.id.captions:
                // The current page animates the change; every other live page switches at once
                // below.
                captionState = !captionState;
                int currentItem = pager.getCurrentItem();

                updatePhotoFragment(currentItem, captionState, true);

                // only update the fragments that are already cached by the adapter
                for (int i = 0; i < pagerAdapter.getCount(); i++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = pagerAdapter.fragments.get(i);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment contentFragment = (PhotoViewerFragment) fragment;
                    if (i != currentItem && contentFragment != null) {
                        contentFragment.setCaptionVisible(captionState, false);
                    }
                }
                return true;

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Request code 2 must match "case 2" in onRequestPermissionsResult; both requests below pass
     * the field that holds it. With the permission already granted, the current photo is applied
     * at once.
     */
    private void requestStoragePermission() {
        // choose an arbitrary request code
        permissionRequestCode = 0x2;
        // Only without the grant does a request happen; with it the wallpaper is applied straight
        // away below.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // the user has previously denied the permission, so explain why it's needed
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // Show an explanation to the user *asynchronously* -- don't block
                // this thread waiting for the user's response! After the user
                // sees the explanation, try again to request the permission.
                showRationaleDialog(getString(R.string.file_save_permission_request),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same listener serves both dialog buttons, so only OK leads
                                // to a request and Cancel drops the wallpaper action.
                                if (which == DialogInterface.BUTTON_POSITIVE) {
                                    ActivityCompat.requestPermissions(
                                            Gallery215826_Content.this,
                                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                            permissionRequestCode);
                                }
                            }
                        });
            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            // store permission already granted - we can save the file
            applyWallpaper(pager.getCurrentItem());
        }
    }

    private void showRationaleDialog(String msg, DialogInterface.OnClickListener listener) {
        // Both buttons share one listener, so the listener has to tell them apart by the button id
        // it receives.
        new android.support.v7.app.AlertDialog.Builder(this).setMessage(msg).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Applies the page that is showing when the result arrives.
                    applyWallpaper(pager.getCurrentItem());
                }
                break;

            default:
                // Any other request code goes to the base activity.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // Each action is told apart by its group id (1 wallpaper, 3 share); every item id is 0, so
        // onContextItemSelected switches on the group.
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selectedItem = pager.getCurrentItem();

        // With no current page the selection goes to the base class.
        if (selectedItem == -1) {
            return super.onContextItemSelected(item);
        }

        // Group ids here must match those added in onCreateContextMenu.
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    requestStoragePermission();
                }
                break;

            case 2:
                break;

            case 3:
                if (shareEnabled) {
                    Intent intent = createShareChooser(selectedItem);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                break;

            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    /**
     * Uses the attach-data chooser when the SDK is GINGERBREAD or newer or WallpaperHelper reports
     * support; otherwise streams the asset straight into WallpaperManager. The pending flag is set
     * before setStream so the change broadcast shows the success toast, and it is reset with a
     * failure toast on IOException.
     */
    private void applyWallpaper(final int whichItem) {
        if (!wallpaperEnabled)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsIntent()) {
            setWallpaperViaIntent(whichItem);
        } else {
            String assetFile = getPhotoAssetPath(whichItem);
            if (assetFile != "") {

                try {
                    wallpaperSetPending = true;
                    InputStream input = getResources().getAssets().open(assetFile);

                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
                    myWallpaperManager.setStream(input);
                    input.close();

                    // report an analytic so we know it's working
                    getActivityTitleForAnalytics();

                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Copies the asset into Pictures, finds or inserts its media-store entry, and offers an
     * ACTION_ATTACH_DATA chooser carrying a content URI with read and write grants. When no
     * activity can handle it, WallpaperHelper either shows help or the asset is set through
     * WallpaperManager instead.
     */
    private void setWallpaperViaIntent(final int whichItem) {
        if (!wallpaperEnabled)
            return;

        // save the wallpaper to external storage and then set that as
        // the wallpaper via Intent.ACTION_ATTACH_DATA
        String assetFile = getPhotoAssetPath(whichItem);
        if (assetFile != "") {
            // The only caller passes wallpaperEnabled, already known true, so the copy is saved as
            // "wallpaper" plus the asset's extension.
            Uri uri = savePhotoToPictures(whichItem, wallpaperEnabled);

            File imageFile = new File(uri.getPath());
            // A media-store content URI is handed to other apps rather than the file path.
            uri = getMediaStoreUri(this, imageFile);

            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                String mimeType = "image/*";
                intent.setDataAndType(uri, mimeType);
                // The MIME type is also put into an extra alongside the intent type.
                intent.putExtra("mimeType", mimeType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                // NEW_TASK is added to the chooser intent, not to the inner ACTION_ATTACH_DATA
                // intent.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                try {
                    // report an analytic so we know it's working
                    getActivityTitleForAnalytics();

                    startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    // WallpaperHelper decides between showing help and the direct WallpaperManager
                    // fallback below.
                    if (WallpaperHelper.shouldShowMissingChooserHelp()) {
                        WallpaperHelper.showMissingChooserHelp(this);
                    } else {
                        /*
                         * try the fallback option of using the wallpaper manager to set the image
                         */
                        try {
                            if (assetFile != "") {
                                try {
                                    // As in applyWallpaper, the flag is raised before setStream so
                                    // the receiver's toast confirms success.
                                    wallpaperSetPending = true;
                                    InputStream input = getResources().getAssets().open(assetFile);

                                    WallpaperManager myWallpaperManager = WallpaperManager.getInstance(this);
                                    myWallpaperManager.setStream(input);
                                    input.close();

                                    // report an analytic so we know it's working
                                    getActivityTitleForAnalytics();

                                } catch (IOException e) {
                                    wallpaperSetPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG)
                                            .show();
                                }
                            }
                        } catch (NullPointerException e) {
                            // ignored
                        }
                    }
                }
            }
        }
    }

    /**
     * Looks up the media-store row whose DATA column equals the file's absolute path and returns
     * its content URI, e.g. id 42 gives EXTERNAL_CONTENT_URI/42. With no row and an existing file,
     * a new row holding only the path is inserted and the insert result returned; a missing file
     * gives null. The cursor is closed on every path.
     */
    private static Uri getMediaStoreUri(Context context, File file) {
        String path = file.getAbsolutePath();

        Cursor imageCursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, new String[]{BaseColumns._ID},
                Media.DATA + "=? ", new String[]{path}, null);
        if (imageCursor != null && imageCursor.moveToFirst()) {
            int id = imageCursor.getInt(imageCursor
                    .getColumnIndex(BaseColumns._ID));
            imageCursor.close();
            return Uri.withAppendedPath(Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
        } else {
            if (imageCursor != null)
                imageCursor.close();
            if (file.exists()) {
                ContentValues values = new ContentValues();
                values.put(Media.DATA, path);
                return context.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, values);
            } else {
                return null;
            }
        }
    }

    private Uri savePhotoToPictures(final int whichItem, final boolean asWallpaper) {
        Uri uri = null;
        File imageFile = null;

        String photoUriStr = getPhotoAssetPath(whichItem);
        if (photoUriStr != "") {
            uri = Uri.parse(photoUriStr);
            if (uri != null) {
                // Uri.parse of the asset path makes its last segment the bare file name, e.g.
                // "p1.jpg".
                String fileName = uri.getLastPathSegment();

                String fileNameNoExt;
                String ext = fileName.substring(fileName.lastIndexOf("."));

                // As a wallpaper the base name is fixed and only the asset's extension is kept;
                // otherwise the whole file name is used as the base.
                if (asWallpaper) {
                    fileNameNoExt = "wallpaper";

                    if (fileName != null && !"".equals(fileName)) {
                        ext = fileName.substring(fileName.lastIndexOf("."));
                    } else {
                        ext = ".jpg";
                    }
                } else {
                    if (fileName != null && !"".equals(fileName)) {
                        fileNameNoExt = fileName;
                    } else {
                        fileNameNoExt = "image";
                        ext = ".jpg";
                    }
                }

                File folder = null;
                // Before FROYO the Pictures folder is built from the external storage root by
                // hand; later versions ask Environment for it. Both end in the same subfolder.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
                    folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Lionel Messi Wallpaper HD");
                } else {
                    folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Lionel Messi Wallpaper HD");
                }

                if (!folder.exists()) {
                    folder.mkdirs();
                }

                String folderStr = folder.getAbsolutePath();

                String newUri = null;
                if (folderStr != null) {
                    // Picks the first free name in the folder so an earlier save is never
                    // overwritten.
                    newUri = createUniqueFileUri(folderStr, fileNameNoExt, ext);
                }
                if (newUri != null) {
                    uri = Uri.parse(newUri);

                    if (uri != null) {
                        imageFile = new File(uri.getPath());
                    }
                } else {
                    uri = null;
                }

                if (imageFile != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        // openFd needs the asset stored uncompressed in the package; otherwise it
                        // throws an IOException, which is only logged here.
                        AssetFileDescriptor afd = assetManager.openFd(photoUriStr);
                        copyDescriptorToFile(afd, imageFile);
                        // Asks the media scanner to index the new file so gallery apps and the
                        // media-store lookup can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return uri;
    }

    private static String createUniqueFileUri(String folderStr, String baseFileName, String ext) {
        int sequence = 0;
        String fileName = baseFileName + ext;
        File imageFile = new File(folderStr, fileName);
        while (imageFile.exists()) {
            ++sequence;
            fileName = baseFileName + sequence + ext;
            imageFile = new File(folderStr, fileName);
        }
        return "file://" + folderStr + File.separator + fileName;
    }

    /**
     * Copies the descriptor's bytes in 8 KB buffered chunks until end of stream, closing both
     * streams in finally. Any IOException is logged and rethrown to the caller.
     */
    private static void copyDescriptorToFile(AssetFileDescriptor afd, File fileToWrite) throws IOException {
        OutputStream output = null;
        InputStream input = null;

        try {
            byte[] buffer = new byte[8192];
            input = new BufferedInputStream(afd.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(fileToWrite));
            int n;

            while ((n = input.read(buffer)) != -1) {
                output.write(buffer, 0, n);
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
            throw ioe;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }

    // Adapter for the viewpager using FragmentStatePagerAdapter
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Position → weak reference to the fragment most recently instantiated there, so the
         * captions toggle can reach live pages without keeping them in memory. Entries are
         * cleared, never removed.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final int getCount() {
            // Page count comes from the file-name array alone; the title and caption arrays must
            // be at least as long, since getItem indexes all three by the same position.
            return getResources().getStringArray(R.array.Gallery215826_photo_files).length;
        }

        @Override
        public final Fragment getItem(int currentPosition) {
            Fragment fragment = null;

            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(R.array.Gallery215826_photo_files);
                String[] captionTitles = res.getStringArray(R.array.Gallery215826_photo_titles);
                String[] captionTexts = res.getStringArray(R.array.Gallery215826_photo_captions);

                if (photoFiles != null && captionTitles != null && captionTexts != null) {
                    // Uses the same asset prefix as getPhotoAssetPath, so sharing and wallpaper
                    // use the file the page shows.
                    String currentPath = "Gallery215826/gallery_0/" + photoFiles[currentPosition];
                    String title = captionTitles[currentPosition];
                    String text = captionTexts[currentPosition];
                    // New pages start with the current caption state, which keeps them in step
                    // with a toggle made before they existed.
                    fragment = PhotoViewerFragment.newInstance(currentPath, title, text, captionState, thumbnailCache);
                }
            }

            return fragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Clears the cached reference after the base adapter drops the fragment, so the
            // captions loop no longer reaches it.
            super.destroyItem(container, position, object);
            // on the destroy event, clear the cached reference
            WeakReference<Fragment> fragment = fragments.get(position);
            if (fragment != null) {
                fragment.clear();
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The base adapter returns the retained fragment or makes one through getItem; the
            // cast assumes every page is a PhotoViewerFragment.
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                PhotoViewerFragment viewerFragment = (PhotoViewerFragment) fragment;
                // whenever instantiated, we need to cache the fragment
                WeakReference<Fragment> oldFragment = fragments.get(position);
                // The old reference is cleared before being replaced, so only the newest fragment
                // at that position is reachable.
                if (oldFragment != null) {
                    oldFragment.clear();
                }
                fragments.put(position, new WeakReference<Fragment>(viewerFragment));
            }
            return fragment;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back under the same key in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Defaults to true when the key is missing, matching onCreate.
            captionState = savedInstanceState.getBoolean("CaptionState",
                    true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
}

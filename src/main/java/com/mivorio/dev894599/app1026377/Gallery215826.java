/*
 * Shows bundled photo assets as a grid or list of square thumbnails, opens a detail activity when
 * one is tapped, and offers a long-press menu to set a photo as wallpaper or share it. onCreate
 * sizes the thumbnails from the display, attaches the nested PhotoAdapter to the RecyclerView and
 * registers a receiver for wallpaper-change broadcasts. Each context menu item carries its action
 * in the group id and the adapter position in the item id. The wallpaper action may first ask for
 * storage permission and then resumes from pendingPosition. It either copies the asset into public
 * Pictures and hands a MediaStore URI to a chooser, or streams the asset to WallpaperManager,
 * sharing wallpaperSetPending with the receiver so it can show a success toast.
 */
package com.mivorio.dev894599.app1026377;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The activity is its own PhotoClickListener, so taps in the adapter's view holders arrive at
 * onPhotoClick here.
 */
public class Gallery215826 extends MivorioActivity implements PhotoClickListener {

	// Feature flag globals
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	/**
	 * Static, like wallpaperEnabled, so the static nested view holder can read both flags when it
	 * decides whether to attach a context menu and which items to add.
	 */
	private static boolean shareEnabled = true;
	
	private static MivorioActivity.ParentReachability parentChecker = new MivorioActivity.ParentReachability();
	
	PhotoAdapter adapter = null;
	protected RecyclerView recycler;
	protected RecyclerView.LayoutManager layoutManager;	
	
	/**
	 * -1 means no selection has been read yet; onCreate then loads the stored value.
	 */
	int selectedIndex = -1;
	
	/**
	 * Read inside the rationale dialog's listener, so it must be set before that dialog is shown;
	 * onRequestPermissionsResult matches on the same value.
	 */
	int permissionRequestCode;
	private int pendingPosition;
	private int pendingIndex = -1;
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure or by
	 * WallpaperReceiver, so the receiver only toasts while such a write is outstanding.
	 */
	private boolean wallpaperSetPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	/**
	 * Both values are computed in onCreate from the display and stay 0 if the layout has no
	 * recycler.
	 */
	private int thumbnailSize = 0;
	private int spanCount = 0;
	// 0 = linear list, 1 = grid
	private int layoutMode = 1;
	
	@Override
	protected boolean isParentReachable() {
		// Checks whether the parent activity can be reached.
		return parentChecker.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Class names of the parent activities.
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery215826_activity_title);
	}
	
	protected String getActivityTypeForAnalytics() {
		return "Photo Index";
	}
	
	protected void setContentView() {
		setContentView(R.layout.photo_index_main);
	}
	
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	protected boolean isDetailActivity() {
		return false;
	}

	protected boolean isToolbarEnabled() {
		return true;
	}
	
	@Override
    @SuppressWarnings("deprecation")
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		IntentFilter wallpaperFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, wallpaperFilter);
				
		if (selectedIndex == -1) {
			// load the stored setting
			selectedIndex = SelectionStore.load(this);
		}
				
		// set the header label
                setToolbarTitle(R.string.Gallery215826_activity_title);
                
        recycler = findViewById(R.id.recycler);
	        
	    // If the layout lacks the recycler, no adapter is created and only the ad is loaded.
	    if (recycler != null) {

	        // Get the available screen size 
			Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
	    	// Calculate ideal thumbnail size and spanCount		
    		thumbnailSize = Math.min(display.getWidth()/3, display.getHeight()/3);
    		// Example: a 1000 by 900 display gives thumbnailSize min(333, 300) = 300 and spanCount
    		// 1000/300 = 3; since 3 < 3.33 the count rounds up to 4, and the size becomes 1000/4 =
    		// 250, so four 250-pixel columns fill the width.
    		spanCount = display.getWidth()/thumbnailSize;
    		// Round the column count up if the width is not an exact multiple
    		if (spanCount < (double)display.getWidth()/(double)thumbnailSize) spanCount += 1;
    		// Recompute thumbnailSize to use all of the screen width
    		thumbnailSize = display.getWidth()/spanCount;

    		recycler.setHasFixedSize(true);
			// Any layoutMode other than 1 falls back to a single-column linear list.
			switch (layoutMode) {
			case 0: layoutManager = new LinearLayoutManager(this);break;
			case 1: layoutManager = new GridLayoutManager(this, spanCount);break;
			default: layoutManager = new LinearLayoutManager(this);break;
			}
			recycler.setLayoutManager(layoutManager);
				    
	        // The adapter receives the recomputed thumbnailSize, so every cell is exactly one
	        // column wide.
	        adapter = new PhotoAdapter(this, thumbnailSize, this); 
	        
	        // Spacing is added only in grid mode.
	        if (layoutMode == 1) {
	        	recycler.addItemDecoration(new SpacingItemDecoration(this, 4.0F));
	        }

	        recycler.setAdapter(adapter);
		}

		// Get the content ad layout by searching for its container.
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);

		// Show the content ad.
		AdHelper.loadAd(this, adLayout, AdSettings.Placement.CONTENT);
        
 	}

	public void onDestroy() {
		super.onDestroy();

		unregisterReceiver(wallpaperReceiver);
	}

	public void onStart() {
		super.onStart();
	}

	public void onStop() {
		super.onStop();
	}
	
	public void onPause() {
		super.onPause();
    }
    
    public void onResume() {
    	super.onResume();
    }
    
    public void onBackPressed() {
		super.onBackPressed();
    }
    
	/**
	 * Repeats the ad load from onCreate for the case where the ad is loaded later.
	 */
	public void onDelayedAdLoad() {
		super.onDelayedAdLoad();

		// Get the content ad layout by searching for its container.
		LinearLayout adLayout = findViewById(R.id.contentAdLayout);
		
		// Show the content ad.
		AdHelper.loadAd(this, adLayout, AdSettings.Placement.CONTENT);
    }
	
	public boolean onContextItemSelected(MenuItem item) {
		// PhotoViewHolder.onCreateContextMenu stores the adapter position as the item id; the
		// group id selects the action, 1 for wallpaper and 3 for share.
		final int position = item.getItemId();
		// A holder with no adapter position yields NO_POSITION, and such items go to the
		// superclass untouched.
		if (position == RecyclerView.NO_POSITION) {
			return super.onContextItemSelected(item);
		}
		
		switch(item.getGroupId()) {
	case 1: // wallpaper
				if (wallpaperEnabled) {
					// Both the code and the position are kept in fields so that
					// onRequestPermissionsResult, case 2, can finish the wallpaper after the user
					// answers.
					permissionRequestCode = 2;
					pendingPosition = position;

					// When storage permission is already granted the wallpaper is applied at once;
					// otherwise the request finishes in onRequestPermissionsResult.
					if (ContextCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)
							!= PackageManager.PERMISSION_GRANTED) {

						// Should we show an explanation?
						if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

							// Show an explanation asynchronously
							String message = getString(R.string.file_save_permission_request);

							// One listener serves both buttons; only the positive one requests
							// permission, so cancelling leaves pendingPosition set but never used.
							DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface di, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										android.support.v4.app.ActivityCompat.requestPermissions(Gallery215826.this,
												new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
												permissionRequestCode);
									}
								}
							};

							new android.support.v7.app.AlertDialog.Builder(Gallery215826.this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();

						} else {
							android.support.v4.app.ActivityCompat.requestPermissions(this,
									new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
									permissionRequestCode);
						}

					} else {
						applyWallpaper(pendingPosition);
					}
				}
				break;
	case 2: // scale 
				// No menu item shown in this code is added with group 2, and this branch does
				// nothing but report the item as handled.
				break;
	case 3: // share
				if (shareEnabled) {
					Intent chooser = null; 
						
					if (shareEnabled) {
						Intent mediaShareIntent = new Intent(android.content.Intent.ACTION_SEND);
						mediaShareIntent.setType("image/jpeg");
						
						// An empty path means the list entry has no file, so no chooser is created
						// and nothing starts.
						String shareImage = getPhotoAssetPath(position);
						if (shareImage != "") { 
							// The stream URI is the app's file asset provider authority followed
							// by the asset path, so receivers read the photo through that
							// provider.
							mediaShareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev894599.app1026377.provider.FileAssetProvider/".concat(shareImage)));
	
							chooser = Intent.createChooser(mediaShareIntent, getString(R.string.share_using));
						}
					}
					
					if (chooser != null) {
						startActivity(chooser);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
		}
		
		// Handled groups return true even when their feature flag turned the action off.
		return true;
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    	// Only code 2, the wallpaper request, is handled here; other codes go to the superclass.
    	switch (requestCode) {
    	case 2:
    		// If request is cancelled, the result arrays are empty.
    		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
    			applyWallpaper(pendingPosition);
    		}
    		break;
    	default:
    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    		break;
    	}
	}

    public boolean onCreateOptionsMenu(Menu menu) {
    	return super.onCreateOptionsMenu(menu);
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
    	return super.onOptionsItemSelected(item);    	
    }
    
	/**
	 * Retrieve the path of the photo from the string array.
	 *
	 * @param position Index of the photo
	 * @return asset path of the photo, or an empty string.
	 */
	private String getPhotoAssetPath(final int position) {
		// start with an empty path
		String path = "";
		
		// add the path of the current activity
		path += "Gallery215826/";
		// add the path of the gallery
		path += "gallery_0/";
		// add name of the photo
		Resources r = getResources();
		// The array is read on every call, so positions must stay within its length.
		String[] filesPaths = r.getStringArray(R.array.Gallery215826_photo_files);
		
		// Example: an entry "a.jpg" gives "Gallery215826/gallery_0/a.jpg", while an empty entry
		// makes the whole result empty, which callers treat as no photo.
		if (!"".equals(filesPaths[position])) {
			path += filesPaths[position];			
		}
		else 
			path = "";

		return path;
	}
	
	private void applyWallpaper(final int position) {
		if (wallpaperEnabled) {
			// From Gingerbread on, or when the helper supports a set-as intent, the chooser path
			// is used; only older devices without it stream the asset directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.supportsSetAsIntent()) {
				// initiate the intent to set the wallpaper
				setWallpaperViaIntent(position);
			} else {

				String asset = getPhotoAssetPath(position);
				if (asset != "") {
					try {
						// The flag is raised before setStream so that the wallpaper-change
						// broadcast, which fires after the write, finds it set.
						wallpaperSetPending = true;
			            InputStream fileInputStream =
			            		getResources().getAssets().open(asset);
			            WallpaperManager.getInstance(this).setStream(fileInputStream);
			            fileInputStream.close();

						// The returned title is not used.
						getActivityTitleForAnalytics();
					} catch (IOException e) {
						wallpaperSetPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
	}
	
	private void setWallpaperViaIntent(final int position) {
		if (wallpaperEnabled) {
			// Copies the asset into public Pictures, finds or creates its MediaStore entry and
			// offers it to apps through an attach-data chooser; with no chooser it shows help or
			// falls back to a direct WallpaperManager write.
			String asset = getPhotoAssetPath(position);
			if (asset != "") {
				// save the image to the Pictures folder
				Uri wallpaperUri = savePhotoToPictures(position, wallpaperEnabled);
				
				// now we need to get the MediaStore Uri
				File wallpaperFile = new File(wallpaperUri.getPath());
				// A content URI is looked up because the chooser receives a MediaStore entry
				// rather than the file path.
				Uri mediaStoreUri = getMediaStoreUri(this, wallpaperFile);
				if (mediaStoreUri != null) {
					Intent setWallpaper = new Intent(Intent.ACTION_ATTACH_DATA);
					setWallpaper.setDataAndType(mediaStoreUri, "image/*");
					setWallpaper.putExtra("mimeType", "image/*");
					// Read and write grants let the chosen app open the MediaStore entry it
					// receives.
					setWallpaper.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | 
							Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					
			        Intent chooser = Intent.createChooser(setWallpaper, getString(R.string.set_as_chooser_title));
			        
			        // NEW_TASK starts the chooser in a separate task.
			        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					
			        getActivityTitleForAnalytics();

			        try {
			        	startActivity(chooser);
			        }
			        catch(ActivityNotFoundException e) {
			        	
			        	// No activity handles the chooser: fall back
			        	if (WallpaperHelper.shouldShowMissingChooserHelp()) {
							WallpaperHelper.showMissingChooserHelp(this);
			        	}
			        	else {
							try {
								if (asset != "") {
									try {
										// Same direct write as in applyWallpaper, with the flag
										// raised first for WallpaperReceiver.
										wallpaperSetPending = true;
										InputStream fileInputStream =
							            		getResources().getAssets().open(asset);
										WallpaperManager.getInstance(this).setStream(fileInputStream);
										fileInputStream.close();

										getActivityTitleForAnalytics();
									} catch (IOException ee) {
										wallpaperSetPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
							} catch (NullPointerException ee) {
								;
							}
			        	}
			        }
				}
			}
		}
	}
	
	/**
	 * Looks up an image row by its absolute file path and returns EXTERNAL_CONTENT_URI with the
	 * row id appended; if no row matches but the file exists, it inserts one and returns the new
	 * URI; otherwise it returns null.
	 */
	private static Uri getMediaStoreUri(Context context, File file) {

		String path = file.getAbsolutePath();
		String[] projection = {MediaStore.Images.Media._ID };

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = 
				cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection,
						MediaStore.Images.Media.DATA + "=? ",
						new String[] {path}, null);

		// Only the first matching row is used when several share the path.
		if (cursor != null && cursor.moveToFirst()) {
			// this path is in the media store
			int idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			// Example: id 42 gives the images content URI followed by "/42".
			int id = cursor.getInt(idIndex);
			cursor.close();

			// append the image id to the MediaStore content URI
			return Uri.withAppendedPath(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					String.valueOf(id));
		} else if (file.exists()) {
			// The cursor is closed on each branch before returning.
			if (cursor != null)
				cursor.close();
			// The file wasn't found, but exists. Add it to the media store
			// so we can get the URI. Then return that.
			ContentValues values = new ContentValues();
			// Only the file path is stored for the new row.
			values.put(MediaStore.Images.Media.DATA, path);
			
			return cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			// no file and no media store entry!
			if (cursor != null)
				cursor.close();
			return null;
		}
	}
	
	/**
	 * Copies the asset at position into a folder under public Pictures with a name that is not
	 * taken, asks the media scanner to index it and returns its file URI, or null when the asset
	 * path is empty.
	 */
	private Uri savePhotoToPictures(int position, boolean asWallpaper) {
		Uri resultUri = null;
		File imageFile = null;
		String asset = getPhotoAssetPath(position);
		
		if (asset != "") {
			Uri saveFileUri = Uri.parse(asset);
			if (saveFileUri != null) {
				String origFileName = saveFileUri.getLastPathSegment();
				String fileName = origFileName;
				// The extension runs from the last dot, so "photo.png" gives ".png".
				String fileExt = origFileName.substring(origFileName.lastIndexOf("."));
				
				// For wallpapers the base name becomes "wallpaper" and the original extension is
				// kept, e.g. "photo.png" becomes "wallpaper.png", or "wallpaper1.png" if that name
				// is taken.
				if (asWallpaper) { 
					if (origFileName == null || "".equals(origFileName)) {
						fileName = "wallpaper";
						fileExt = ".jpg";
					} else {
						fileName = "wallpaper";
						fileExt = origFileName.substring(origFileName.lastIndexOf("."));
					}
				} else {
					if (origFileName == null || "".equals(origFileName)) {
						fileName = "image";
						fileExt = ".jpg";
					}
				}

				File myPictureDir = null;
				// From Froyo on the public Pictures directory comes from the platform call; older
				// versions build the same folder under external storage by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					myPictureDir = new File(Environment.getExternalStoragePublicDirectory(
								Environment.DIRECTORY_PICTURES), File.separator+"Lionel Messi Wallpaper HD");
				} else {
					myPictureDir = new File(Environment.getExternalStorageDirectory() + 
								File.separator+"Pictures" + File.separator +
								"Lionel Messi Wallpaper HD");
				}
				
				// The folder is created with any missing parents on first use.
				if (!myPictureDir.exists()) {
					myPictureDir.mkdirs();
				}
				
				String myAppFolder = myPictureDir.getAbsolutePath();
				if (myAppFolder != null) {
					myAppFolder = createUniqueFileUri(myAppFolder, fileName, fileExt);
				}
				
				// resultUri is assigned before the copy, so the URI is returned even when the copy
				// throws.
				if (myAppFolder != null) {
					resultUri = Uri.parse(myAppFolder);
					if (resultUri != null) {
						imageFile = new File(resultUri.getPath());
					}
				}
				
				if (imageFile != null) {
					AssetFileDescriptor afd;
					try {
						afd = getResources().getAssets().openFd(asset);
						copyDescriptorToFile(afd, imageFile);
						// The scan broadcast lets the media store index the new file, which
						// getMediaStoreUri then looks up by path.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, resultUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return resultUri;
	}
	
	private static String createUniqueFileUri(String path, String prefix, String extension) {
		int fileCount = 0;
		String newFileName = prefix + extension;
		File tmpFile = new File(path, newFileName);

		while (tmpFile.exists()) {
			fileCount++;
			newFileName = prefix + fileCount + extension;
			tmpFile = new File(path, newFileName);
		}

		return "file://"+path+File.separator+newFileName;
	}

	/**
	 * Streams the asset's bytes into dstFile through an 8192-byte buffer, closing both streams in
	 * finally and rethrowing any IOException after logging it.
	 */
	private static void copyDescriptorToFile(AssetFileDescriptor srcFile, File dstFile) throws IOException {
		InputStream in = null;
		BufferedOutputStream out = null;
		try {
			int BUFFER_SIZE = 8192;
			byte[] buf = new byte[BUFFER_SIZE];
			int len = 0;
			in = new BufferedInputStream(srcFile.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dstFile));
			// read returns -1 at end of stream; each pass writes only the len bytes actually read.
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// If closing the input throws, the output is not closed.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Inner class, not static, so it can read and clear the activity's wallpaperSetPending.
	 */
	final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that arrive while no direct write is pending are ignored.
			if (wallpaperSetPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperSetPending = false;
			}
		}
	}

	/**
	 * Binds one list entry to each cell, loading thumbnails through the shared ThumbnailCache and
	 * passing clicks and context menus to the activity.
	 */
	public static final class PhotoAdapter extends RecyclerView.Adapter {

	    /**
	     * Each holder reports taps to the listener and builds the long-press menu whose group and
	     * item ids onContextItemSelected decodes.
	     */
	    public static final class PhotoViewHolder extends RecyclerView.ViewHolder 
	    	implements View.OnClickListener, View.OnCreateContextMenuListener {
	    	    	
	    	ImageView thumbnail = null;

	        private PhotoClickListener listener= null;

	        public PhotoViewHolder(View v, int thumbSize, PhotoClickListener l) {
	            super(v);

	            listener = l;
	        	
	        	// The whole cell is clickable, not just the image.
	        	v.setOnClickListener(this);

	        	// advise RecyclerView that this component will support the context menu
	        	if (wallpaperEnabled || shareEnabled) {
	        		// With both actions disabled no context menu listener is attached, so long
	        		// presses open nothing.
	        		v.setOnCreateContextMenuListener(this);
	        	}
	        	
	            // get the thumbnail view
	            thumbnail = v.findViewById(R.id.thumbnail);
	            if (thumbnail != null) {
	                // Every thumbnail is a square of the size computed in onCreate.
	                thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbSize, thumbSize));
	            }
	        }

	        @Override
	        public void onClick(View v) {
	            if (listener != null) {
		        	// The position is passed on as returned, so it can be NO_POSITION while the
		        	// holder is being removed.
		        	int position = getAdapterPosition();
		        	listener.onPhotoClick(position);
	            }
	        }

			@Override
			public void onCreateContextMenu(ContextMenu menu, View v,
					ContextMenu.ContextMenuInfo menuInfo) {
				
				int position = getAdapterPosition();
				// create a context menu
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				
				// Add the menu items allowed.
				if (wallpaperEnabled) {
					// Arguments are group id, item id, order and title; the position goes in the
					// item id for onContextItemSelected.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled) {
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
				
			}

	    }
	    
	    private LayoutInflater inflater;
	    private ThumbnailCache thumbnailCache = null;
	    
	    Resources resources = null;
	    String[] photoFiles = null;
	    /**
	     * The adapter lists the index array, while getPhotoAssetPath reads
	     * Gallery215826_photo_files by the same positions.
	     */
	    int photoArrayRes = R.array.Gallery215826_photo_index_files;
	    
	    private int thumbnailSize;

	    private PhotoClickListener clickListener = null;

	    public PhotoAdapter(Context context, int thumbSize, PhotoClickListener l) {
	        inflater = LayoutInflater.from(context);
	        thumbnailCache = ThumbnailCache.getInstance(context);
	        
	        resources = context.getResources();
	        // get an array of the drawable files
	        photoFiles = resources.getStringArray(photoArrayRes);

	        thumbnailSize = thumbSize;
	        clickListener = l;
	    }

	    @Override
	    public int getItemCount() {
	        // Each entry in the array becomes one cell.
	        return photoFiles.length;
	    }

	    @Override
	    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
	        View view = LayoutInflater.from(parent.getContext())
	                .inflate(R.layout.index_grid_entry, parent, false);

	        return new PhotoViewHolder(view, thumbnailSize, clickListener);
	    }

	    @Override
	    public void onBindViewHolder(final RecyclerView.ViewHolder vh, int position) {
	        PhotoViewHolder holder = (PhotoViewHolder)vh;
	        
	        if (holder != null) {
	            // load the thumbnail
	            if (holder.thumbnail != null) {
	            	// Built in the same format as getPhotoAssetPath, without its empty-entry
	            	// check.
	            	String assetPath = "Gallery215826" + "/" + "gallery_0" + "/" + photoFiles[position];
	            	
	            	ThumbnailCallback callback = new ThumbnailCallback(holder.thumbnail, assetPath);
		    		// The tag holds the asset path while the image may still arrive through the
		    		// callback, and it is cleared when a cached drawable is applied at once.
		    		holder.thumbnail.setTag(assetPath);

	            	// Load the bitmap from cache or call method to load it
	            	BitmapDrawable result = thumbnailCache.getThumbnail(assetPath, callback);

	            	if (result != null) {
		    			holder.thumbnail.setImageDrawable(result);
		    			holder.thumbnail.setTag(null);
	            	}				 
	            }
	        }
	    }
	    
	}
	
	
	/**
	 * Called when the item is clicked in the photo list.
	 * 
	 * @param position - position clicked in the grid view.
	 */
	@Override
	public final void onPhotoClick(int position) {
		try {
			// The detail activity is found by name at run time; if that class is absent, the tap
			// does nothing.
			Class<?> contentActivity = Class.forName("com.mivorio.dev894599.app1026377.Gallery215826_Content");
			
			Intent intent = new Intent(this, contentActivity);
			
			// Clear any old activities off the stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			// Add the position to the intent.
			intent.putExtra("index_position", position);

			ActivityNavigator.startActivity(this, intent);
		}
	    catch (ClassNotFoundException e) {
	    	// A missing detail class is silently ignored.
	    	return;
	    }
	}
	    
}

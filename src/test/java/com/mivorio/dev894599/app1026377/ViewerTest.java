/*
 * Exercises the photo viewer, Gallery215826_Content, under Robolectric: paging, caption toggling
 * across pages and recreation, share, wallpaper and Up. open starts the viewer with the
 * index_position extra, as a tap on the index does, and keeps the controller so that a test can
 * recreate the activity. Pages are reached through the pager adapter's fragments list, so page
 * only works for positions whose fragment the adapter still holds.
 */
package com.mivorio.dev894599.app1026377;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ViewerTest {

    private ActivityController<Gallery215826_Content> controller;
    private Gallery215826_Content viewer;

    /** Opens the viewer as a tap on the index does. */
    private void open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery215826_Content.class)
                .putExtra("index_position", position);
        controller = Robolectric.buildActivity(Gallery215826_Content.class, intent).setup();
        viewer = controller.get();
    }

    private View page(int position) {
        return viewer.pagerAdapter.fragments.get(position).get().getView();
    }

    private String text(int position, int id) {
        return ((TextView) page(position).findViewById(id)).getText().toString();
    }

    private int captionVisibility(int position) {
        return page(position).findViewById(R.id.captionLayout).getVisibility();
    }

    @Test
    public void opensOnThePhotoLoadedInArgb8888AndSwipesToTheNext() throws Exception {
        open(2);
        // The pager opens on the requested position, not on the first page.
        assertEquals(2, viewer.pager.getCurrentItem());
        assertEquals("Green triangle", text(2, R.id.title));
        assertEquals("A green triangle on a dark ground.", text(2, R.id.caption));
        ImageView photo = page(2).findViewById(R.id.photo);
        Photos.idleUntil(() -> photo.getDrawable() != null);
        // Waits for a drawable, then checks the pixel format of its bitmap.
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) photo.getDrawable()).getBitmap().getConfig());

        viewer.pager.setCurrentItem(3);
        // Idling lets the pager build page 3's view before its title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, viewer.pager.getCurrentItem());
        assertEquals("Orange diamond", text(3, R.id.title));
    }

    @Test
    public void captionsToggleOnEveryCachedPageAndSurviveRecreation() {
        open(1);
        // One toggle must reach every page the pager holds, 0 to 2 around page 1, and not only the
        // page on screen.
        shadowOf(viewer).clickMenuItem(R.id.captions);
        for (int i = 0; i <= 2; i++) {
            assertEquals(View.GONE, captionVisibility(i));
        }

        // Recreation rebuilds the pages from their arguments, and the hidden state survives
        // because setCaptionVisible wrote it there.
        controller.recreate();
        viewer = controller.get();
        assertEquals(View.GONE, captionVisibility(1));
        shadowOf(viewer).clickMenuItem(R.id.captions);
        assertEquals(View.VISIBLE, captionVisibility(1));
        assertEquals(View.VISIBLE, captionVisibility(2));
    }

    @Test
    public void shareGivesAPrivateCopyThatReadsThePhoto() throws Exception {
        open(3);
        shadowOf(viewer).clickMenuItem(R.id.share);

        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertArrayEquals(Photos.asset("orange_diamond.jpg"), Photos.sharedStream(chooser));
    }

    @Test
    public void shareWhoseCopyFailsStartsNothing() throws Exception {
        // a plain file where the files folder should be makes the private copy fail
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        assertTrue(files.delete() && files.createNewFile());
        open(0);
        shadowOf(viewer).clickMenuItem(R.id.share);

        // The failed copy must end quietly: no chooser starts and the viewer stays open.
        assertNull(shadowOf(viewer).getNextStartedActivity());
        assertFalse(viewer.isFinishing());
    }

    @Test
    public void wallpaperCopiesThePhotoToPicturesAndOffersIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(1);
        shadowOf(viewer).clickMenuItem(R.id.set_as_wallpaper);

        // The started intent is the chooser, and its EXTRA_INTENT carries the ACTION_ATTACH_DATA
        // offer.
        Intent attach = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith("content://media/"));
        assertArrayEquals(Photos.asset("blue_square.jpg"),
                Files.readAllBytes(new File(Photos.pictures(), "wallpaper.jpg").toPath()));
    }

    @Test
    public void longPressWallpaperWithNoChooserSetsItDirectlyAndToasts() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open(0);
        // checkActivities makes starting an intent with no handler fail, so the chooser is
        // unavailable and the viewer must set the wallpaper itself.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        ContextMenu menu = new ContextMenuBuilder(viewer);
        // PhotoViewerFragment registered the photo for the context menu, so building the menu from
        // it yields the activity's items.
        page(0).findViewById(R.id.photo).createContextMenu(menu);
        assertEquals(2, menu.size());
        assertEquals("Set as wallpaper", menu.getItem(0).getTitle());
        viewer.onContextItemSelected(menu.getItem(0));

        WallpaperManager wallpaper = WallpaperManager.getInstance(viewer);
        // A stored system bitmap in the shadow shows that the direct WallpaperManager path ran.
        assertNotNull(shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM));
        // the system tells of the change
        viewer.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        // The broadcast is delivered on the main looper, so the looper must idle before the toast
        // exists.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Wallpaper set", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void upReturnsToTheIndex() {
        open(0);
        assertTrue((viewer.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        // Up goes through MivorioActivity.onOptionsItemSelected, which starts the first parent
        // class that exists.
        shadowOf(viewer).clickMenuItem(android.R.id.home);

        Intent started = shadowOf(viewer).getNextStartedActivity();
        assertEquals(Gallery215826.class.getName(), started.getComponent().getClassName());
        // CLEAR_TOP, together with finishing the viewer, keeps the back stack from gaining a
        // second index.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(viewer.isFinishing());
    }
}

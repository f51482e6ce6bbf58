/*
 * Drives the photo index, Gallery215826, under Robolectric and checks the thumbnail grid, taps,
 * the share and wallpaper context items, a denied permission and the asset provider. Each test
 * builds a fresh activity. open waits through Photos.idleUntil because thumbnails decode on a
 * background thread and land only after the main looper runs the posted result. The context-menu
 * tests build the menu as the system would and pick items by group id, so they rely on each cell
 * offering two items: group 1 for the wallpaper and group 3 for sharing.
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
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class IndexTest {

    private Gallery215826 index;
    private RecyclerView grid;

    /** Starts the index and waits until every thumbnail is in. */
    private void open() throws Exception {
        index = Robolectric.buildActivity(Gallery215826.class).setup().get();
        grid = index.findViewById(R.id.recycler);
        // Waits on the last child only; ThumbnailCache decodes in submission order, so earlier
        // requests have normally been delivered by then, and the first test checks every cell
        // anyway.
        Photos.idleUntil(() -> thumbnail(grid.getChildCount() - 1).getDrawable() != null);
    }

    private ImageView thumbnail(int position) {
        return grid.getChildAt(position).findViewById(R.id.thumbnail);
    }

    @Test
    public void showsEveryThumbnailFourDpApartUnderItsTitle() throws Exception {
        open();
        ActionBar bar = index.getSupportActionBar();
        assertEquals("Photo Index", bar.getTitle());
        // Zero under the mask means the index shows no Up arrow.
        assertEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);

        // Expects one cell per entry of the index's file array.
        assertEquals(index.getResources().getStringArray(R.array.Gallery215826_photo_index_files).length,
                grid.getChildCount());
        for (int i = 0; i < grid.getChildCount(); i++) {
            assertNotNull(thumbnail(i).getDrawable());
        }
        float density = index.getResources().getDisplayMetrics().density;
        // The gap between neighbours is the two half-spacings from SpacingItemDecoration; at
        // density 2, 4 dp gives 8 px.
        assertEquals(Math.round(4 * density), grid.getChildAt(1).getLeft() - grid.getChildAt(0).getRight());
    }

    @Test
    public void lateThumbnailSkipsACellBoundToAnotherPhoto() throws Exception {
        // two cells are bound while the cache is empty; the first is rebound before its load is in
        index = Robolectric.buildActivity(Gallery215826.class).create().get();
        grid = index.findViewById(R.id.recycler);
        RecyclerView.ViewHolder first = index.adapter.onCreateViewHolder(grid, 0);
        RecyclerView.ViewHolder second = index.adapter.onCreateViewHolder(grid, 0);
        index.adapter.onBindViewHolder(first, 0);
        index.adapter.onBindViewHolder(second, 1);
        ImageView rebound = first.itemView.findViewById(R.id.thumbnail);
        ImageView waiting = second.itemView.findViewById(R.id.thumbnail);
        // Changing the tag to another path is what a rebind does to the view, so
        // ThumbnailCallback's tag check must skip this one.
        rebound.setTag("Gallery215826/gallery_0/another.jpg");

        Photos.idleUntil(() -> waiting.getDrawable() != null);
        assertNotNull(waiting.getDrawable());
        // Both loads run on the one worker thread in order, so once the second view has its
        // drawable, the first result has already been delivered and skipped.
        assertNull(rebound.getDrawable());
    }

    @Test
    public void tapOpensTheViewerOnThatPhoto() throws Exception {
        open();
        grid.getChildAt(2).performClick();

        Intent started = shadowOf(index).getNextStartedActivity();
        assertEquals(Gallery215826_Content.class.getName(), started.getComponent().getClassName());
        // The viewer reads its starting photo from the index_position extra; -1 here would mean
        // the extra was missing.
        assertEquals(2, started.getIntExtra("index_position", -1));
    }

    /** Long-presses a cell, as the system builds its context menu, and picks the item of a group. */
    private boolean longPressAndPick(int position, int group) {
        ContextMenu menu = new ContextMenuBuilder(index);
        grid.getChildAt(position).createContextMenu(menu);
        // Two items per cell are expected, so a change in the menu fails here, before any item is
        // picked.
        assertEquals(2, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getGroupId() == group) {
                return index.onContextItemSelected(menu.getItem(i));
            }
        }
        throw new AssertionError("no item in group " + group);
    }

    @Test
    public void shareGivesAStreamThatReadsThePhoto() throws Exception {
        open();
        // Group 3 holds share; true shows that the activity handled the item.
        assertTrue(longPressAndPick(1, 3));

        Intent chooser = shadowOf(index).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Reading back through the content resolver proves that the shared Uri yields exactly the
        // bytes of the asset at position 1.
        assertArrayEquals(Photos.asset("blue_square.jpg"), Photos.sharedStream(chooser));
    }

    @Test
    public void wallpaperCopiesThePhotoToPicturesAndOffersIt() throws Exception {
        open();
        // Granted up front so the wallpaper path writes without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        longPressAndPick(0, 1);
        Intent chooser = shadowOf(index).getNextStartedActivity();
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(attach.getData().toString().startsWith("content://media/"));
        assertArrayEquals(Photos.asset("red_circle.jpg"),
                Files.readAllBytes(new File(Photos.pictures(), "wallpaper.jpg").toPath()));

        // A second pick while wallpaper.jpg exists writes wallpaper1.jpg, so the earlier copy is
        // kept.
        longPressAndPick(0, 1);
        assertTrue(new File(Photos.pictures(), "wallpaper1.jpg").exists());
    }

    @Test
    public void deniedPermissionAfterTheRationaleWritesNothing() throws Exception {
        open();
        // With a rationale due, the wallpaper pick first shows a dialog, and its positive button
        // then requests the permission.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);

        longPressAndPick(0, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The wallpaper request uses code 2, and the same code is fed back with a denial.
        assertEquals(2, shadowOf(index).getLastRequestedPermission().requestCode);
        index.onRequestPermissionsResult(2, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});

        // Not even the pictures folder may be created after the permission is denied.
        assertFalse(Photos.pictures().exists());
    }

    @Test(expected = FileNotFoundException.class)
    public void sharedUriNamingNoAssetIsNotFound() throws Exception {
        // The path names an asset that does not exist; openFd's failure reaches the resolver as
        // FileNotFoundException.
        RuntimeEnvironment.getApplication().getContentResolver().openInputStream(Uri.parse(
                "content://com.mivorio.dev894599.app1026377.provider.FileAssetProvider/Gallery215826/gallery_0/none.jpg"));
    }

    @Test
    public void itemWithoutAPositionGoesToSuper() throws Exception {
        open();
        ContextMenu menu = new ContextMenuBuilder(index);
        // An item with id -1 carries no cell position, so the activity must return false and start
        // nothing.
        assertFalse(index.onContextItemSelected(menu.add(3, -1, 0, "share")));
        assertNull(shadowOf(index).getNextStartedActivity());
    }
}

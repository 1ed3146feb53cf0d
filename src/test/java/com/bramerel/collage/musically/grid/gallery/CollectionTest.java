/*
 * Robolectric tests that drive the main activity's collection screen against a fake media provider
 * holding rows that point at real JPEG files in a temporary folder. Background work of each
 * AsyncTask runs inline on the calling thread, and tests idle the paused main looper after each
 * click so that posted fragment transactions and task results land before the assertions. The
 * tests cover which album and photo order the grid shows, thumbnail rotation, the fullscreen
 * viewer's back handling, ad visibility, delete confirmation, sharing, and ThumbnailTask's
 * sampling and cancelling of stale loads.
 */
package com.bramerel.collage.musically.grid.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.bramerel.collage.musically.grid.MainActivity;
import com.bramerel.collage.musically.grid.collage.CollageHelper;
import com.bramerel.collage.musically.grid.util.AdPolicy;
import com.bramerel.collage.musically.grid.util.ThumbnailTask;
import com.khitos.sweet.selfie3.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
    /** Stands in for the device's MediaStore: one images table in an in-memory database. */
    public static class MediaProvider extends ContentProvider {
        /**
         * SQLiteDatabase.create gives an in-memory database that is gone with the provider; the
         * null is the cursor factory.
         */
        SQLiteDatabase db;
        /**
         * Holds the latest cursor handed out, so a test can check that the screen closed it after
         * reading.
         */
        Cursor lastQuery;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Column names match the MediaStore image columns the app reads, and _id as INTEGER
            // PRIMARY KEY makes the insert's return value the row id.
            db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY, bucket_display_name TEXT, bucket_id INTEGER,"
                    + " orientation INTEGER, _data TEXT, date_modified INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The uri is ignored and every query goes to the one table, which is why rowCount can
            // pass null.
            return lastQuery = db.query("images", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The new row id, or -1 if the insert fails, is appended to the caller's uri.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return db.delete("images", selection, args);
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            // No test needs updates, so no row is ever changed.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private MediaProvider media;
    private MainActivity activity;

    @Before
    public void setUp() {
        // With this executor, execute() runs the background work before returning, while the
        // result is still delivered through the main looper, so idle() is what completes a load.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Registering under authority "media" routes MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        // which uses that authority, to the fake provider.
        media = Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Writes an all-black JPEG of the given size with desktop ImageIO, which these JVM-hosted
     * tests can use, and creates the folder if needed.
     */
    private File image(String dir, String name, int width, int height) throws Exception {
        File parent = new File(folder.getRoot(), dir);
        parent.mkdirs();
        File file = new File(parent, name);
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "jpg", file);
        return file;
    }

    /**
     * Every row gets a 200 by 100 image; bucket groups rows into albums, and modified fills
     * date_modified, which decides which album and photo count as newest.
     */
    private String addRow(int bucket, String dir, String name, int orientation, long modified) throws Exception {
        String path = image(dir, name, 200, 100).getAbsolutePath();
        ContentValues values = new ContentValues();
        values.put("bucket_display_name", dir);
        values.put("bucket_id", bucket);
        values.put("orientation", orientation);
        values.put("_data", path);
        values.put("date_modified", modified);
        media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        return path;
    }

    /**
     * Counts all rows across buckets, which is what the delete test compares.
     */
    private int rowCount() {
        Cursor cursor = media.query(null, null, null, null, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The click only queues the fragment change, so the looper is idled before the screen
     * container is read.
     */
    private AlbumFragment openCollection() {
        activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.button_collection).performClick();
        idle();
        return (AlbumFragment) activity.getSupportFragmentManager().findFragmentById(R.id.screen_container);
    }

    private RecyclerView grid() {
        return (RecyclerView) activity.findViewById(R.id.rcv_collection);
    }

    /**
     * findViewHolderForAdapterPosition gives null for an unbound position, so this needs the grid
     * to be laid out with that cell on screen.
     */
    private View cell(int position, int id) {
        return grid().findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    /**
     * The DCIM row is the newest overall at 400, but noMatchingRowsGiveAnEmptyGrid shows that DCIM
     * is never listed. Of the two StickerPhotos buckets, bucket 20 has the newer date (300 against
     * 100), so it becomes albums.get(0), with its photos ordered 300 then 200. The returned paths
     * follow that order.
     */
    private String[] twoAlbums() throws Exception {
        addRow(10, "StickerPhotos", "older.jpg", 0, 100);
        String newest = addRow(20, "StickerPhotos-2", "newest.jpg", 90, 300);
        String second = addRow(20, "StickerPhotos-2", "second.jpg", 0, 200);
        addRow(30, "DCIM", "camera.jpg", 0, 400);
        return new String[]{newest, second};
    }

    @Test
    public void showsTheNewestAlbumAndItsFullscreenViewer() throws Exception {
        String[] paths = twoAlbums();
        AlbumFragment album = openCollection();

        assertEquals(2, ((android.support.v7.widget.GridLayoutManager) grid().getLayoutManager()).getSpanCount());
        assertEquals(2, grid().getAdapter().getItemCount());
        assertEquals(paths[0], album.albums.get(0).photos.get(0).getPath());
        assertEquals(paths[1], album.albums.get(0).photos.get(1).getPath());
        // The newest image is 200 by 100 and turned by 90 degrees.
        Bitmap thumbnail = ((BitmapDrawable) ((ImageView) cell(0, R.id.item_collection_thumbnail)).getDrawable()).getBitmap();
        assertEquals(100, thumbnail.getWidth());
        assertEquals(200, thumbnail.getHeight());
        // No ad-free preference is set here, so the banner must show.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adv_collection_fragment).getVisibility());
        // The provider's last cursor is the screen's album query, which must be closed once read.
        assertTrue(media.lastQuery.isClosed());

        // The back key closes the viewer first, then the collection.
        cell(1, R.id.item_collection_thumbnail).performClick();
        // The tap on cell 1 must open the viewer on that photo, so the pager has both of the
        // album's photos and starts at index 1.
        idle();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vpg_fullscreen_img);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        activity.onBackPressed();
        idle();
        // One back press removes only the viewer and leaves the album screen in the container.
        assertNull(CollageHelper.findFullscreenFragment(activity));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.screen_container) instanceof AlbumFragment);

        cell(0, R.id.item_collection_thumbnail).performClick();
        idle();
        // The viewer's own back button closes it just as the back key does.
        activity.findViewById(R.id.imb_fullscreen_back).performClick();
        idle();
        assertNull(CollageHelper.findFullscreenFragment(activity));
        activity.onBackPressed();
        idle();
        // With no viewer open, back pops the album screen, leaving the container empty.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.screen_container));
    }

    @Test
    public void noMatchingRowsGiveAnEmptyGrid() throws Exception {
        // Only an excluded DCIM row exists, so the screen must cope with zero matching rows.
        addRow(30, "DCIM", "camera.jpg", 0, 400);
        openCollection();
        assertEquals(0, grid().getAdapter().getItemCount());
    }

    @Test
    public void adFreePurchaseHidesTheAdView() {
        // commit() writes at once, and the flag is set before the activity is created, so the
        // screen reads it when it builds its ad view.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(AdPolicy.KEY_AD_FREE, true).commit();
        openCollection();
        assertEquals(View.GONE, activity.findViewById(R.id.adv_collection_fragment).getVisibility());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheRowAndCell() throws Exception {
        String[] paths = twoAlbums();
        openCollection();

        // Delete must open a dialog first; cancelling it leaves all 4 rows and both cells.
        cell(0, R.id.imb_collection_delete).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(4, rowCount());
        assertEquals(2, grid().getAdapter().getItemCount());

        cell(0, R.id.imb_collection_delete).performClick();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Confirming deletes cell 0, which is paths[0]. That leaves 3 rows and 1 cell, and the
        // query on _data shows it was that row that went.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(3, rowCount());
        Cursor gone = media.query(null, null, "_data=?", new String[]{paths[0]}, null);
        assertEquals(0, gone.getCount());
        gone.close();
        assertEquals(1, grid().getAdapter().getItemCount());
    }

    @Test
    public void shareSendsTheImageFile() throws Exception {
        String[] paths = twoAlbums();
        openCollection();
        // Cell 1 is paths[1]; the intent is recorded rather than started, and it must carry a file
        // uri with a JPEG type.
        cell(1, R.id.imb_collection_share).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("image/jpeg", sent.getType());
        assertEquals(Uri.fromFile(new File(paths[1])), sent.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    /**
     * The placeholder wraps the task and is set on the view before execute, the link that
     * needsLoading checks in the test below. 500 is the size limit that sampled loads must fit.
     */
    private ThumbnailTask load(ImageView view, PhotoItem item, boolean fullSize, long id) {
        Bitmap placeholder = BitmapFactory.decodeResource(activity.getResources(), R.drawable.empty_photo);
        ThumbnailTask task = new ThumbnailTask(activity, view, item, fullSize, 500);
        view.setImageDrawable(new ThumbnailTask.PlaceholderDrawable(activity.getResources(), placeholder, task));
        task.execute(id);
        return task;
    }

    @Test
    public void thumbnailTaskSamplesAndSkipsRepeatLoads() throws Exception {
        activity = Robolectric.setupActivity(MainActivity.class);
        // The source image is 2000 by 1000.
        PhotoItem item = new PhotoItem(activity, "", 0, false, 1, 0,
                image("StickerPhotos", "big.jpg", 2000, 1000).getAbsolutePath());

        // The same id is already loading; the sample keeps the longer side within 500.
        ImageView sampled = new ImageView(activity);
        load(sampled, item, false, 5);
        // Before idle the load for id 5 has not reported, so asking again for id 5 on the same
        // view needs no new load.
        assertFalse(ThumbnailTask.needsLoading(5, sampled));
        idle();
        // The 2000-wide image comes back 500 wide, a quarter, so its longer side fits the 500
        // limit.
        assertEquals(500, ((BitmapDrawable) sampled.getDrawable()).getBitmap().getWidth());

        ImageView full = new ImageView(activity);
        load(full, item, true, 6);
        idle();
        // A full-size load ignores the limit and keeps all 2000 pixels.
        assertEquals(2000, ((BitmapDrawable) full.getDrawable()).getBitmap().getWidth());

        // Another id cancels the view's load, which then leaves the view alone.
        ImageView recycled = new ImageView(activity);
        ThumbnailTask stale = load(recycled, item, false, 8);
        // Asking for id 9 on a view whose load is for id 8 needs a new load and cancels the old
        // task.
        assertTrue(ThumbnailTask.needsLoading(9, recycled));
        assertTrue(stale.isCancelled());
        idle();
        // After idle the cancelled task has set no bitmap, so the placeholder stays.
        assertTrue(recycled.getDrawable() instanceof ThumbnailTask.PlaceholderDrawable);
    }
}

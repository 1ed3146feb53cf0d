/*
 * Shows the user's saved images as a two-column grid, reading them from MediaStore each time the
 * fragment resumes. onResume runs loadAlbums, which groups matching image rows into Album objects
 * by bucket id, then setupAdapter, which hands the photos of the first album to a new
 * CollectionAdapter. Clicks, deletes and shares come back through ItemActionListener, and tapping
 * a photo opens a FullscreenFragment over the same photo list. Back presses close that fullscreen
 * view first and only otherwise notify the OnCloseListener. The albums list and the adapter are
 * shared state that every resume rebuilds from scratch.
 */
package com.bramerel.collage.musically.grid.gallery;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.khitos.sweet.selfie3.R;
import com.bramerel.collage.musically.grid.collage.CollageHelper;
import com.bramerel.collage.musically.grid.util.AdPolicy;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class AlbumFragment extends Fragment {
    private static final String TAG = AlbumFragment.class.getSimpleName();
    private GridLayoutManager layoutManager;
    private RecyclerView recyclerView;
    private AdView adView;
    private android.support.v7.app.AlertDialog alertDialog;
    /**
     * One builder is reused for every delete prompt; onItemDelete replaces its positive button
     * each time so the button captures the latest position and path.
     */
    private android.support.v7.app.AlertDialog.Builder dialogBuilder;

    OnCloseListener closeListener;
    Activity activity;
    CollectionAdapter adapter;
    List<Album> albums;
    /**
     * Grid scroll state captured in onResume before the adapter is replaced, then reapplied by
     * ScrollRestoreTask.
     */
    Parcelable savedLayoutState;
    View backButton;

    /**
     * Removes the MediaStore row whose DATA column equals the file's path. It tries the canonical
     * path first and falls back to the absolute path only if no rows were deleted and the two
     * paths differ. If canonicalization throws, the first attempt already uses the absolute path,
     * so the second attempt is skipped. Only the media record is removed by this method.
     */
    private void deleteMediaRecord(final ContentResolver resolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }

        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = resolver.delete(uri,
                MediaStore.MediaColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                resolver.delete(uri,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Builds a fresh adapter over albums.get(0).photos: the photos of the bucket holding the most
     * recently modified matching image, or the empty summary list when nothing matched. The
     * adapter keeps this list object, so removals made through the adapter also change the list
     * that openFullscreen later passes on.
     */
    private void setupAdapter() {
        if (albums.size() <= 0) {
            adapter = new CollectionAdapter(getActivity(), new ArrayList<PhotoItem>());
        } else {
            adapter = new CollectionAdapter(getActivity(), albums.get(0).photos);
        }
        adapter.setOnItemActionListener(new ItemActionListener());
        recyclerView.setAdapter(adapter);
    }

    /**
     * Queries external images whose DATA path contains the R.string.directory text, newest
     * modification first, and builds one Album per distinct bucket id in order of first
     * appearance. For example, rows from buckets A, B, A give albums [A with 2 photos, B with 1
     * photo]. A final extra Album is appended whose photos are one summary PhotoItem per bucket,
     * and each real album's photos are then filled by loadAlbumPhotos. Always returns true.
     */
    private boolean loadAlbums() {
        albums = new ArrayList<Album>();
        // albumIds runs parallel to albums: the index of a bucket id here is the index of its
        // Album, which is how repeated rows find their existing album.
        List<Integer> albumIds = new ArrayList<Integer>();
        ContentResolver cr = activity.getContentResolver();
        String[] projection = {
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Images.Media.BUCKET_ID,
                MediaStore.Images.Media._ID,
                MediaStore.Images.Media.ORIENTATION,
                MediaStore.Images.Media.DATA,
        };
        String directoryName = getString(R.string.directory);
        String selection = MediaStore.Images.Media.DATA + " like ? ";
        String[] selectionArgs = {"%" + directoryName + "%"};
        String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
        Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
        if (cur != null && cur.moveToFirst()) {
            String bucketName;
            int bucketId;
            int bucketNameColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            int bucketIdColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
            int imageIdColumn = cur.getColumnIndex(MediaStore.Images.Media._ID);
            int imageOrientationColumn = cur.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
            int imagePathColumn = cur.getColumnIndex(MediaStore.Images.Media.DATA);

            do {
                Album album = new Album();
                bucketId = cur.getInt(bucketIdColumn);
                album.id = bucketId;

                // A repeated bucket only appends id, orientation and path; its name and cover stay
                // those of its first, newest row.
                if (albumIds.contains(album.id)) {
                    album = albums.get(albumIds.indexOf(album.id));
                    album.photoIds.add(cur.getLong(imageIdColumn));
                    album.orientations.add(cur.getInt(imageOrientationColumn));
                    album.paths.add(cur.getString(imagePathColumn));
                } else {
                    bucketName = cur.getString(bucketNameColumn);
                    albumIds.add(bucketId);
                    album.name = bucketName;
                    // Under the DESC sort, the first row seen for a bucket is its most recently
                    // modified image, and that image becomes the cover.
                    album.coverId = cur.getLong(imageIdColumn);
                    album.photoIds.add(album.coverId);
                    albums.add(album);
                    album.orientations.add(cur.getInt(imageOrientationColumn));
                    album.paths.add(cur.getString(imagePathColumn));
                }
            } while (cur.moveToNext());

            List<PhotoItem> items = new ArrayList<PhotoItem>();

            for (int i = 0; i < albums.size(); i++) {
                // orientations.get(0) is the cover's orientation, since the cover was added first;
                // every real album has at least one photo, so the call does not fail.
                items.add(new PhotoItem(activity, albums.get(i).name, albums.get(i).photoIds.size(), true, albums.get(i).coverId, albums.get(i).orientations.get(0)));
            }
            // The summary album is appended after its items are built, so it is not listed among
            // them; it stays last, which is why the next loop stops at size - 1.
            albums.add(new Album());
            albums.get(albums.size() - 1).photos = items;

            for (int i = 0; i < (albums.size() - 1); i++)
                albums.get(i).photos = loadAlbumPhotos(i);
        }else {
            // Here albums is still empty, so only an empty summary album is added and no photos
            // are loaded.
            List<PhotoItem> items = new ArrayList<PhotoItem>();

            for (int i = 0; i < albums.size(); i++) {
                items.add(new PhotoItem(activity, albums.get(i).name, albums.get(i).photoIds.size(), true, albums.get(i).coverId, albums.get(i).orientations.get(0)));
            }
            albums.add(new Album());
            albums.get(albums.size() - 1).photos = items;

            for (int i = 0; i < (albums.size() - 1); i++)
                albums.get(i).photos = loadAlbumPhotos(i);
        }
        // The cursor is closed after both branches, including when moveToFirst found no rows.
        if (cur != null) cur.close();

        return true;
    }

    /**
     * Opens the fullscreen pager in the fml_collection_fullscreen container at the clicked grid
     * position over the first album's list. The cast relies on that list being an ArrayList, which
     * both loadAlbumPhotos and the summary branch create.
     */
    private void openFullscreen(int position) {
        CollageHelper.showFullscreen(getActivity(), R.id.fml_collection_fullscreen, (ArrayList)(albums.get(0)).photos, position);
    }

    /**
     * Converts density-independent pixels to whole pixels for this screen; for example, 10 dp
     * gives 20 px at density 2.0 and 15 px at density 1.5.
     */
    private int dpToPx(int dp) {
        Resources r = getResources();
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, r.getDisplayMetrics()));
    }

    /**
     * Zips one album's three parallel lists (ids, orientations, paths) into PhotoItems with an
     * empty name, a zero count and a false flag. The lists have equal lengths because loadAlbums
     * appends to all three for every row.
     */
    private List<PhotoItem> loadAlbumPhotos(int albumPosition) {
        List<PhotoItem> photoItems = new ArrayList<PhotoItem>();
        Album album = albums.get(albumPosition);
        List<Long> photos = album.photoIds;
        List<Integer> orientations = album.orientations;
        List<String> paths = album.paths;

        for (int i = 0; i < photos.size(); i++) {
            photoItems.add(new PhotoItem(activity, "", 0, false, photos.get(i), orientations.get(i), paths.get(i)));
        }
        return photoItems;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_collection, container, false);

        // The dialog builder is prepared once per view with its message and a no-op cancel button;
        // the delete button is added later, per item.
        dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(R.string.collage_lib_delete_message);
        dialogBuilder.setNegativeButton(R.string.collage_lib_header_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //Do nothing
            }
        });

        backButton = view.findViewById(R.id.gallery_header_back_button);
        backButton.setOnClickListener(backClickListener);

        recyclerView = (RecyclerView) view.findViewById(R.id.rcv_collection);
        // The span count of 2 matches the 2 passed to GridSpacingItemDecoration, which also gets
        // 10 dp spacing converted to pixels.
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(2, dpToPx(10), true));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(layoutManager);

        adView = (AdView) view.findViewById(R.id.adv_collection_fragment);
        // Ad-free users get the ad view hidden; everyone else gets one ad request when the view is
        // created.
        if (AdPolicy.isAdFree(getActivity())) {
            adView.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // loadAlbums and loadAlbumPhotos reach the content resolver and build PhotoItems through
        // this field, so they depend on attach having run first.
        this.activity = getActivity();
    }

    public void setCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    View.OnClickListener backClickListener = new BackButtonListener();
    /**
     * Consumes every back press. A visible fullscreen view is closed; otherwise the close listener
     * is asked to close the gallery. Both cases return true, even when no listener is set.
     */
    boolean handleBackPress() {
        FullscreenFragment fullscreen = CollageHelper.findFullscreenFragment(getActivity());
        if(fullscreen != null && fullscreen.isVisible()) {
            fullscreen.close();
        } else if(closeListener != null){
            closeListener.onClose();
        }

        return true;
    }

    public boolean onBackPressed() {
        return handleBackPress();
    }

    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onCreateView created the ad view.
        if (adView != null) {
            adView.removeAllViews();
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The first visible position is read before the adapter is replaced. Scroll restoration is
        // attempted only when it is above 0, since a new adapter already starts at the top.
        int currentScroll = layoutManager.findFirstVisibleItemPosition();

        if (layoutManager != null) {
            try {
                // Failures while saving are ignored, which leaves savedLayoutState at its previous
                // value, or null the first time.
                savedLayoutState = layoutManager.onSaveInstanceState();
            } catch (Exception ign) {
            }
        }

        loadAlbums();
        setupAdapter();
        if (albums != null && currentScroll > 0) {
            if (recyclerView != null) {
                // The restore is posted rather than run directly, so it happens on a later
                // main-thread pass after setAdapter has taken effect.
                recyclerView.post(new ScrollRestoreTask());
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Reapplies the grid state saved in onResume; it does nothing if no state was ever saved.
     */
    class ScrollRestoreTask implements Runnable {

        @Override
        public void run() {
            if (savedLayoutState != null) {
                layoutManager.onRestoreInstanceState(savedLayoutState);
            }
        }
    }

    class ItemActionListener implements CollectionAdapter.OnItemActionListener {
        @Override
        public void onItemClick(View v, int position) {
            openFullscreen(position);
        }

        /**
         * Asks for confirmation first. On confirm, the MediaStore record is removed and the item
         * at the position captured when the button was tapped is dropped from the adapter list. If
         * the file no longer exists, the confirm button does nothing.
         */
        @Override
        public void onItemDelete(View v, final int position, final String path) {
            dialogBuilder.setPositiveButton(R.string.collage_lib_context_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface d, int id) {
                    File file = new File(path);
                    if (file.exists()) {
                        deleteMediaRecord(getActivity().getContentResolver(), file);
                        // Only the adapter list is changed; albums is not reloaded until the next
                        // onResume().
                        adapter.removeItem(position);
                        adapter.notifyDataSetChanged();
                    }
                }
            });

            alertDialog = dialogBuilder.create();
            alertDialog.show();
        }

        @Override
        public void onItemShare(View view, int position, String path) {
            // Offers the file to apps that accept ACTION_SEND of type image/jpeg through a file
            // Uri. A null path sends nothing, and any exception while building or starting the
            // intent is reported as a toast.
            try {
                final Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setType("image/jpeg");
                if (path != null) {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
                    startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_share_intent), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Routes the header back button to the same handling the system back key gets.
     */
    class BackButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if(view.getId() == R.id.gallery_header_back_button) {
                handleBackPress();
            }
        }
    }

    /**
     * Implemented by the host to close the gallery when back is pressed with no fullscreen view
     * open.
     */
    public interface OnCloseListener {
        void onClose();
    }
}

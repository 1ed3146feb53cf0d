/*
 * Hosts a sticker canvas and shows one overlay screen at a time in the screen container: the
 * sticker picker, the crop editor for an image picked through the system chooser, or the
 * collection. Each overlay reports back through a listener interface the activity implements, and
 * the selection, apply, cancel and close callbacks all end in closeScreen, which removes the
 * fragment held in screen. Picked stickers are decoded from resources and added as full-size
 * DecorateView children, while an applied crop becomes the canvas background. cropSource links
 * onActivityResult, which decodes it, to onApply, which cuts it, so a crop can only be applied
 * after a successful decode.
 */
package com.bramerel.collage.musically.grid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.bramerel.collage.musically.grid.canvas.DecorateView;
import com.bramerel.collage.musically.grid.crop.CropFragment;
import com.bramerel.collage.musically.grid.gallery.AlbumFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.CustomStickerFrameLayout;
import com.bramerel.collage.musically.grid.stickerlibrary.Sticker;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerGalleryFragment;
import com.bramerel.collage.musically.grid.stickerlibrary.StickerItem;
import com.khitos.sweet.selfie3.R;

import java.io.IOException;
import java.io.InputStream;

/**
 * The start: a sticker canvas with buttons that open the sticker picker, the crop editor and the
 * collection over it.
 */
public class MainActivity extends AppCompatActivity implements StickerGalleryFragment.SelectionListener,
        CropFragment.CropListener, AlbumFragment.OnCloseListener {
    /**
     * Matched in onActivityResult to tell the image picker's reply from any other result.
     */
    static final int REQUEST_PICK_IMAGE = 1;

    /**
     * Each placed sticker is one child of this layout, so its child count is the number of
     * stickers on the canvas.
     */
    CustomStickerFrameLayout stickerCanvas;
    // The screen shown over the canvas, or null.
    Fragment screen;
    /**
     * Held after decoding so onApply can cut from it once the crop screen reports a rectangle.
     */
    Bitmap cropSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        stickerCanvas = (CustomStickerFrameLayout) findViewById(R.id.sticker_canvas);
        findViewById(R.id.button_stickers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StickerGalleryFragment gallery = new StickerGalleryFragment();
                gallery.setSelectionListener(MainActivity.this);
                // The picker is told how many stickers the canvas already holds, counted as one
                // child per sticker.
                gallery.setSelectedCount(stickerCanvas.getChildCount());
                showScreen(gallery);
            }
        });
        findViewById(R.id.button_crop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any app that supplies images can answer this request; its reply comes back to
                // onActivityResult under REQUEST_PICK_IMAGE.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_PICK_IMAGE);
            }
        });
        findViewById(R.id.button_collection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlbumFragment album = new AlbumFragment();
                album.setCloseListener(MainActivity.this);
                showScreen(album);
            }
        });
    }

    /**
     * replace drops whatever fragment the container held, so at most one overlay shows; screen
     * records it for closeScreen and onBackPressed.
     */
    void showScreen(Fragment fragment) {
        screen = fragment;
        getSupportFragmentManager().beginTransaction().replace(R.id.screen_container, fragment).commit();
    }

    void closeScreen() {
        // With no screen shown, a second close does nothing.
        if (screen != null) {
            getSupportFragmentManager().beginTransaction().remove(screen).commit();
            screen = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a reply without a uri leaves cropSource and
        // the shown screen as they were.
        if (requestCode != REQUEST_PICK_IMAGE || resultCode != RESULT_OK || data == null || data.getData() == null) {
            return;
        }
        // The stream is closed on both paths; a read error leaves cropSource null.
        try (InputStream in = getContentResolver().openInputStream(data.getData())) {
            cropSource = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            cropSource = null;
        }
        // A failed or undecodable image opens no crop screen.
        if (cropSource != null) {
            CropFragment crop = new CropFragment();
            crop.setBitmap(cropSource);
            crop.setListener(this);
            showScreen(crop);
        }
    }

    @Override
    public void onStickersSelected(Sticker[] selected) {
        // Each sticker gets its own bitmap and StickerItem; the match-parent size makes every
        // DecorateView cover the whole canvas and place its bitmap through its matrix.
        for (Sticker sticker : selected) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), sticker.resourceId);
            stickerCanvas.addView(new DecorateView(this, bitmap, new StickerItem(sticker.resourceId)),
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // The picker closes even when the selection is empty.
        closeScreen();
    }

    @Override
    public void onSelectionCleared() {
        ((StickerGalleryFragment) screen).setSelectedCount(stickerCanvas.getChildCount());
    }

    @Override
    public void onApply(int left, int top, int right, int bottom) {
        // The rectangle is kept inside the bitmap.
        right = Math.min(right, cropSource.getWidth());
        // For example, with a 400 by 300 source and the rectangle 0, 0, 450, 320, right becomes
        // 400 and bottom 300.
        bottom = Math.min(bottom, cropSource.getHeight());
        // An empty or inverted rectangle leaves the background as it was, yet the screen still
        // closes.
        if (right > left && bottom > top) {
            // createBitmap takes a width and height, so 50, 0, 350, 300 on a 400 by 300 source
            // gives a 300 by 300 cut.
            Bitmap cropped = Bitmap.createBitmap(cropSource, left, top, right - left, bottom - top);
            stickerCanvas.setBackground(new BitmapDrawable(getResources(), cropped));
        }
        closeScreen();
    }

    @Override
    public void onCancel() {
        closeScreen();
    }

    @Override
    public void onClose() {
        closeScreen();
    }

    @Override
    public void onBackPressed() {
        // With the collection open, the back press goes to the album screen and the activity's
        // default handling is not called.
        if (screen instanceof AlbumFragment) {
            ((AlbumFragment) screen).onBackPressed();
        } else {
            super.onBackPressed();
        }
    }
}

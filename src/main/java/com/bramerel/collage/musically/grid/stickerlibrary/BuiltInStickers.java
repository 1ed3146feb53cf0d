package com.bramerel.collage.musically.grid.stickerlibrary;

import com.khitos.sweet.selfie3.R;

/**
 * Drawable ids of the built-in sticker categories, one row a category, in the drawer's fixed order:
 * accessory, cat face, dog face, emoji, monster, glasses, hat, flower crown, rainbow, text, others.
 */
public class BuiltInStickers {
    /**
     * Rows follow the drawer order given above, so a row's index picks its category; moving or
     * inserting a row changes which stickers a category shows. Each row holds three ids.
     */
    public static int[][] resIds = {
            {R.drawable.sticker_accessory_001, R.drawable.sticker_accessory_002, R.drawable.sticker_accessory_003},
            {R.drawable.sticker_cat_face_001, R.drawable.sticker_cat_face_002, R.drawable.sticker_cat_face_003},
            {R.drawable.sticker_dog_face_001, R.drawable.sticker_dog_face_002, R.drawable.sticker_dog_face_003},
            {R.drawable.sticker_emoji_001, R.drawable.sticker_emoji_002, R.drawable.sticker_emoji_003},
            {R.drawable.sticker_monster_001, R.drawable.sticker_monster_002, R.drawable.sticker_monster_003},
            {R.drawable.sticker_glasses_001, R.drawable.sticker_glasses_002, R.drawable.sticker_glasses_003},
            {R.drawable.sticker_hat_001, R.drawable.sticker_hat_002, R.drawable.sticker_hat_003},
            {R.drawable.sticker_flower_crown_001, R.drawable.sticker_flower_crown_002, R.drawable.sticker_flower_crown_003},
            {R.drawable.sticker_rainbow_001, R.drawable.sticker_rainbow_002, R.drawable.sticker_rainbow_003},
            {R.drawable.sticker_text_001, R.drawable.sticker_text_002, R.drawable.sticker_text_003},
            {R.drawable.sticker_others_001, R.drawable.sticker_others_002, R.drawable.sticker_others_003}
    };
}

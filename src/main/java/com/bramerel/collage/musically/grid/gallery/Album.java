package com.bramerel.collage.musically.grid.gallery;

import java.util.ArrayList;
import java.util.List;

/**
 * A MediaStore bucket: its images' ids, orientations and paths, index for index.
 */
public class Album {
    int id;
    String name;
    long coverId;
    List<Long> photoIds = new ArrayList<Long>();
    List<Integer> orientations = new ArrayList<Integer>();
    List<String> paths = new ArrayList<String>();
    /**
     * Null until set; the three lists above start empty and must stay index-aligned.
     */
    List<PhotoItem> photos;
}

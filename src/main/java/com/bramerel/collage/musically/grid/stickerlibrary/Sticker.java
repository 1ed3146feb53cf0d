/*
 * Holds a sticker's drawable resource id with a loaded flag and a selection count that start false
 * and zero.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

public class Sticker {

  public int resourceId;
  public String label;
  boolean loaded = false;

  public Sticker(int resourceId) {
    this.resourceId = resourceId;
    loaded = false;
    selectionCount = 0;
  }

  int selectionCount = 0;

}

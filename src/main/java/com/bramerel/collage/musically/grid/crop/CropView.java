/*
 * Draws a bitmap scaled to fit the screen with a movable crop rectangle on top, and converts that
 * rectangle back into source-bitmap pixels. The constructor derives the margins, handle sizes and
 * fit scale from the shorter screen side, then places the rectangle over the whole scaled image.
 * Touches grab a corner, a side handle (free-form mode only) or the rectangle's interior.
 * dragPoint and moveCrop change the shared corner points, and updateHandles re-derives the
 * midpoints and handle rectangles from them. setMode fixes a width-to-height ratio and resets the
 * rectangle to the largest centred one of that shape.
 */
package com.bramerel.collage.musically.grid.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import com.khitos.sweet.selfie3.R;

public class CropView extends View {
 Paint bitmapPaint;
 Matrix imageMatrix;
 
 /**
  * Factor between loaded-bitmap pixels and source pixels; the position getters multiply by it.
  */
 public int sampleSize = 1;
 
 // Image attributes
 int imageWidth, imageHeight, orientation;
 Bitmap bitmap;
 /**
  * Screen pixels per bitmap pixel, chosen in the constructor so that the whole image fits.
  */
 float scale = 1.0f;
 /**
  * imageLeft to imageBottom bound the scaled image in view coordinates; inset is half of margin
  * and is the gap on each side.
  */
 int margin = 50, imageLeft, imageTop, imageRight, imageBottom, inset = 25;
 int viewWidth, viewHeight;
 // Crop rectangle attributes
 PointF topLeft, bottomRight, topRight, bottomLeft, leftMid, rightMid, topMid, bottomMid;
 float scaledWidth, scaledHeight;
 Paint gridPaint, edgePaint, overlayPaint;
 boolean moved = false;
 PointF origin;
 
 // For panning/moving
 float lastX, lastY;

 // Panning/moving flag
 boolean panning;

 // The corner or side handle being dragged
 PointF activePoint;

 // Things needed for Android custom view and Crop state info
 final float edgeScale = 2f;
 RectF leftHandle, topHandle, rightHandle,bottomHandle;
 float handleHalfWidth,handleHalfLength,  handleRadius, minCropSize, cornerRadius;
 /**
  * 0 is free-form; 1 to 10 each fix aspectRatio in setMode.
  */
 int mode;
 /**
  * Crop width divided by height, used by applyAspectRatio and by dragPoint in fixed modes.
  */
 float aspectRatio = 1.0f;
 Paint handlePaint;


 public CropView(Context context, String sourcePath, final int screenWidth, final int screenHeight, Bitmap source,
     int sampleSize) {
  super(context);

  bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

  gridPaint.setStrokeWidth(3);
  gridPaint.setColor(0xFFFFFFFF);
  edgePaint = new Paint(gridPaint);
  edgePaint.setStrokeWidth(4);
  handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  handlePaint.setColor(0xFFFFFFFF);
  overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
  // DST_OUT clears whatever it is drawn over inside a layer, which onDraw uses to cut the crop
  // area out of the dark overlay.
  overlayPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
  final float preferredCropSize = Math.min(screenWidth, screenHeight);
  margin = (int)(preferredCropSize / 15);
  // Sizes come from the shorter screen side s, and margin is s/15 forced even; for example,
  // 1125/15 = 75 becomes 74, giving inset 37. An even margin lets inset be exactly half, and the
  // smallest allowed crop is s/6.
  if (margin % 2 == 1)margin--;
  inset = margin / 2;
  imageLeft = inset;
  imageTop = inset;
  handleRadius = inset;
  minCropSize = preferredCropSize / 6;
  handleHalfLength = preferredCropSize / 40;
  handleHalfWidth = preferredCropSize / 30;
  cornerRadius = preferredCropSize / 50;
  this.viewWidth = screenWidth;
  this.viewHeight = screenHeight;

  // Load the full-size image
  if (source == null) {
   // One-element arrays act as out parameters for the loader's sample size and orientation.
   int size[] = new int[1];
   int orientation[] = new int[1];
  bitmap = ImageLoader.loadBitmap(sourcePath, ImageLoader.getMaxSize(context), size, orientation);
   this.sampleSize = size[0];
   this.orientation = orientation[0];
  } else {
   bitmap = source;
   this.sampleSize = sampleSize;
  }

  // Offset the image for button height and padding
  float buttonHeight =
      1.2f * context.getResources().getDimension(R.dimen.crop_button_size);
  float toolbarHeight = context.getResources().getDimension(R.dimen.toolbar_height);
  // Set up the initial crop rectangle
  if (bitmap != null) {
   // The scale is the smaller of the width fit and the height fit, where the height also leaves
   // room for 1.2 button heights and the toolbar. On a 1080x1920 screen with margin 72, a
   // 2000-pixel-wide image gets at most 1008/2000 = 0.504.
   this.imageWidth = bitmap.getWidth();
   imageHeight = bitmap.getHeight();
   // Get scaling for full view of image
   scale =
       Math.min((float)(screenWidth - margin) / imageWidth, (float)(screenHeight - margin - buttonHeight - toolbarHeight)
           / imageHeight);
  }
  // Without a bitmap the rectangle is an empty one at the inset, so drawing and touches still work.
   imageMatrix = new Matrix();
   // Scaling first and translating second puts the image's top-left at (inset, inset) in view
   // pixels.
   imageMatrix.postScale(scale, scale);
   imageMatrix.postTranslate(inset, inset);
   scaledWidth = Math.round(imageWidth * scale);
   scaledHeight = Math.round(imageHeight * scale);

   origin = new PointF(imageLeft, imageTop);
   // The rectangle starts out covering the whole scaled image.
   topLeft = new PointF(imageLeft, imageTop);
   bottomLeft = new PointF(imageLeft, imageTop + scaledHeight);
   topRight = new PointF(imageLeft + scaledWidth, imageTop);
   bottomRight = new PointF(imageLeft + scaledWidth, imageTop + scaledHeight);
   imageRight = (int)(scaledWidth + imageLeft);
   imageBottom =  (int)(scaledHeight + imageLeft);
   leftMid = new PointF(imageLeft, imageTop + scaledHeight / 2);
   rightMid = new PointF(imageRight, imageTop + scaledHeight / 2);
   topMid = new PointF(imageLeft + scaledWidth / 2, imageTop);
   bottomMid = new PointF(imageLeft + scaledWidth / 2, imageBottom);
   // Side handles are pill shapes, since handleHalfWidth exceeds handleHalfLength: top and bottom
   // are wide, left and right are tall.
   topHandle =
       new RectF(topMid.x - handleHalfWidth, topMid.y - handleHalfLength, topMid.x + handleHalfWidth, topMid.y
           + handleHalfLength);
   bottomHandle =
       new RectF(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfLength, bottomMid.x + handleHalfWidth,
           bottomMid.y + handleHalfLength);
   leftHandle =
       new RectF(leftMid.x - handleHalfLength, leftMid.y - handleHalfWidth, leftMid.x + handleHalfLength, leftMid.y
           + handleHalfWidth);
   rightHandle =
       new RectF(rightMid.x - handleHalfLength, rightMid.y - handleHalfWidth, rightMid.x + handleHalfLength, rightMid.y
           + handleHalfWidth);
 }

 /**
  * Resets the rectangle to the largest one of aspectRatio that fits the scaled image, centred
  * along the spare dimension. A 900x600 image with ratio 1 is wider than the ratio, so the
  * rectangle is 600 wide, starts 150 pixels right of imageLeft and spans the full height.
  */
 private void applyAspectRatio() {
  this.topLeft.x = inset;
  this.topLeft.y = inset;
  this.bottomLeft.x = inset;
  this.topRight.y = inset;
  if ((scaledWidth / scaledHeight) > aspectRatio) {
   topLeft.x = imageLeft + ((scaledWidth - (Math.round(scaledHeight * aspectRatio))) / 2);
   bottomLeft.x = topLeft.x;
   bottomLeft.y = imageBottom;
   bottomRight.y = imageBottom;
   topRight.x = bottomRight.x  =  topLeft.x + (scaledHeight * aspectRatio);
  } else {

   // Here the image is taller than the ratio, so the rectangle takes the full width and is centred
   // vertically; for example, 600x900 with ratio 1 starts 150 pixels below imageTop.
   topRight.y = topLeft.y   =imageTop + ((scaledHeight - (Math.round(scaledWidth / aspectRatio))) / 2) ;
   bottomLeft.y =   bottomRight.y  =   topRight.y + (scaledWidth / aspectRatio);
   bottomRight.x = topRight.x = imageRight;

  }
  updateHandles();
 }

 // Returns the corner within touch range of the given point, or null
 PointF findCornerAt(float x, float y) {
  // Squared distances avoid a square root. The threshold, handleRadius squared times edgeScale 2,
  // is a reach about 1.41 times the drawn circle, so a 36-pixel radius accepts touches within
  // about 51 pixels. Corners are tested in a fixed order, and the first hit wins.
  if ((x - topLeft.x) * (x - topLeft.x) + (y - topLeft.y) * (y - topLeft.y) < handleRadius * handleRadius * edgeScale)
   return topLeft;
  else if ((x - bottomLeft.x) * (x - bottomLeft.x) + (y - bottomLeft.y) * (y - bottomLeft.y) < handleRadius
      * handleRadius * edgeScale) return bottomLeft;
  else if ((x - topRight.x) * (x - topRight.x) + (y - topRight.y) * (y - topRight.y) < handleRadius * handleRadius
      * edgeScale) return topRight;
  else if ((x - bottomRight.x) * (x - bottomRight.x) + (y - bottomRight.y) * (y - bottomRight.y) < handleRadius
      * handleRadius * edgeScale) return bottomRight;
  return null;
 }

 /**
  * Re-derives the four midpoints and handle rectangles from the corners, so it must run after any
  * corner change for drawing and hit-testing to match.
  */
 void updateHandles() {
  rightMid.x = topRight.x;
  leftMid.x = topLeft.x;
  topMid.y = topLeft.y;
  bottomMid.y = bottomLeft.y;

  rightMid.y = leftMid.y = topLeft.y + ((bottomLeft.y - topLeft.y) / 2);
  bottomMid.x = topMid.x = topLeft.x + ((topRight.x - topLeft.x) / 2);
  topHandle.set(topMid.x - handleHalfWidth, topMid.y - handleHalfLength, topMid.x + handleHalfWidth, topMid.y
      + handleHalfLength);
  bottomHandle.set(bottomMid.x - handleHalfWidth, bottomMid.y - handleHalfLength, bottomMid.x + handleHalfWidth,
      bottomMid.y + handleHalfLength);
  leftHandle.set(leftMid.x - handleHalfLength, leftMid.y - handleHalfWidth, leftMid.x + handleHalfLength, leftMid.y
      + handleHalfWidth);
  rightHandle.set(rightMid.x - handleHalfLength, rightMid.y - handleHalfWidth, rightMid.x + handleHalfLength,
      rightMid.y + handleHalfWidth);
 }

 // Moves the dragged corner or side handle to the given position
 void dragPoint(PointF point, float x, float y) {
  // The touch is first clamped to the scaled image.
  if (x < imageLeft) x = imageLeft;
  if (x > imageRight ) x = imageRight ;
  if (y < imageLeft) y = imageLeft;
  if (y > imageBottom ) y = imageBottom;

  // Determine which rectangle point to apply movement to
  if (point == leftMid) {
   // A side handle moves the adjacent corner along one axis only: left and top drive topLeft,
   // right and bottom drive bottomRight, with the other coordinate pinned to its current value.
   point = topLeft;
   y = topLeft.y;
  } else if (point == topMid) {
   point = topLeft;
   x = topLeft.x;
  } else if (point == rightMid) {
   point = bottomRight;
   y = bottomRight.y;
  } else if (point == bottomMid) {
   point = bottomRight;
   x = bottomRight.x;
  }
  if (point == topLeft) {
   if (this.mode != 0) {
    // In a fixed-ratio mode the vertical position follows the horizontal drag to keep the ratio;
    // with ratio 2, moving the corner 40 pixels right moves it 20 pixels down. If that leaves the
    // image, y is held at the image top and x is recomputed from the remaining height.
    y = topLeft.y + ((x - topLeft.x) / aspectRatio);
    if (y < imageLeft) {
     y = imageTop;
     x = topRight.x - ((bottomLeft.y - imageTop) * aspectRatio);
    }
   }
   // A move that would make either side shorter than minCropSize is dropped entirely, leaving the
   // rectangle unchanged.
   if (x > topRight.x - minCropSize || y > bottomLeft.y - minCropSize) return;
   topLeft.x = bottomLeft.x = leftMid.x = x;
   topLeft.y = topRight.y = topMid.y = y;
  } else if (point == bottomLeft) {
   if (this.mode != 0) {
    // Moving this corner left widens the rectangle, so y moves down by the horizontal change
    // divided by the ratio.
    y = bottomLeft.y + ((bottomLeft.x - x) / aspectRatio);
    if (y > imageBottom) {
     y = imageBottom;
     x = bottomRight.x - ((imageBottom - topLeft.y) * aspectRatio);
    }
   }
   if (x > bottomRight.x - minCropSize || y < topLeft.y + minCropSize) return;
   bottomLeft.x = topLeft.x = leftMid.x = x;
   bottomLeft.y = bottomRight.y = bottomMid.y = y;
  } else if (point == topRight) {
   if (this.mode != 0) {
    y = topRight.y + ((topRight.x - x) / aspectRatio);
    if (y < imageTop) {
     y = imageTop;
     x = topLeft.x + ((bottomRight.y - imageTop) * aspectRatio);
    }
   }
   if (x < topLeft.x + minCropSize || y > bottomRight.y - minCropSize) return;
   topRight.x = bottomRight.x = rightMid.x = x;
   topRight.y = topLeft.y = topMid.y = y;
  } else if (point == bottomRight) {
   if (this.mode != 0) {
    y = bottomRight.y + ((x - bottomRight.x) / aspectRatio);
    if (y > imageBottom) {
     y = imageBottom;
     x = bottomLeft.x + ((imageBottom - topRight.y) * aspectRatio);
    }
   }
   if (x < bottomLeft.x + minCropSize || y < topRight.y + minCropSize) return;
   bottomRight.x = topRight.x = rightMid.x = x;
   bottomRight.y = bottomLeft.y = bottomMid.y = y;
  }
  updateHandles();
 }

 // Same as findCornerAt(), but for the side midpoints
 PointF findHandleAt(float x, float y) {
  // onTouchEvent calls this only in mode 0, so side handles respond only in free-form mode.
  if ((x - leftMid.x) * (x - leftMid.x) + (y - leftMid.y) * (y - leftMid.y) < handleRadius * handleRadius * edgeScale)
   return leftMid;
  else if ((x - topMid.x) * (x - topMid.x) + (y - topMid.y) * (y - topMid.y) < handleRadius * handleRadius * edgeScale)
   return topMid;
  else if ((x - rightMid.x) * (x - rightMid.x) + (y - rightMid.y) * (y - rightMid.y) < handleRadius * handleRadius
      * edgeScale) return rightMid;
  else if ((x - bottomMid.x) * (x - bottomMid.x) + (y - bottomMid.y) * (y - bottomMid.y) < handleRadius * handleRadius
      * edgeScale) return bottomMid;
  return null;
 }

 // Whether the point lies strictly inside the crop rectangle
 boolean isInsideCrop(float x, float y) {
  // Points on the border count as outside, so a press exactly on an edge does not start a pan.
  if (x <= topLeft.x || x >= bottomRight.x || y <= topLeft.y || y >= bottomRight.y) return false;
  return true;
 }

 // Moves the entire crop rectangle by the given offset
 void moveCrop(float dx, float dy) {

  // Ensure that crop rectangle doesn't go out of bounds
  if (topLeft.x + dx < imageLeft) dx = imageLeft - topLeft.x;
  if (topLeft.y + dy < imageLeft) dy = imageLeft - topLeft.y;
  if (bottomRight.x + dx > imageRight) dx = imageRight - bottomRight.x;
  if (bottomRight.y + dy > imageBottom) dy = imageBottom - bottomRight.y;

  // All four corners shift by the same offsets, so the size never changes. The offsets were cut
  // back above so the rectangle stops flush at the image edge instead of the move being refused.
  topLeft.x += dx;
  topLeft.y += dy;
  bottomLeft.x += dx;
  bottomLeft.y += dy;
  topRight.x += dx;
  topRight.y += dy;
  bottomRight.x += dx;
  bottomRight.y += dy;
  updateHandles();
 }

 // Getters for the crop rectangle on the original bitmap
 public int getBottomPos() {
  // Each getter subtracts the image origin, divides by scale and multiplies by sampleSize; a left
  // edge 150 pixels past imageLeft at scale 0.5 and sample size 2 gives 2 * 300 = 600. Negative
  // results become 0.
  int pos =  sampleSize * Math.round ( (this.bottomRight.y - imageTop) / scale);
  if (pos < 0)  return 0;
  return pos;
 }

 public int getLeftPos() {
  int pos = sampleSize * Math.round ((this.topLeft.x - imageLeft) / scale);
  if (pos < 0)  return 0;
  return pos;
 }

 public int getRightPos() {
  int pos = sampleSize * Math.round ((this.bottomRight.x - imageLeft) / scale);
  if (pos < 0)  return 0;
  return pos;
 }

 public int getTopPos() {
  int pos= sampleSize * Math.round ((this.topLeft.y - imageTop) / scale);
  if (pos < 0)  return 0;
  return pos;
 }

 // Show the bitmap and crop rectangle
 @Override
 public void onDraw(Canvas canvas) {
  // A recycled bitmap is skipped, but the overlay, grid and handles are still drawn.
  if (bitmap != null &&  !bitmap.isRecycled()) {
   canvas.drawBitmap(bitmap, imageMatrix, bitmapPaint);
  }
  // The dimming happens in an offscreen layer limited to the image bounds. The layer is filled
  // with translucent black, the DST_OUT paint clears the crop rectangle, and restoring composites
  // the result so only the image outside the crop is darkened.
  int sc = canvas.saveLayer(imageLeft, imageTop, imageRight, imageBottom , null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
      | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
  // Set background
  canvas.drawColor(0x95000000);
  // Punch hole in faded background to show full colored crop area
  canvas.drawRect(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, overlayPaint);
  canvas.restoreToCount(sc);

  // Compute crop grid
  float xp = topLeft.x;
  float yp = topLeft.y;
  // The loop draws lines at 0, 1/3, 2/3 and 3/3 of the crop in each direction; the first and last
  // are the border, so they use the thicker edge paint.
  float h = (topRight.x - topLeft.x) / 3f;
  float v = (bottomLeft.y - topLeft.y) / 3f;
  for (int i = 0; i < 4; i++) {
   if (i == 0 || i == 3) {
    // Draw the borders extra thick
    canvas.drawLine(xp, topLeft.y, xp, bottomLeft.y, edgePaint);
    canvas.drawLine(topLeft.x, yp, topRight.x, yp, edgePaint);
   } else {
    // Draw inner crop grid lines
    canvas.drawLine(xp, topLeft.y, xp, bottomLeft.y, gridPaint);
    canvas.drawLine(topLeft.x, yp, topRight.x, yp, gridPaint);
   }
   yp += v;
   xp += h;
  }
  // Draw the handles
  canvas.drawCircle(topLeft.x, topLeft.y, handleRadius, handlePaint);
  canvas.drawCircle(bottomLeft.x, bottomLeft.y, handleRadius, handlePaint);
  canvas.drawCircle(topRight.x, topRight.y, handleRadius, handlePaint);
  canvas.drawCircle(bottomRight.x, bottomRight.y, handleRadius, handlePaint);
  // Draw rounded corner lines for middle handles
  if (mode == 0) {
  // Side handles appear only in free-form mode, matching where they can be grabbed.
  canvas.drawRoundRect(leftHandle,cornerRadius, cornerRadius ,handlePaint );
  canvas.drawRoundRect(topHandle,  cornerRadius,cornerRadius, handlePaint );
  canvas.drawRoundRect(rightHandle, cornerRadius, cornerRadius  , handlePaint );
  canvas.drawRoundRect(bottomHandle,cornerRadius,cornerRadius, handlePaint );
  }
 }

 // Compute the dimensions of the view
 @Override
 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
  super.onMeasure(widthMeasureSpec, heightMeasureSpec);
  // The measured size is the rounded scaled image plus margin, which leaves inset on each side.
  setMeasuredDimension(Math.round(imageWidth * scale) + margin, Math.round(imageHeight * scale) + margin);
 }

 // Handle touch events
 @Override
 public boolean onTouchEvent(MotionEvent event) {
  float x = event.getX();
  float y = event.getY();
  moved = false;
  switch (event.getAction()) {

  // Pointer down
  case MotionEvent.ACTION_DOWN:
   // A press tries corners first, then side handles in mode 0, then records whether it began
   // inside the rectangle. lastX and lastY keep the previous position for pan offsets.
   activePoint = findCornerAt(x, y);
   if (activePoint == null) {
    if (mode == 0) {
     activePoint = findHandleAt(x, y);
    }
    if (activePoint == null) {
     panning = isInsideCrop(x, y);
     lastX = x;
     lastY = y;
    }
   }
   break;

  // Pointer up
  case MotionEvent.ACTION_UP:
   if (activePoint != null) {
    panning = false;
    break;
   }
   // There is no break here: with panning cleared, control falls into the move case.
   panning = false;

  // Pointer moved
  case MotionEvent.ACTION_MOVE:
   // A held handle is dragged to the touch point; otherwise a pan moves the rectangle by the
   // change since the previous event.
   if (activePoint != null || !panning) {
    moved = true;
    dragPoint(activePoint, x, y);
   } else if(panning){
    moveCrop(x - lastX, y - lastY);
    lastX = x;
    lastY = y;
   }
   break;
  }
  postInvalidate();
  // Returning true claims the gesture, so later move and up events keep arriving.
  return true;
 }

 // Set the crop mode from onClick()
 public void setMode(int cropMode) {
  // A value outside 0..10 keeps the current mode but still re-applies its ratio and redraws.
  if (cropMode >= 0 && cropMode < 11) {
   this.mode = cropMode;
  }
  if (this.mode == 0) {
   aspectRatio = 1f;

  }
  // Ratios are width over height, so mode 2 is twice as wide as tall and mode 3 twice as tall as
  // wide.
  if (this.mode == 1) {
   aspectRatio = 1f;
  }
  else if (this.mode == 2) {
   aspectRatio = 2f;
  }
  else if (this.mode == 3) {
   aspectRatio = 0.5f;
  }
  else if (this.mode == 4) {
   aspectRatio = 3f / 2f;

  }
  else if (this.mode == 5) {
   aspectRatio = 2f / 3f;
  }

  else if (this.mode == 6) {
   aspectRatio = 4f / 3f;
  }
  else if (this.mode == 7) {
   aspectRatio = 3f / 4f;
  }
  else if (this.mode == 8) {
   aspectRatio = 4f / 5f;
  }
  else if (this.mode == 9) {
   aspectRatio = 5f / 7f;
  }
  else if (this.mode == 10) {
   aspectRatio = 16f / 9f;
  }

  // Free-form mode keeps the current rectangle; any fixed mode resets it to the largest centred
  // rectangle of its ratio.
  if (mode != 0) {
   applyAspectRatio();
  }
  postInvalidate();
 }
}

/*
 * Hosts a CropView in a fragment and turns button presses into crop modes or a final result for a
 * CropListener. A caller supplies the image with setBitmap and the receiver with setListener, and
 * onStart then builds the CropView from that bitmap and the screen size and centres it in the
 * layout container. All buttons share one click handler. The eleven ratio buttons map index for
 * index onto CropView modes 0 to 10, and the OK, apply and cancel buttons end the session through
 * the listener.
 */
package com.bramerel.collage.musically.grid.crop;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.khitos.sweet.selfie3.R;

public class CropFragment extends Fragment {
 /**
  * Path of source image
  */
 String sourcePath;
 /**
  * Handed to CropView in onStart, so it has to be set through setBitmap before the fragment
  * starts.
  */
 Bitmap sourceBitmap;
 String tempPath;
 /**
  * Called without a null check, so setListener must run before any OK, apply or cancel press.
  */
 CropListener listener;
 /**
  * Both fields are filled from getActivity() in onAttach, so they exist by the time onStart
  * creates the CropView.
  */
 Context context;
 Activity activity;
 /**
  * Listens for clicks on the crop buttons
  */
 View.OnClickListener clickListener = new ClickHandler();
 
 /**
  * A custom view that displays the cropping interface
  */
 CropView cropView;

 /**
  * Index i selects CropView mode i and is the same index that highlightButton takes.
  */
 Button cropButtons[];
 /**
  * Becomes true in onStart; until then applyCrop and cancelCrop do nothing.
  */
 boolean cropReady = false;
 

 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

  return inflater.inflate(R.layout.fragment_crop_editor, container, false);
 }

 /**
  * Reports cancellation straight to the listener without checking cropReady.
  */
 public void cancel() {
  listener.onCancel();
 }
 
 @Override
 public void onAttach(Activity activity) {
  super.onAttach(activity);
  context = getActivity();
  this.activity = getActivity();
  
 }

 /**
  * Passes the defined crop to the listener
  */
 private void applyCrop() {
  // CropView has already converted these positions into source-bitmap pixels, scaled up by its
  // sample size.
  if (cropReady) {
   listener.onApply(cropView.getLeftPos(), cropView.getTopPos(), cropView.getRightPos(), cropView.getBottomPos());
  }
  
  
 }
 private void cancelCrop() {
  if (cropReady) {
   listener.onCancel();
  }
  
  
 }
 public void setBitmap(Bitmap sourceBitmap) {
  this.sourceBitmap = sourceBitmap;
 }
 
 public void setListener(CropListener listener) {
  this.listener = listener;
 }
 
 /**
  * Runs once the view exists, so the getView() lookups work; each start creates a fresh CropView
  * with sample size 1 for the supplied bitmap.
  */
 @Override
 public void onStart() {
  super.onStart();
  sourcePath = null;
  tempPath = null;
  cropReady = true;

  // Set up the crop view
  cropView =
      new CropView(context, sourcePath, getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels,
          sourceBitmap, 1);
  RelativeLayout container = (RelativeLayout)getView().findViewById(R.id.crop_view_container);
  RelativeLayout.LayoutParams lParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
  lParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
  lParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
  container.addView(cropView, lParams);
  cropButtons = new Button[11];
  cropButtons[0] = (Button)getView().findViewById(R.id.button1);
  cropButtons[1] = (Button)getView().findViewById(R.id.button2);
  cropButtons[2] = (Button)getView().findViewById(R.id.button3);
  cropButtons[3] = (Button)getView().findViewById(R.id.button4);
  cropButtons[4] = (Button)getView().findViewById(R.id.button5);
  cropButtons[5] = (Button)getView().findViewById(R.id.button6);
  cropButtons[6] = (Button)getView().findViewById(R.id.button7);
  cropButtons[7] = (Button)getView().findViewById(R.id.button8);
  cropButtons[8] = (Button)getView().findViewById(R.id.button9);
  cropButtons[9] = (Button)getView().findViewById(R.id.button10);
  cropButtons[10] = (Button)getView().findViewById(R.id.button11);
  
  // Every button forwards to myClickHandler, where the view id alone decides the action.
  for (Button button : cropButtons) {
   button.setOnClickListener(clickListener);
  }
  getView().findViewById(R.id.button_ok).setOnClickListener(clickListener);
  getView().findViewById(R.id.button_apply_action).setOnClickListener(clickListener);
  getView().findViewById(R.id.button_cancel_action).setOnClickListener(clickListener);
  // Starting in free-form mode 0 with its button highlighted keeps the buttons and the view in
  // agreement.
  highlightButton(0);
  cropView.setMode(0);
 }
 
 /**
  * Highlights the chosen resize option button
  * @param button Index of the button to leave highlighted
  */
 void highlightButton(int button) {
  // Every button is reset to the unselected look first, so exactly one ends up selected; the index
  // must lie in 0..10 or the array access throws.
  for (int i = 0; i < cropButtons.length; i++) {
   cropButtons[i].setBackgroundResource(R.drawable.crop_border);
   cropButtons[i].setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.black_50));
  }
  cropButtons[button].setBackgroundResource(R.drawable.crop_border_selected);
  cropButtons[button].setTextColor(android.support.v4.content.ContextCompat.getColor(getActivity(), R.color.white));
 }
 @Override
 public void onActivityCreated(Bundle savedInstanceState) {
  super.onActivityCreated(savedInstanceState);
 }

 /**
  * Handles button clicks
  * @param view The button that was clicked
  */
 public void myClickHandler(View view) {
  // Each ratio button sets the same number as mode and highlight; for example, button5 gives mode
  // 4, which CropView maps to a 3:2 width-to-height ratio.
  int id = view.getId();
  if (id == R.id.button1) {
   cropView.setMode(0);
   highlightButton(0);
  } else if (id == R.id.button2) {
   cropView.setMode(1);
   highlightButton(1);
  } else if (id == R.id.button3) {
   cropView.setMode(2);
   highlightButton(2);
  } else if (id == R.id.button4) {
   cropView.setMode(3);
   highlightButton(3);
  } else if (id == R.id.button5) {
   cropView.setMode(4);
   highlightButton(4);
  } else if (id == R.id.button6) {
   cropView.setMode(5);
   highlightButton(5);
  } else if (id == R.id.button7) {
   cropView.setMode(6);
   highlightButton(6);
  } else if (id == R.id.button8) {
   cropView.setMode(7);
   highlightButton(7);
  } else if (id == R.id.button9) {
   cropView.setMode(8);
   highlightButton(8);
  } else if (id == R.id.button10) {
   cropView.setMode(9);
   highlightButton(9);
  } else if (id == R.id.button11) {
   cropView.setMode(10);
   highlightButton(10);
  } else if (id == R.id.button_ok || id == R.id.button_apply_action) {
   applyCrop();
  } else if (id == R.id.button_cancel_action) {
   cancelCrop();
  }
  
 }
 
 /**
  * A nested class to deal with click events
  */
 class ClickHandler implements View.OnClickListener {
  @Override
  public void onClick(View view) {
   myClickHandler(view);
  }
 }

 /**
  * onApply receives left, top, right and bottom in source-bitmap pixels, each clamped to at least
  * 0.
  */
 public interface CropListener {
  void onCancel();
  void onApply(int left, int top, int right, int bottom);
  
 }
}

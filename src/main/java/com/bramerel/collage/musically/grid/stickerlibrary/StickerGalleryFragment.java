/*
 * Shows sticker groups in a grid, with a left navigation drawer for picking the group, lets the
 * user toggle up to maxStickers selections, and hands the chosen stickers to a SelectionListener.
 * onAttach stores the host activity as context. onCreateView inflates the layout, builds the nav
 * items and wires the drawer and buttons. onActivityCreated then builds the sticker groups and the
 * grid adapter and opens the drawer after 600 ms. Nav rows sit one position below their group
 * index because the list carries a non-selectable header. Selection lives in each Sticker's
 * selectionCount and in the selectedStickers list, and onItemClick, resetSelection and the OK
 * button update the two together.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.khitos.sweet.selfie3.R;
import com.bramerel.collage.musically.grid.sticker.StickerResources;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment is also the grid's item click listener, so onItemClick below handles sticker taps
 * while NavItemClickListener handles drawer rows.
 */
public class StickerGalleryFragment extends Fragment implements
        AdapterView.OnItemClickListener {
  /**
   * Receives the selection when OK is tapped, and a notice when the menu button clears the
   * selection while the drawer is open.
   */
  public interface SelectionListener {
    public void onStickersSelected(Sticker[] selected);

    public void onSelectionCleared();
  }

  /**
   * Last nav list position handled by NavItemClickListener; it starts from the static
   * selectedCategory as read when the fragment is constructed.
   */
  int currentCategory = selectedCategory;
  GridView gridView;
  ListView drawerList;
  android.support.v4.widget.DrawerLayout drawerLayout;

  /**
   * One array per category, ordered like navItems: groups from StickerResources first, then the
   * built-in groups.
   */
  Sticker[][] stickerGroups;
  NavItem[] navItems;
  private LinearLayout contentLayout;
  StickerGridAdapter gridAdapter;

  TextView headerText;
  /**
   * When above zero, the OK button holds back onStickersSelected and DelayedCloseRunnable removes
   * the fragment instead.
   */
  int pendingLoads = 0;
  /**
   * External count set by setSelectedCount and added to selectedStickers.size() both for the
   * header text and for the limit check.
   */
  int baseCount;
  /**
   * Cap on baseCount plus the current selection; onItemClick refuses new selections once it is
   * reached.
   */
  final int maxStickers = 12;

  ImageView toggleButton;
  Animation slideOutAnimation;
  Animation slideInAnimation;
  /**
   * Toggle button's right edge in screen pixels, 0 until updateToggleOffset has measured it.
   */
  int toggleRightEdge = 0;


  SelectionListener listener;
  Context context;
  Activity activity;
  /**
   * Inner listener classes use this to pass the fragment itself to FragmentTransaction.remove,
   * because this inside them is the listener object.
   */
  StickerGalleryFragment self = this;



  // Horizontal offset applied to the toggle button while the drawer slides.
  float drawerOffset = 0f;

  /**
   * Fills stickerGroups slots baseIndex up to baseLimit, reading arr from row 0 so that j runs
   * alongside i; a null arr leaves those slots untouched. With baseIndex 2 and baseLimit 13, arr
   * rows 0 to 10 fill slots 2 to 12.
   */
  private void fillStickerGroups(int baseIndex, int baseLimit, int[][] arr) {
    if (arr != null) {
      for (int i = baseIndex, j = 0; i < baseLimit; ++i, ++j) {
        stickerGroups[i] = new Sticker[arr[j].length];
        for (int k = 0; k < arr[j].length; ++k) {
          stickerGroups[i][k] = new Sticker(arr[j][k]);
        }
      }
    }
  }

  /**
   * Reads getView(), so it can only run after onCreateView has returned; it builds the groups on
   * first use and shows the group at selectedCategory.
   */
  private void setupGrid() {
    // grab the reference to the view
    gridView = (GridView) getView().findViewById(R.id.gridView);
    if (stickerGroups == null) {
      loadStickerGroups();
    }

    gridAdapter = new StickerGridAdapter(context,
        stickerGroups[selectedCategory], gridView);
    gridView.setAdapter(gridAdapter);
    gridView.setOnItemClickListener(this);
  }

  private void loadStickerGroups() {
    // Load sticker resources and init list of sticker groups.
    int[][] resArray = StickerResources.getStickerResourceIds();
    int groupsCount = BuiltInStickers.resIds.length;
    // Total slots are the resource groups plus the built-in groups, e.g. 2 + 11 = 13; with no
    // resource groups it is just the built-in count.
    int totalSize = resArray == null ? groupsCount : resArray.length
        + groupsCount;
    stickerGroups = new Sticker[totalSize][];
    fillStickerGroups(0, resArray == null ? 0 : resArray.length, resArray);
    // Built-in groups start right after the resource groups and run to the end of the array.
    fillStickerGroups(resArray == null ? 0 : resArray.length, groupsCount
        + (resArray == null ? 0 : resArray.length), BuiltInStickers.resIds);
  }

  public void resetSelection() {
    // When the drawer is closed, this button opens it and keeps the selection. The selection is
    // cleared only when the drawer is already open.
    if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
      // Counts are cleared in every group, not just the one shown, so a later render of any group
      // draws no badges; onSelectionCleared is called without a null check, so a listener must be
      // set.
      for (Sticker[] stickerGroup : stickerGroups) {
        for (Sticker sticker : stickerGroup) {
          sticker.selectionCount = 0;
        }
      }
      selectedStickers.clear();
      listener.onSelectionCleared();
    } else {
      drawerLayout.openDrawer(drawerList);
    }
  }

  /**
   * Static, so every instance shares it; setupGrid uses it as a group index while the drawer list
   * checks row selectedCategory + 1.
   */
  public static int selectedCategory = 0;
  View progressView;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View v = inflater.inflate(R.layout.sticker_fragment_gallery, container, false);
    // Fragment UI stuff
    progressView = v.findViewById(R.id.progress_download);
    // The progress view may be absent from the layout, so it is null-checked here and wherever it
    // is used.
    if (progressView != null) {
      progressView.setVisibility(View.INVISIBLE);
    }

    headerText = (TextView) v.findViewById(R.id.textView_header);
    headerText.setText(String.format(getString(R.string.sticker_items_selected_zero), maxStickers));

    // The menu and OK buttons share menuClickListener, which tells them apart by view id.
    ImageButton ibtnShowList = (ImageButton) v.findViewById(R.id.imb_fragment_sticker_menu);
    ibtnShowList.setOnClickListener(menuClickListener);

    contentLayout = (LinearLayout) v.findViewById(R.id.grid_content_layout);
    
    if ("FiltersForSelfie".equals("FontStudioOverlay")) {
    	contentLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
    }

    ImageButton ibtnOk = (ImageButton) v.findViewById(R.id.sticker_gallery_ok);
    ibtnOk.setOnClickListener(menuClickListener);

    toggleButton = (ImageView) v.findViewById(R.id.toggle_button);
    slideInAnimation = AnimationUtils.loadAnimation(getActivity(),
        R.anim.slide_in_left_galler_toggle);
    slideOutAnimation = AnimationUtils.loadAnimation(getActivity(),
        R.anim.slide_out_left_gallery_toggle);

    // setFillAfter keeps each animation's end position after it finishes.
    slideInAnimation.setFillAfter(true);
    slideOutAnimation.setFillAfter(true);

    toggleButton.setOnTouchListener(new ToggleTouchListener());
    // Measuring is posted rather than done now, because the button has no width or screen position
    // until it has been laid out.
    toggleButton.post(new UpdateToggleRunnable());

    // End UI stuff

    // Fragment behavior items

    loadNavItems();

    // The adapter is built from navItems, which loadNavItems has just filled.
    NavListAdapter navAdapter = new NavListAdapter(getActivity(),
        navItems);

    drawerLayout = (android.support.v4.widget.DrawerLayout) v
        .findViewById(R.id.layout_gallery_fragment_drawer);
    drawerList = (ListView) v.findViewById(R.id.sticker_nav_drawer);

    // The header is non-selectable and shifts every nav row down by one, so row 1 is group 0;
    // hence the checked row is selectedCategory + 1 and clicks index position - 1. It is added
    // before setAdapter, which older ListView versions require.
    drawerList.addHeaderView(inflater.inflate(R.layout.layout_sticker_header, null, false),
        null, false);
    drawerList.setAdapter(navAdapter);
    drawerList.setItemChecked(selectedCategory + 1, true);
    drawerList.setOnItemClickListener(new NavItemClickListener());

    // DrawerCallback moves the toggle button in step with the drawer.
    drawerLayout.setDrawerListener(new DrawerCallback());

    return v;
  }

  /**
   * Right edge in screen coordinates is the left x plus the width; e.g. x 0 and width 120 px gives
   * 120.
   */
  void updateToggleOffset() {
    int[] loc = new int[2];
    toggleButton.getLocationOnScreen(loc);
    toggleRightEdge = loc[0] + toggleButton.getWidth();
  }

  /**
   * Caches the host activity, which loadNavItems, the grid adapter and the limit dialog later use
   * as their Context.
   */
  @Override
  public void onAttach(Activity act) {
    super.onAttach(act);
    context = getActivity();
    this.activity = getActivity();
  }

  /**
   * Without a listener, OK just removes the fragment; resetSelection needs one when it clears.
   */
  public void setSelectionListener(SelectionListener sl) {
    listener = sl;
  }

  class NavItemClickListener implements android.widget.AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      // The drawer closes on every click, even on the row already shown.
      drawerLayout.closeDrawer(drawerList);
      if ("FiltersForSelfie".equals("FontStudioOverlay")){
    	  if (position == 1) {
    	      contentLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.sticker_bar_background_font_studio_project));
    	  } else {
    	      contentLayout.setBackgroundColor(android.support.v4.content.ContextCompat.getColor(context, R.color.sticker_bar_background));
    	  }
      }
      // Only a different row swaps the adapter's array; position - 1 skips the header row, so
      // position 3 shows stickerGroups[2], and the grid is scrolled back to its first item.
      if (currentCategory != position) {
        if (stickerGroups == null) {
          loadStickerGroups();
        }
        gridAdapter.setStickers(stickerGroups[position - 1]);
        gridView.smoothScrollToPosition(0);
        gridAdapter.notifyDataSetChanged();
      }
      currentCategory = position;

    }

  }

  /**
   * Posted from onActivityCreated so that the drawer slides open 600 ms after the grid is set up.
   */
  class OpenDrawerRunnable implements Runnable {

    @Override
    public void run() {
      drawerLayout.openDrawer(drawerList);
    }

  }

  /**
   * Builds the list once per instance: items from StickerResources fill the first slots and the 11
   * built-in categories follow from start onward. With 3 resource items the array has 14 slots and
   * the built-ins fill slots 3 to 13.
   */
  void loadNavItems() {

    if (navItems == null) {
      NavItem[] resourceItems = StickerResources.getStickerItems(context);
      int resourceCount = 0;
      int start = 0;
      if (resourceItems != null) {
        resourceCount = resourceItems.length;
        navItems = new NavItem[11 + resourceCount];
        for (int i = 0; i < resourceItems.length; i++) {
          navItems[start + i] = resourceItems[i];
        }
        start = resourceCount;
      } else {
        navItems = new NavItem[11];
      }

      navItems[start + 0] = new NavItem(context.getString(R.string.sticker_navigation_name_list_accessory),
              R.drawable.list_accessory, 101);
      navItems[start + 1] = new NavItem(context.getString(R.string.sticker_navigation_name_list_cat_face),
              R.drawable.list_cat_face_44, 102);
      navItems[start + 2] = new NavItem(context.getString(R.string.sticker_navigation_name_list_dog_face),
              R.drawable.list_dog_face, 103);
      navItems[start + 3] = new NavItem(context.getString(R.string.sticker_navigation_name_list_emoji),
              R.drawable.list_emoji, 104);
      navItems[start + 4] = new NavItem(context.getString(R.string.sticker_navigation_name_list_monster),
              R.drawable.list_monster, 105);
      navItems[start + 5] =  new NavItem(context.getString(R.string.sticker_navigation_name_list_glasses),
              R.drawable.list_glasses, 106);
      navItems[start + 6] =  new NavItem(context.getString(R.string.sticker_navigation_name_list_hat),
              R.drawable.list_hat_18, 107);
      navItems[start + 7] =  new NavItem(context.getString(R.string.sticker_navigation_name_list_flower_crown),
              R.drawable.list_flower_crown_17, 108);
      navItems[start + 8] =  new NavItem(context.getString(R.string.sticker_navigation_name_list_rainbow),
              R.drawable.list_rainbow_05, 109);
      navItems[start + 9] =   new NavItem(context.getString(R.string.sticker_navigation_name_list_text),R.drawable.list_text_04, 110);
      navItems[start + 10] =  new NavItem(context.getString(R.string.sticker_navigation_name_list_others)
              , R.drawable.list_other_48, 111);
      // Badges are set only when there are no resource items; then start is 0 and slots 9, 4 and 3
      // are the text, monster and emoji entries.
      if (resourceItems == null) {
        navItems[9].newBadge = true;
        navItems[4].newBadge = true;
        navItems[3].newBadge = true;
      }
    }
  }

  void setupExtras() {

  }

  @Override
  public void onStart() {
    super.onStart();
  }

  /**
   * When the fragment is hidden, the grid is redrawn so the badges match selectionCount; setupGrid
   * sets gridView and gridAdapter together, so checking gridView covers both.
   */
  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    if (gridView != null && !isVisibleToUser) {
      gridAdapter.notifyDataSetChanged();
      gridView.invalidateViews();
    }
  }

  /**
   * Grid setup happens here rather than in onCreateView because setupGrid reads getView(), which
   * is only set after onCreateView returns.
   */
  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    setupGrid();
    setupExtras();

    if (drawerLayout != null) {
      drawerLayout.postDelayed(new OpenDrawerRunnable(), 600);
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
  }

  /**
   * Selected stickers in tap order; each listed sticker also has selectionCount 1.
   */
  List<Sticker> selectedStickers = new ArrayList<Sticker>();

  class MenuClickListener implements View.OnClickListener {

    /**
     * Runs 30 seconds after OK and acts only while pendingLoads is above zero, hiding the progress
     * view and removing the fragment.
     */
    class DelayedCloseRunnable implements Runnable {

      @Override
      public void run() {
        if (pendingLoads > 0) {
          if (progressView != null) {
            progressView.setVisibility(View.INVISIBLE);
          }
          if (getActivity() != null) {
            // getActivity() is null once the fragment is detached, so the removal is skipped in that case.
            getActivity().getSupportFragmentManager().beginTransaction().remove(self).commit();
          }

        }
      }

    }

    @Override
    public void onClick(View v) {
      int id = v.getId();
      if (id == R.id.imb_fragment_sticker_menu) {
        resetSelection();
      }

      if (id == R.id.sticker_gallery_ok) {
        // The timed close is scheduled before anything else, so it fires 30 seconds later
        // whichever path the rest of the click takes.
        new Handler().postDelayed(new DelayedCloseRunnable(), 30000);
        // Collect all selected stickers

        for (Sticker[] stickerGroup : stickerGroups) {
          for (Sticker sticker : stickerGroup) {
            sticker.selectionCount = 0;
          }
        }
        // Counts in every group were just reset to 0, so the next render shows no badges; the list
        // is copied into an array before it is cleared, so the listener gets its own snapshot.
        Sticker[] selected = new Sticker[selectedStickers.size()];
        for (int i = 0; i < selected.length; ++i) {
          selected[i] = selectedStickers.get(i);
        }
        selectedStickers.clear();

        // With no listener, the fragment removes itself and the selection is dropped.
        if (listener == null) {
          getActivity().getSupportFragmentManager().beginTransaction().remove(self).commit();
        } else {
          for (int i = 0; i < selected.length; ++i) {
            boolean isLoaded = selected[i].loaded;
            if (isLoaded) {
              continue;
            }
          }
          // The selection is delivered only when no loads are pending; otherwise
          // DelayedCloseRunnable handles the close.
          if (pendingLoads <= 0) {
            if (progressView != null) {
              progressView.setVisibility(View.INVISIBLE);
            }

            if (listener != null) {
              listener.onStickersSelected(selected);
            } else {
              getActivity().getSupportFragmentManager().beginTransaction().remove(self).commit();
            }
          }
        }

      }

    }

  }

  /**
   * Returns true, so it consumes every touch event on the button, and each event asks the drawer
   * to open.
   */
  class ToggleTouchListener implements View.OnTouchListener {

    @Override
    public boolean onTouch(View v, MotionEvent event) {

      drawerLayout.openDrawer(drawerList);

      return true;
    }

  }

  class UpdateToggleRunnable implements Runnable {

    @Override
    public void run() {
      updateToggleOffset();
    }

  }

  /**
   * Created at construction, before onCreateView attaches it to both buttons.
   */
  MenuClickListener menuClickListener = new MenuClickListener();

  class DrawerCallback extends android.support.v4.widget.DrawerLayout.SimpleDrawerListener {

    @Override
    public void onDrawerStateChanged(int newState) {
      if (newState == android.support.v4.widget.DrawerLayout.STATE_SETTLING) {
        if (!drawerLayout.isDrawerOpen(Gravity.LEFT)) {
        } else {
        }
      }
    }

    @SuppressLint("NewApi")
    @Override
    public void onDrawerOpened(View drawerView) {
    }

    /**
     * {@inheritDoc} Called when a drawer's position changes.
     *
     * @param drawerView
     *          The child view that was moved
     * @param slideOffset
     *          The new offset of this drawer within its range, from 0-1
     */
    @SuppressLint("NewApi")
    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
      // If the posted measurement has not yet produced a positive edge, it is taken now.
      if (toggleRightEdge <= 0) {
        updateToggleOffset();
      }
      // Moves the button left by the drawer's slide fraction of its right edge: an edge of 120 px
      // at slideOffset 0.5 gives x = -60, and a fully open drawer gives -120.
      drawerOffset = -slideOffset * toggleRightEdge;
      // setX exists only from API 11, so on older devices the button stays in place.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        toggleButton.setX(drawerOffset);
      }
    }

    /**
     * {@inheritDoc} Called when a drawer has settled in a completely closed
     * state.
     *
     * @param drawerView
     *          Drawer view that is now closed
     */
    @SuppressLint("NewApi")
    @Override
    public void onDrawerClosed(View drawerView) {
      super.onDrawerClosed(drawerView);
    }

  };

  /**
   * Stores the external count and refreshes the header if the view exists; e.g. baseCount 4 with 2
   * selected shows 6 followed by the formatted text.
   */
  public void setSelectedCount(int baseCount) {
    this.baseCount = baseCount;
    if (headerText != null) {
      headerText.setText("" + (this.baseCount + selectedStickers.size()) + String.format(getString(R.string.sticker_items_selected), maxStickers));
    }

  }

  /**
   * A tap either shows the limit dialog or toggles the sticker between selectionCount 0 and 1,
   * updating the tapped cell's badge and selectedStickers together. The limit only blocks new
   * selections: with baseCount 10 and 2 selected, 12 >= 12 stops a third, but tapping a selected
   * sticker still deselects it, leaving 11.
   */
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    if ((baseCount + selectedStickers.size()) >= maxStickers
        && gridAdapter.stickers[position].selectionCount == 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(context);
      builder.setMessage(String.format(getString(R.string.sticker_choose_limit), maxStickers));
      builder.setPositiveButton("OK", new NoOpClickListener());
      AlertDialog dialog = builder.create();
      dialog.show();

    } else {
      if (gridAdapter.stickers[position].selectionCount == 0) {
        gridAdapter.stickers[position].selectionCount++;
      } else {
        gridAdapter.stickers[position].selectionCount = 0;
      }
      // The badge on the tapped cell is changed directly, so it needs no notifyDataSetChanged.
      ImageView badge = (ImageView) view
          .findViewById(R.id.image_view_item_selected);
      if (badge.getVisibility() == View.INVISIBLE
          && gridAdapter.stickers[position].selectionCount == 1) {
        badge.setVisibility(View.VISIBLE);
      }
      if (badge.getVisibility() == View.VISIBLE
          && gridAdapter.stickers[position].selectionCount == 0) {
        badge.setVisibility(View.INVISIBLE);
      }

      Sticker item = gridAdapter.stickers[position];

      if (gridAdapter.stickers[position].selectionCount == 1) {
        // The sticker was just selected.
        selectedStickers.add(gridAdapter.stickers[position]);
      } else {
        // Deselection removes the first entry that is the same object, then stops.
        for (int i = 0; i < selectedStickers.size(); ++i) {
          if (selectedStickers.get(i) == item) {
            selectedStickers.remove(i);
            break;
          }
        }
      }
      headerText.setText("" + (baseCount + selectedStickers.size()) + String.format(getString(R.string.sticker_items_selected), maxStickers));
    }

  }

  /**
   * The dialog's button needs no action beyond the dialog's own dismissal.
   */
  class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
  }

}

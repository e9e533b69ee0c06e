/*
 * Edits the pictures of an album page. It loads the picture-slot elements of the page that holds
 * the cached editing element and shows them in a grid, with an add cell while free slots remain.
 * Tapping a cell opens PicSelectActivity, and the result replaces or appends a picture; a delete
 * button removes one. When the action button is pressed with at least MIN_PIC_SIZE pictures,
 * collectPicsData writes the pictures back into the slots and the activity finishes with
 * EXTRA_NEED_UPDATE set. pics is the working list shared by the adapter, the result handler and
 * the delete listener, while picElements fixes the number of slots.
 */
package com.aldaza.interactionworks.ui;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.common.PicUploader;
import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.proxy.UIElementProxy;
import com.aldaza.interactionworks.model.proxy.UIPageProxy;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.data.BasePicItem;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

/**
 * 编辑相似页面界面
 */
@EActivity(R.layout.activity_edit_album_images_activity)
public class EditAlbumPageActivity extends BaseActivity {
  /**
   * Saving is refused with a toast while fewer pictures than this are in the grid.
   */
  private static final int MIN_PIC_SIZE = 3;
  @ViewById
  GridView multiPicView;

  /**
   * The element being edited, taken from Caches. Its UI width and height set the size requested
   * from the picture picker.
   */
  UIElementProxy elementProxy;
  UIPageProxy pageProxy;
  /**
   * The page's picture slots in slot order; their count caps the grid and the pictures written
   * back.
   */
  ArrayList<UIElement> picElements;
  /**
   * Pictures loaded from elements carry the element id as raw data; pictures added by the user
   * have null raw data.
   */
  ArrayList<BasePicItem> pics = new ArrayList<>();

  AlbumPicAdapter adapter = new AlbumPicAdapter();
  /**
   * Grid position of the last tapped cell, read again when the picker returns its result.
   */
  int selectPosition;

  @AfterViews
  void setupViews() {
    // Without a cached editing element or its page, no adapter is set and the grid stays empty.
    elementProxy = Caches.get(CacheKey.EDITING_ELEMENT);
    if (elementProxy != null) {
      pageProxy = elementProxy.getHolderPage();
      if (pageProxy != null) {
        // Only elements that are fully visible, or both hidden and web-ignored, count as slots;
        // see filterCoverElement.
        picElements = filterCoverElement(pageProxy.getPageElements());
        for (int i = 0; i < picElements.size(); i++) {
          // This local shadows the field of the same name; the field keeps the cached editing
          // element.
          UIElementProxy elementProxy = new UIElementProxy(picElements.get(i), pageProxy);
          // Only visible slots with a non-empty URL become pictures, while free slots still count
          // in picElements. For example, 5 slots with 3 visible give 3 pictures and a grid of 4
          // cells.
          if ((!elementProxy.isWebIgnore() && !elementProxy.isHidden())
              && !TextUtils.isEmpty(elementProxy.getImgUrl())) {
            BasePicItem item = new BasePicItem(elementProxy.getImgUrl(), null);
            item.setRawData(elementProxy.getElementId());
            pics.add(item);
          }
        }
        multiPicView.setAdapter(adapter);
      }
    }
  }

  @Override
  public void setContentView(int layoutResID) {
    // The layout goes through BaseActivity.setRawContentView instead of the default
    // setContentView.
    super.setRawContentView(layoutResID);
  }

  @ItemClick
  void multiPicView(int position) {
    // The picker is asked for a picture at the element's UI size, rounded to whole pixels, with
    // uploadPic(false), and its result arrives in onPicSelectedResult.
    selectPosition = position;
    PicSelectActivity_.intent(this)
        .requireWidth(Math.round(elementProxy.getUIWidth()))
        .requireHeight(Math.round(elementProxy.getUIHeight()))
        .uploadPic(false)
        .startForResult(UIConstant.REQUEST_PIC_SELECT);
  }

  @OnActivityResult(UIConstant.REQUEST_PIC_SELECT)
  void onPicSelectedResult(@OnActivityResult.Extra(UIConstant.EXTRA_SELECT_PIC) String thumbnailPic) {
    // An empty or null result leaves the grid unchanged.
    if (!TextUtils.isEmpty(thumbnailPic)) {
      BasePicItem item = adapter.getItem(selectPosition);
      // IMG_TYPE_ADD_BUTTON is the view type getItem gives the "add" cell. Picking there appends
      // a picture, and picking on any other cell replaces that cell's thumbnail.
      if (BasePicItem.IMG_TYPE_ADD_BUTTON == item.getViewType()) {
        // The new item has null raw data, so collectPicsData places it in the first free slot.
        pics.add(new BasePicItem(thumbnailPic, null));
      } else {
        item.setThumbnailPath(thumbnailPic);
        Log.d(Config.UI_LOGIC_TAG, "EditAlbumPageActivity.onPicSelectedResult thumbnailPic: " + thumbnailPic);
      }
      adapter.notifyDataSetChanged();
    }
  }

  /**
   * A kept picture stays in its own slot (the element id in its raw data), and new pictures fill
   * the free slots in order, so no upload overwrites a file that another slot still shows. For
   * example, with 5 slots and 3 pics, the 2 slots left free are hidden and web-ignored. A changed
   * image URL is committed directly, while any other path is treated as a local file and uploaded.
   */
  protected void collectPicsData() {
    String projectId = Caches.get(CacheKey.EDITING_PROJECT_ID);
    ArrayList<String> elementIds = new ArrayList<>();
    for (UIElement element : picElements) {
      elementIds.add(element.getElementId());
    }
    // slotPics is indexed like picElements, so index i holds the picture for slot i.
    BasePicItem[] slotPics = new BasePicItem[picElements.size()];
    ArrayList<BasePicItem> newPics = new ArrayList<>();
    for (BasePicItem pic : pics) {
      if (pic.getRawData() != null) {
        // A kept picture goes back to the slot whose element id equals its raw data.
        slotPics[elementIds.indexOf(pic.getRawData())] = pic;
      } else {
        newPics.add(pic);
      }
    }
    BasePicItem item;
    for (int i = 0; i < picElements.size(); i++) {
      if (slotPics[i] == null && !newPics.isEmpty()) {
        // New pictures fill free slots in the order they were added to pics.
        slotPics[i] = newPics.remove(0);
      }
      item = slotPics[i];

      UIElementProxy proxy = new UIElementProxy(picElements.get(i), pageProxy);
      if (item != null) {
        // When the URL is unchanged, the element is left untouched and nothing is committed.
        if (!isImageUrlSame(item.getThumbnailPath(), proxy.getImgUrl())) {
          proxy.setImgUrl(item.getThumbnailPath());
          proxy.setHideStatus(false);
          proxy.setWebIgnore(false);
          if (CommonUtil.isQiniuImage(item.getThumbnailPath())) {
            proxy.commitChange();
          } else {
            PicUploader.uploadElementImage(projectId, proxy, Uri.parse(item.getThumbnailPath()).getPath());
          }
        }
      } else {
        proxy.setWebIgnore(true);
        proxy.setHideStatus(true);
        proxy.commitChange();
      }
    }
  }

  @Override
  protected void onActionButtonClick() {
    super.onActionButtonClick();
    // For example, with 2 pictures the toast is shown and the activity stays open.
    if (pics.size() >= MIN_PIC_SIZE) {
      collectPicsData();
      // The launching intent is returned with EXTRA_NEED_UPDATE set to true.
      setResult(Activity.RESULT_OK, getIntent().putExtra(UIConstant.EXTRA_NEED_UPDATE, true));
      finish();
    } else {
      CommonUtil.toast(R.string.album_should_have_three_pic);
    }
  }

  /**
   * Keeps elements whose hidden and web-ignore flags are both off or both on. An element with only
   * one of the two flags set is dropped and never becomes a slot.
   */
  private ArrayList<UIElement> filterCoverElement(ArrayList<UIElement> originElements) {
    ArrayList<UIElement> elements = new ArrayList<>();
    for (UIElement element : originElements) {
      UIElementProxy proxy = new UIElementProxy(element, pageProxy);
      if ((!proxy.isWebIgnore() && !proxy.isHidden()) ||
          (proxy.isWebIgnore() && proxy.isHidden())) {
        elements.add(element);
      }
    }
    return elements;
  }

  /**
   * Keeps only elements that are neither web-ignored nor hidden.
   */
  private ArrayList<UIElement> filterValidElement(ArrayList<UIElement> originElements) {
    ArrayList<UIElement> elements = new ArrayList<>();
    for (UIElement element : originElements) {
      UIElementProxy proxy = new UIElementProxy(element, pageProxy);
      if (proxy.isWebIgnore() || proxy.isHidden()) {
      } else {
        elements.add(element);
      }
    }
    return elements;
  }

  /**
   * A null new URL counts as different, so a slot whose element has no URL always receives the
   * picture.
   */
  private boolean isImageUrlSame(String oldUrl, String newUrl) {
    return (newUrl != null && newUrl.equals(oldUrl));
  }

  /**
   * Returns the first picture whose thumbnail path equals url, and null for an empty url or when
   * none matches.
   */
  private BasePicItem getPicItemByUrl(String url) {
    if (!TextUtils.isEmpty(url)) {

      for (BasePicItem item : pics) {
        if (TextUtils.equals(url, item.getThumbnailPath())) {
          return item;
        }
      }
    }
    return null;
  }

  //*****************************************Album adapter****************************************
  class AlbumPicAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      // One extra add cell is shown while pictures are fewer than slots; otherwise the count is
      // exactly the slot count. For example, 5 slots with 3 pictures give 4 cells, and with 5
      // pictures give 5.
      return (pics.size() < picElements.size()) ? pics.size() + 1 : picElements.size();
    }

    @Override
    public BasePicItem getItem(int position) {
      BasePicItem item;
      // Positions below pics.size() are pictures, and position pics.size() is the add cell.
      if (position < pics.size()) {
        item = pics.get(position);
      } else {
        if (isAddImagePosition(position)) {
          // The add cell is a fresh placeholder of view type IMG_TYPE_ADD_BUTTON with no path.
          item = new BasePicItem(null, null, BasePicItem.IMG_TYPE_ADD_BUTTON);
        } else {
          item = pics.get(position);
        }
      }
      return item;
    }

    public boolean isAddImagePosition(int position) {
      return pics.size() == position;
    }

    @Override
    public long getItemId(int position) {
      // The position doubles as the row id.
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // A recycled convertView keeps its PicItemHolder in the view tag, so the child views are
      // looked up once per view.
      if (convertView == null) {
        convertView = View.inflate(parent.getContext(), R.layout.album_item_layout, null);
        convertView.setTag(new PicItemHolder(convertView));
      }
      bindView(convertView, position);
      return convertView;
    }

    private void bindView(View view, int position) {
      BasePicItem pic = getItem(position);
      PicItemHolder holder = (PicItemHolder) view.getTag();
      if (pic != null && holder != null) {
        // View type IMG_TYPE_VIEW renders a picture with a delete button. Any other type renders
        // the add cell.
        if (BasePicItem.IMG_TYPE_VIEW == pic.getViewType()) {
          holder.showPic();
          holder.hideAddPic();
          holder.showDeleteButton();

          // The delete button's tag remembers the path bound last. The image is reloaded only when
          // that path changes, and the delete listener reads the same tag to find the picture.
          String picUrl = (String) holder.deleteButton.getTag(R.id.view_bind_data);
          Log.d(Config.UI_LOGIC_TAG, "EditAlbumPageActivity.bindView picUrl: " + picUrl +" thumbnail url: " +pic.getThumbnailPath()+" position: "+position);
          if (!TextUtils.equals(picUrl, pic.getThumbnailPath())) {

            holder.deleteButton.setTag(R.id.view_bind_data, pic.getThumbnailPath());
            holder.deleteButton.setOnClickListener(deleteButtonClickListener);
            CommonUtil.loadButtonBackground(
                pic.getThumbnailPath(),
                holder.pic,
                R.drawable.wenjuan
            );
          }
        } else {
          holder.hidePic();
          holder.showAddPic();
          holder.hideDeleteButton();
        }
      }
    }

    /**
     * Caches a cell's three image views. Every show and hide method checks for null, so a layout
     * without one of these views still binds.
     */
    class PicItemHolder {
      ImageView pic;
      ImageView addPic;
      ImageView deleteButton;

      public PicItemHolder(View view) {
        pic = (ImageView) view.findViewById(R.id.albumPic);
        addPic = (ImageView) view.findViewById(R.id.addPic);
        deleteButton = (ImageView) view.findViewById(R.id.deleteButton);
      }

      public void showDeleteButton() {
        if (deleteButton != null) {
          deleteButton.setVisibility(View.VISIBLE);
        }
      }

      public void hideDeleteButton() {
        if (deleteButton != null) {
          deleteButton.setVisibility(View.GONE);
        }
      }

      public void showAddPic() {
        if (addPic != null) {
          addPic.setVisibility(View.VISIBLE);
        }
      }

      public void hideAddPic() {
        if (addPic != null) {
          addPic.setVisibility(View.GONE);
        }
      }

      public void showPic() {
        if (pic != null) {
          pic.setVisibility(View.VISIBLE);
        }
      }

      public void hidePic() {
        if (pic != null) {
          pic.setVisibility(View.GONE);
        }
      }
    }
  }

  /**
   * Removes the picture whose path is stored on the tapped button. Once pics drops below the slot
   * count, the add cell comes back.
   */
  private View.OnClickListener deleteButtonClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View view) {
      String picUrl = (String) view.getTag(R.id.view_bind_data);
      BasePicItem item = getPicItemByUrl(picUrl);
      if (item != null) {
        pics.remove(item);
        adapter.notifyDataSetChanged();
      }
    }
  };
}

/*
 * Lists the picture folders of the host PicSelectActivity, with empty folders removed and the
 * folders holding the most pictures first. setupViews copies the host's map into the folders list,
 * filters and sorts it, and attaches an adapter that reads that list by position. A tap looks the
 * folder up by name in the host map, hands its pictures to the host, and closes the fragment.
 * setupViews casts the activity without checking, so the fragment must be hosted by
 * PicSelectActivity.
 */
package com.aldaza.interactionworks.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.ui.base.BaseFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_pic_folders)
public class PicFoldersFragment extends BaseFragment {

    /**
     * Display order of the folders; ListView positions index into this list.
     */
    private ArrayList<PicSelectActivity.PicFolder> folders = new ArrayList<>();

    /**
     * The host's folder map, keyed by folder name; it is used on click to find the selected
     * folder's pictures.
     */
    HashMap<String, PicSelectActivity.PicFolder> picFolders;

    @ViewById
    ListView folderList;

    @AfterViews
    void setupViews() {
        picFolders = ((PicSelectActivity) getActivity()).getPicFolders();

        folders.clear();
        folders.addAll(picFolders.values());
        sortFolders();

        folderList.setAdapter(new FolderListAdapter());
    }

    @ItemClick(R.id.folderList)
    void onFolderItemClick(int index) {
        // The fragment closes even when nothing was passed to the host.
        if(getActivity() instanceof PicSelectActivity && folders.size() > 0) {
            String folderName = folders.get(index).folderName;
            ((PicSelectActivity) getActivity()).showFolderImages(picFolders.get(folderName).pics);
        }
        finishCurrFragment();
    }

    private void sortFolders() {
        // 倒序遍历，删除元素时不会跳过下一个
        for (int i = folders.size() - 1; i >= 0; i--) {
            PicSelectActivity.PicFolder picFolder = folders.get(i);
            if (picFolder.pics.size() == 0) {
                folders.remove(picFolder);
            }
        }

        // Sorts by picture count, highest first. For counts 12 and 5, compare gives 5 − 12 = −7,
        // so the folder with 12 comes first.
        Collections.sort(folders, new Comparator<PicSelectActivity.PicFolder>() {
            @Override
            public int compare(PicSelectActivity.PicFolder lhs, PicSelectActivity.PicFolder rhs) {
                return rhs.pics.size() - lhs.pics.size();
            }
        });
    }

    class FolderListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return folders.size();
        }

        @Override
        public PicSelectActivity.PicFolder getItem(int position) {
            return folders.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused; the item layout's root must be a TextView because of the cast
            // below.
            if(convertView == null) {
                convertView = View.inflate(parent.getContext(),
                        R.layout.folder_list_item, null);
            }

            PicSelectActivity.PicFolder picFolder = folders.get(position);
            TextView pathTextView = (TextView) convertView;
            // The row text is the folder name followed directly by the localized picture-count
            // string.
            CharSequence folderDesc = picFolder.folderName
                    + CommonUtil.getString(R.string.total_x_pics, picFolder.pics.size());
            pathTextView.setText(folderDesc);

            return convertView;
        }
    }
}

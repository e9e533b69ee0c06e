/*
 * Shows the user's projects from the server in a pull-to-refresh list, two projects per row, with
 * paging driven by pulling from the list's end. loadProjectList runs in the background and updates
 * nextPage, totalPage and hasMorePage; the UI-thread updateListView then refreshes the adapter and
 * puts an EmptyFragment into the child container while there are no rows. Every resume reloads
 * from page 1 and resets the FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED flag to false when it is
 * true. Tapping a project opens MyProjectActivity for a result.
 */
package com.aldaza.interactionworks.ui;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.server.AppError;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.MyProjectListResponseData;
import com.aldaza.interactionworks.server.response.MyProjectListResponseData.MyProject;
import com.aldaza.interactionworks.ui.base.BaseFragment;
import com.aldaza.interactionworks.ui.widget.SquareImageView;
import com.aldaza.interactionworks.ui.widget.pulltorefreshlistview.PullToRefreshBase;
import com.aldaza.interactionworks.ui.widget.pulltorefreshlistview.PullToRefreshBase.Mode;
import com.aldaza.interactionworks.ui.widget.pulltorefreshlistview.PullToRefreshBase.OnRefreshListener;
import com.aldaza.interactionworks.ui.widget.pulltorefreshlistview.PullToRefreshListView;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_list)
public class ListFragment extends BaseFragment {

	@ViewById
	PullToRefreshListView myProjectListView;
	PullToRefreshAdapter adapter;
	BaseFragment emptyFragment;

	private int item_height;
	private int item_width;

	@AfterViews
	void setupViews() {
		// Half the screen width after removing the spacing and both margins; a 1080 px display
		// with 20 spacing and 15 margin gives (1080 - 20 - 30) / 2 = 515.
		item_width = (CommonUtil.getDisplayWidth()
				- CommonUtil
						.getDimen(R.dimen.playgroung_horizontal_spacing) - CommonUtil
				.getDimen(R.dimen.playground_item_margin_left) * 2) / 2;
		// Keeps the default aspect ratio by multiplying before dividing in integers; with a
		// default of 200 wide and 240 high, 515 * 240 / 200 = 618.
		item_height = item_width
				* CommonUtil.getDimen(R.dimen.gridview_default_height)
				/ CommonUtil.getDimen(R.dimen.gridview_default_width);
		myProjectListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull loads the next page only while the last response said more pages exist.
				if (hasMorePage) {
					loadProjectList(false);
				} else {
					CommonUtil.toast(R.string.no_more_data);
					// The spinner must still be stopped, because no load is started on this path.
					refreshComplete();
				}
			}

		});
		// Only a pull from the bottom triggers a refresh, which fits append-style paging.
		myProjectListView.setMode(Mode.PULL_FROM_END);
		ListView actualListView = myProjectListView.getRefreshableView();
		// 非常重要，listView注册Menu事件
		this.registerForContextMenu(actualListView);
		// The adapter is built here, after the fragment is attached, because its constructor reads
		// the activity's layout inflater.
		adapter = new PullToRefreshAdapter();
		actualListView.setAdapter(adapter);
	}

	/**
	 * AndroidAnnotations posts this to the UI thread, so it can be called from any thread.
	 */
	@UiThread
	void refreshComplete() {
		myProjectListView.onRefreshComplete();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts again from page 1, and the list is replaced when the response
		// arrives.
		loadProjectList(true);
		Object obj = Caches.get(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED);
		// A missing or non-Boolean value is ignored; only true is reset to false.
		if(obj instanceof Boolean) {
			boolean refresh = (Boolean) obj;
			if(refresh) {
				Caches.put(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED, false);
			}
		}
	}

	/**
	 * nextPage is the page to request next, and totalPage is the count reported by the last
	 * successful response.
	 */
	private int nextPage = 1;
	private int totalPage = 1;

	/**
	 * AndroidAnnotations runs this off the UI thread; the list is updated through updateListView,
	 * which runs on the UI thread.
	 */
	@Background
	void loadProjectList(final boolean refresh) {
		if (refresh) {
			nextPage = 1;
		}
		ServerApi
				.getMyProjectList(nextPage)
				.execute(
						new Response<MyProjectListResponseData>(
								MyProjectListResponseData.class) {

							@Override
							public void onSucceed(MyProjectListResponseData obj) {
								totalPage = obj.getTotalPage();
								if (refresh) {
									// Clearing only on refresh makes page 1 replace the list,
									// while later pages are appended.
									myProjects.clear();
								}
								myProjects.addAll(obj.getProjects());
								nextPage++;
								// With totalPage 3, loading page 3 moves nextPage to 4, and 4 <= 3
								// turns hasMorePage false.
								hasMorePage = nextPage <= totalPage;
								updateListView();
							}

							@Override
							public void onError(AppError errorCode) {
								// The paging state is left unchanged, so the next pull asks for
								// the same page again.
								myProjectListView.onRefreshComplete();
								super.onError(errorCode);
							}
						});
	}

	@UiThread
	void updateListView() {
		myProjectListView.onRefreshComplete();
		adapter.notifyDataSetChanged();
		checkProjectEmpty();
	}

	private void checkProjectEmpty() {
		// The row count is 0 only when myProjects is empty, since ceil(0 / 2) = 0.
		if (adapter.getCount() == 0) {
			// The empty fragment is built once and reused until the list gets projects.
			if (emptyFragment == null) {
				emptyFragment = EmptyFragment_.builder().build();
			}
			launchSubFragment(R.id.myProjectContainer, emptyFragment);
		} else {
			if (emptyFragment != null) {
				// Pops the child manager's top entry and drops the reference, so a later empty
				// list builds a new one.
				getChildFragmentManager().popBackStack();
				emptyFragment = null;
			}
		}
	}

	private List<MyProject> myProjects = new ArrayList<MyProject>();
	/**
	 * Starts true so that the first pull is allowed to load before any response has arrived.
	 */
	boolean hasMorePage = true;

	@SuppressLint("NewApi")
	class PullToRefreshAdapter extends BaseAdapter {

		private LayoutInflater inflater = getActivity().getLayoutInflater();

		// 每行显示两个项目
		@Override
		public int getCount() {
			// Two projects per row, rounded up: five projects give ceil(2.5) = 3 rows.
			return (int) Math.ceil(myProjects.size() / 2.0F);
		}

		@Override
		public MyProject getItem(int position) {
			// Rows read myProjects directly through the ViewHolder, so this adapter item is never
			// used.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * A row's views are looked up once and kept in a ViewHolder in the row's tag; a recycled
		 * row only reloads its data.
		 */
		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = inflater.inflate(R.layout.playground_list_item, null);
				convertView.findViewById(R.id.header).setVisibility(View.GONE);

				View leftItem = convertView.findViewById(R.id.piLeftItem);
				// Both halves get the computed item size, so every row has the same height.
				leftItem.setLayoutParams(new LinearLayout.LayoutParams(item_width,
						item_height));
				vh.leftItem.container = leftItem;
				vh.leftItem.imageView = (SquareImageView) leftItem
						.findViewById(R.id.myproject_item_image);
				vh.leftItem.shadowImageView = (SquareImageView) leftItem
						.findViewById(R.id.myproject_text_shadow_image);
				vh.leftItem.titleTextView = (TextView) leftItem
						.findViewById(R.id.myproject_item_title);
				vh.leftItem.statusTextView = (TextView) leftItem
						.findViewById(R.id.myproject_item_number);
				vh.leftItem.tipImageView = (ImageView) leftItem
						.findViewById(R.id.myproject_item_tipImageView);

				View rightItem = convertView.findViewById(R.id.piRightItem);
				rightItem.setLayoutParams(new LinearLayout.LayoutParams(item_width,
						item_height));
				vh.rightItem.container = rightItem;
				vh.rightItem.imageView = (SquareImageView) rightItem
						.findViewById(R.id.myproject_item_image);
				vh.rightItem.shadowImageView = (SquareImageView) rightItem
						.findViewById(R.id.myproject_text_shadow_image);
				vh.rightItem.titleTextView = (TextView) rightItem
						.findViewById(R.id.myproject_item_title);
				vh.rightItem.statusTextView = (TextView) rightItem
						.findViewById(R.id.myproject_item_number);
				vh.rightItem.tipImageView = (ImageView) rightItem
						.findViewById(R.id.myproject_item_tipImageView);

				// One listener serves both halves; loadOneData stores each half's project in its
				// container tag.
				OnClickListener l = new OnClickListener() {

					@Override
					public void onClick(View v) {
						MyProject s = (MyProject) v.getTag();
						// Started from the fragment with REQUEST_VIEW_PROJECT, so the result is
						// routed to this fragment.
						startActivityForResult(
								MyProjectActivity_.intent(getActivity()).projectInfo(s)
										.get(), UIConstant.REQUEST_VIEW_PROJECT);
					}
				};
				vh.leftItem.container.setOnClickListener(l);
				vh.rightItem.container.setOnClickListener(l);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.loadData(position);
			return convertView;
		}

		public final class ViewHolder {

			public ListViewItem leftItem = new ListViewItem();
			public ListViewItem rightItem = new ListViewItem();

			public void loadData(int position) {
				// Row 2 covers projects 4 and 5.
				final int left = position * 2;
				MyProject leftProject = getOneItem(left);
				if (leftProject != null) {
					loadOneData(leftItem, leftProject);
					MyProject rightProject = getOneItem(left + 1);
					if (rightProject != null) {
						rightItem.container.setVisibility(View.VISIBLE);
						loadOneData(rightItem, rightProject);
					} else {
						// With an odd count the last row hides its right half; a recycled row
						// shows it again in the branch above.
						rightItem.container.setVisibility(View.GONE);
					}
				}
			}

			private MyProject getOneItem(int index) {
				// Returns null past the end instead of throwing, which is how a missing right half
				// is detected.
				return index < myProjects.size() ? myProjects.get(index) : null;
			}

			private void loadOneData(ListViewItem item, MyProject s) {
				item.container.setTag(s);
				// A null or empty thumbnail shows the default cover; any other value is loaded
				// through CommonUtil.loadLinksPic with R.drawable.pic as its third argument.
				if (s.getThumbnail() == null || s.getThumbnail().equals("")) {
					item.imageView.setImageResource(R.drawable.default_cover);
				} else {
					CommonUtil.loadLinksPic(s.getThumbnail(), item.imageView,
							R.drawable.pic);
				}
				item.shadowImageView.setImageDrawable(CommonUtil
						.getDrawable(R.drawable.text_shadow));
				item.titleTextView.setText(s.getTitle());
				// 状态为1表示已发布
				if (ModelTags.PROJECT_STATUS_ACTIVATED == s.getStatus()) {
					// Both branches set the icon, padding (in pixels) and text, so a recycled row
					// keeps nothing from the project it showed before.
					item.tipImageView.setVisibility(View.VISIBLE);
					item.tipImageView.setImageResource(R.drawable.date);
					item.statusTextView.setPadding(2, 0, 0, 0);
					item.statusTextView.setText(String.valueOf(s.getOpenCount()));
				} else {
					item.tipImageView.setVisibility(View.GONE);
					item.statusTextView.setPadding(12, 0, 0, 0);
					item.statusTextView.setText(CommonUtil.getString(R.string.not_publish));
				}
			}

		}

		/**
		 * Holds the view references for one half of a row.
		 */
		public final class ListViewItem {
			public View container;
			public SquareImageView imageView;
			public SquareImageView shadowImageView;
			public TextView statusTextView;
			public TextView titleTextView;
			public ImageView tipImageView;
		}

	}

}

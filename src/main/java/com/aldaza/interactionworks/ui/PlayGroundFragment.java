/*
 * Shows the Playground: a pull-to-refresh list whose header holds an auto-scrolling carousel and
 * five category tabs, and whose rows show project cards two per row in a hot section and a latest
 * section. A tab click or a pull from the top reloads page 0 of the selected category, and a pull
 * from the bottom fetches the next latest page. Each answer is built into tmpAll and then handed
 * through the handler, which copies it into all, the only list the adapter reads. Touches on the
 * list also slide the activity's toolbar with the finger and snap it when the finger lifts.
 */
package com.aldaza.interactionworks.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.server.AppError;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.CarouselModel;
import com.aldaza.interactionworks.server.response.CarouselResponseData;
import com.aldaza.interactionworks.server.response.PlaygroundModel;
import com.aldaza.interactionworks.server.response.PlaygroundResponseData;
import com.aldaza.interactionworks.ui.adapter.ImagePagerAdapter;
import com.aldaza.interactionworks.ui.base.BaseFragment;
import com.aldaza.interactionworks.ui.widget.SquareImageView;
import com.aldaza.interactionworks.ui.widget.autoscrollview.AutoScrollViewPager;
import com.aldaza.interactionworks.ui.widget.pageindicator.CirclePageIndicator;
import com.aldaza.interactionworks.ui.widget.pulltorefreshlistview.PullToRefreshBase;
import com.aldaza.interactionworks.ui.widget.pulltorefreshlistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.fragment_playground)
public class PlayGroundFragment extends BaseFragment implements View.OnClickListener{
    
    /**
     * Injected by AndroidAnnotations from the layout before setupViews runs; its inner ListView
     * carries the header and the card rows.
     */
    @ViewById
    PullToRefreshListView pullRefreshListView;

	private PullToRefreshAdapter adapter;

	private ArrayList<CarouselModel> carouselList;

	private AutoScrollViewPager carouselViewPager;

	private View headerView;

	private ImagePagerAdapter imageAdapter;

	private CirclePageIndicator carouselViewPagerIndicator;

	private RadioButton tabAllButton;
	private RadioButton tabRegisterButton;
	private RadioButton tabVoteButton;
	private RadioButton tabRecruitButton;
	private RadioButton tabPosterButton;

	/**
	 * Section titles per tab, indexed by titleIndex: column 0 names the hot section, column 1 the
	 * latest section.
	 */
	private static String[][] titles=new String[][]{
			{"热门推荐","全部项目"},
			{"热门报名","最新报名"},
			{"热门投票","最新投票"},
			{"热门招聘","最新招聘"},
			{"热门海报","最新海报"}
	};
	/**
	 * Category sent to the server for each tab, in the same order as the rows of titles, so one
	 * titleIndex selects both.
	 */
	private static String[] funcIds=new String[]{
		"all",
		ModelTags.SceneType.registration.getFuncId(),
		ModelTags.SceneType.vote.getFuncId(),
		ModelTags.SceneType.recruit.getFuncId(),
		ModelTags.SceneType.poster.getFuncId()
	};
	/**
	 * Selected tab, 0 to 4; set by onClick and read both when a request is made and when its
	 * answer arrives.
	 */
	private int titleIndex=0;
	
	public PlayGroundFragment(){};
	
	@AfterViews
	void setupViews(){
		// Both lists must exist before the first request below, since its answer and the adapter
		// read them.
		all=new ArrayList<Pair<String,List<PlaygroundModel>>>();
		tmpAll=new ArrayList<Pair<String,List<PlaygroundModel>>>();
		
		// The toolbar belongs to the hosting activity, not this fragment; the touch listener and
		// onStop move it.
		mMainToolbar=(RelativeLayout)getActivity().findViewById(R.id.toolBar);
		
		setHeaderView();
		
		// Half of the width left after the spacing between the two cards and the left margin
		// counted twice; e.g. a 1080 px screen with spacing 20 and margin 30 gives (1080-20-60)/2
		// = 500.
		item_width = (CommonUtil.getDisplayWidth()-CommonUtil.getDimen(R.dimen.playgroung_horizontal_spacing)-CommonUtil.getDimen(R.dimen.playground_item_margin_left)*2)/2;
		// Keeps the default grid item's height-to-width ratio, multiplying before the integer
		// division; e.g. width 500 with a 300/400 default gives 375.
		item_height = item_width*CommonUtil.getDimen(R.dimen.gridview_default_height)/CommonUtil.getDimen(R.dimen.gridview_default_width);
		
		pullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull from the top restarts at page 0 and replaces both sections.
				if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START){
					getAllData(true);
				}else if(refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END){
					// A pull from the bottom asks for the next latest page only while the last
					// answer was a full page.
					if(hasMorePage){
						getAllData(false);
					}else{
						CommonUtil.toast(R.string.no_more_data);
						// Nothing is loaded here, so this message is what hides the refresh
						// indicator.
						handler.sendEmptyMessage(refresh_complete);
					}
				}
			}
		});
		// BOTH enables the top and bottom pulls handled above.
		pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		
		final ListView actualListView = pullRefreshListView.getRefreshableView();
		actualListView.setOnTouchListener(new View.OnTouchListener() {   
		    @Override  
		    public boolean onTouch(View v, MotionEvent event) {  
		          
		        final float y = event.getY();  
		        final float toolbarTranslationY = mMainToolbar.getTranslationY();  
		  
		        switch (event.getAction()) {  
		            case MotionEvent.ACTION_DOWN:  
		                mStartY = y;  
		                mLastY = mStartY;  
		                // A new gesture starts with no move of its own yet.
		                mLastDeltaY = 0;
		                break;  
		            case MotionEvent.ACTION_MOVE:  
		                // Move since the previous event, positive when the finger goes down;
		                // adding it to the current translation makes the toolbar follow the
		                // finger.
		                final float deltaY = y - mLastY;  
		                final float newTransY = toolbarTranslationY + deltaY;  
		                // The translation stays between 0 (fully shown) and minus the toolbar
		                // height (fully hidden); a move that would leave that range is skipped,
		                // while mLastY still advances.
		                if(newTransY <= 0 && newTransY >= -mMainToolbar.getHeight()) {  
		                    mMainToolbar.setTranslationY(newTransY);  
		                }  
		                mLastY = y;  
		                mLastDeltaY = deltaY;  
		                break;  
		            case MotionEvent.ACTION_CANCEL:  
		            case MotionEvent.ACTION_UP:  
		            	Log.d("mLastDeltaY="+mLastDeltaY);
		                ObjectAnimator anim = null ;  
		                // Only the last move counts: moving up with the first row already scrolled
		                // off hides the toolbar; anything else, including a plain tap with delta
		                // 0, brings it back fully.
		                if(mLastDeltaY < 0 && actualListView.getFirstVisiblePosition() > 0) {
		                	Log.d("listView.first="+actualListView.getFirstVisiblePosition());
		                    anim = ObjectAnimator.ofFloat(mMainToolbar, "translationY", mMainToolbar.getTranslationY(), -mMainToolbar.getHeight());  
		                } else {  
		                    anim = ObjectAnimator.ofFloat(mMainToolbar, "translationY", mMainToolbar.getTranslationY(), 0);  
		                }  
		                anim.setDuration(100);  
		                anim.start();  
		                anim.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.linear));  
		                break;  
		                default: break;  
		        }  
		        // Returning false leaves the event to the ListView, so scrolling and clicks still
		        // work.
		        return false;  
		    }  
		});  
		
		registerForContextMenu(actualListView);
		
		// First load of the default tab; the adapter is created right after and reads all, which
		// stays empty until the handler fills it.
		getAllData(true);
		
		adapter = new PullToRefreshAdapter();
		actualListView.setAdapter(adapter);
				
		// Pauses image loading while the list is scrolled and while it flings.
		actualListView.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	@Override
	public void onStop() {
		super.onStop();
		ListView actualListView=pullRefreshListView.getRefreshableView();
		// Brings the toolbar back to fully shown so it is not left hidden when the fragment stops.
		ObjectAnimator anim = ObjectAnimator.ofFloat(mMainToolbar, "translationY", mMainToolbar.getTranslationY(), 0);  
		anim.setDuration(100);  
		anim.start();  
		anim.setInterpolator(AnimationUtils.loadInterpolator(getActivity(), android.R.interpolator.linear));  
	}

	private void setHeaderView() {
		 final ListView actualListView = pullRefreshListView.getRefreshableView();
		headerView = getActivity().getLayoutInflater().inflate(R.layout.playground_header, null);
		// setHeaderView runs before setAdapter in setupViews; older platform versions accept
		// header views only before an adapter is set. The header does not shift the positions
		// passed to the adapter.
		actualListView.addHeaderView(headerView);
		//轮播图
		carouselViewPager=(AutoScrollViewPager)headerView.findViewById(R.id.carouselViewPager);
		carouselViewPagerIndicator=(CirclePageIndicator)headerView.findViewById(R.id.carouselViewPagerIndicator);
		tabAllButton=(RadioButton)headerView.findViewById(R.id.tabAllButton);
		tabAllButton.setOnClickListener(this);
		tabRegisterButton=(RadioButton)headerView.findViewById(R.id.tabRegisterButton);
		tabRegisterButton.setOnClickListener(this);
		tabVoteButton=(RadioButton)headerView.findViewById(R.id.tabVoteButton);
		tabVoteButton.setOnClickListener(this);
		tabRecruitButton=(RadioButton)headerView.findViewById(R.id.tabRecruitButton);
		tabRecruitButton.setOnClickListener(this);
		tabPosterButton=(RadioButton)headerView.findViewById(R.id.tabPosterButton);
		tabPosterButton.setOnClickListener(this);
		carouselList=new ArrayList<CarouselModel>();
		// Fetched once per header setup; when the answer or its list is null the pager is left
		// without an adapter.
		ServerApi.getCarouselList().execute(new Response<CarouselResponseData>(CarouselResponseData.class) {

			@Override
			public void onSucceed(CarouselResponseData obj) {
				if(obj!=null&&obj.getCarouselList()!=null){
					carouselList.addAll(obj.getCarouselList());
					imageAdapter=new ImagePagerAdapter(getActivity(),carouselList);
					carouselViewPager.setAdapter(imageAdapter);
				
					carouselViewPagerIndicator.setViewPager(carouselViewPager);
					// Pages advance every 5000 ms.
					carouselViewPager.setInterval(5000);
		            carouselViewPager.startAutoScroll();
				}
			}
        });
	}
	
	@Override
	public void onClick(View v) {//模版id对应
		// The tab's tag is parsed as a 1-based number, so a tag of 3 selects index 2 in titles and
		// funcIds; the new tab is then reloaded from page 0.
		titleIndex=Integer.valueOf(v.getTag().toString())-1;
		getAllData(true);
	}
	
	/**
	 * Next page to request. It is static, so every instance of this fragment shares it; each
	 * header load resets it to 0.
	 */
	private static int currentPage=0;
	private final int pageSize=10;
	/**
	 * Handler message codes: 1 shows new data and ends the refresh, 2 only ends it.
	 */
	private final int refresh_complete_update_data=1;
	private final int refresh_complete=2;
	
	private void getAllData(final boolean isHeader){
		if(isHeader){
			currentPage=0;
		}
		// Captures the tab this request is for, so onSucceed can compare it with the tab selected
		// when the answer arrives.
		final int requestIndex=titleIndex;
		ServerApi.getPlaygroundList(funcIds[titleIndex], currentPage, pageSize).execute(new Response<PlaygroundResponseData>(PlaygroundResponseData.class) {

			@Override
			public void onSucceed(PlaygroundResponseData obj) {
				// An answer for a tab that is no longer selected is dropped.
				if(requestIndex!=titleIndex){
					return;
				}
				// A header load replaces both sections. An append only grows the latest section at
				// index 1, so without an earlier header load (it failed) the page loads as one.
				if(isHeader||tmpAll.isEmpty()){
					tmpAll.clear();
					Log.d("add");
					tmpAll.add(new Pair<String,List<PlaygroundModel>>(titles[titleIndex][0],obj.getHotList()));
					tmpAll.add(new Pair<String,List<PlaygroundModel>>(titles[titleIndex][1],obj.getLatestList()));
				}else{
					Log.d("append");
					// The latest list is extended in place. all still refers to this same list
					// object from the last copy, so it holds the new items at once, and the
					// handler's notify redraws them.
					List<PlaygroundModel> list=tmpAll.get(1).second;
					list.addAll(obj.getLatestList());
					tmpAll.set(1,new Pair<String,List<PlaygroundModel>>(titles[titleIndex][1],list));
				}
            	// Counted only on success, so a failed page is asked for again on the next pull.
            	currentPage++;
				// A latest page shorter than pageSize (10) is taken as the last one; the hot
				// list plays no part in this.
				if(obj.getLatestList().size()<pageSize){
					hasMorePage=false;
				}else{
					hasMorePage=true;
				}
            	// Copying into all and notifying the adapter happen in the handler, not here.
            	handler.sendEmptyMessage(refresh_complete_update_data);
			}
			@Override
			public void onError(AppError errorCode) {
				super.onError(errorCode);
				// On failure the loaded rows stay as they were and only the refresh indicator is
				// hidden.
				handler.sendEmptyMessage(refresh_complete);
			}
        });
	}
	
	/**
	 * Becomes false after a short latest page; a pull from the bottom then only shows a toast.
	 */
	private boolean hasMorePage=true;
	
	/**
	 * tmpAll is built by the request callbacks, and all is the copy the adapter reads, replaced
	 * only in the handler. Once loaded, each holds the hot pair at index 0 and the latest pair at
	 * index 1.
	 */
	private List<Pair<String,List<PlaygroundModel>>> tmpAll;
	private List<Pair<String,List<PlaygroundModel>>> all;
	
	private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                
                // The list is gone when an answer arrives after the user left the Playground.
                if (pullRefreshListView == null) {
                    return;
                }
                switch (msg.what) {
				case refresh_complete_update_data:
					//更新数据集合
					all.clear();
					all.addAll(tmpAll);
					adapter.notifyDataSetChanged();
					pullRefreshListView.onRefreshComplete();
					break;
				case  refresh_complete:
					pullRefreshListView.onRefreshComplete();
					break;
				default:
					break;
				}
        }
	};

	/**
	 * Size of one card in pixels, computed in setupViews; every left and right cell uses it, and
	 * it sets the row height.
	 */
	private int item_width;
	private int item_height;

    /**
     * Lists each section of all as rows of two cards. A row's position is global across sections,
     * and the first row of a section also shows the section title.
     */
    @SuppressLint("NewApi")
	class PullToRefreshAdapter extends BaseAdapter implements SectionIndexer{
		
		private LayoutInflater inflater;
		
		public PullToRefreshAdapter(){
			inflater = getActivity().getLayoutInflater();//得到main的布局
		}
		
		private double sectionRowCount(List<PlaygroundModel> second){
			// Rows needed for a section at two cards per row, rounded up: 5 cards give 3 rows, 0
			// cards give 0.
			return Math.ceil(1F*second.size()/2);
		}
		
		private AsyncTask<Integer, Void, Pair<Boolean, List<PlaygroundModel>>> backgroundTask;
		
		@Override
		public int getCount() {
			// Sum of the rows of every section; the += narrows each double to int.
			int res=0;
			for(int i=0;i<all.size();i++){
				//二次普通布局一次
				res+=sectionRowCount(all.get(i).second);
			}
			return res;
		}
		
		public PlaygroundModel getOneItem(int position,int section){
			//计算position对应的数据
			int preCount=0;
			for(int i=0;i<section;i++){
				// Skips two slots per row of each earlier section. E.g. with 5 hot cards (3 rows),
				// row 4 is the second latest row: the caller passes 8, preCount is 6, so index 2
				// of the latest list is returned.
				preCount+=(int)sectionRowCount(all.get(i).second)*2;
			}
			int positionInTheSection=position-preCount;
			
			PlaygroundModel result=null;
			List<PlaygroundModel> oneSectionList=all.get(section).second;
			for(int i=0;i<oneSectionList.size();i++){
				// An index outside the section's list, including any index into an empty list,
				// gives null.
				if(positionInTheSection>=0&&positionInTheSection<oneSectionList.size()){
					result=oneSectionList.get(positionInTheSection);
					break;
				}
			}

			return result;
		}

		@Override
		public PlaygroundModel getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
	      // A row is one card tall plus the bottom margin, and taller by the section title height
	      // when it shows the title; its width is the full display width.
	      int baseItemHeight=item_height+CommonUtil.getDimen(R.dimen.playground_item_margin_bottom);
	      if (displaySectionHeader) {
	        view.findViewById(R.id.header).setVisibility(View.VISIBLE);
	        TextView lSectionTitle = (TextView) view.findViewById(R.id.header);
	        lSectionTitle.setText(getSections()[getSectionForPosition(position)]);
	        baseItemHeight+=CommonUtil.getDimen(R.dimen.playground_section_height);
	        view.setLayoutParams(new AbsListView.LayoutParams(CommonUtil.getDisplayWidth(),baseItemHeight));
	      } else {
	        view.findViewById(R.id.header).setVisibility(View.GONE);
	        view.setLayoutParams(new AbsListView.LayoutParams(CommonUtil.getDisplayWidth(),baseItemHeight));
	      }
		}

		@Override
		public final View getView(int position, View convertView, ViewGroup parent) {
			View res=getRowView(position, convertView, parent);
			int section=getSectionForPosition(position);
			// Only the first row of each section shows the title.
			bindSectionHeader(res, position, (getPositionForSection(section)==position));
			return res;
		}
		public View getRowView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when there is no recycled view; the holder keeps its
			// cells, so a reused row is just refilled by loadData.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.playground_list_item, null);
				
				//init left
				View leftView = convertView.findViewById(R.id.piLeftItem);
				leftView.setLayoutParams(new LinearLayout.LayoutParams(item_width, item_height));
				viewHolder.leftItem.container=leftView;
				viewHolder.leftItem.imageView = (SquareImageView) leftView.findViewById(R.id.myproject_item_image);
				viewHolder.leftItem.shadowImageView = (SquareImageView) leftView.findViewById(R.id.myproject_text_shadow_image);
				viewHolder.leftItem.titleTextView = (TextView) leftView.findViewById(R.id.myproject_item_title);
				viewHolder.leftItem.statusTextView = (TextView) leftView.findViewById(R.id.myproject_item_number);
				viewHolder.leftItem.tipImageView = (ImageView) leftView.findViewById(R.id.myproject_item_tipImageView);

				//init right
				View rightView = convertView.findViewById(R.id.piRightItem);
				rightView.setLayoutParams(new LinearLayout.LayoutParams(item_width, item_height));
				viewHolder.rightItem.container=rightView;
				viewHolder.rightItem.imageView = (SquareImageView) rightView.findViewById(R.id.myproject_item_image);
				viewHolder.rightItem.shadowImageView = (SquareImageView) rightView.findViewById(R.id.myproject_text_shadow_image);
				viewHolder.rightItem.titleTextView = (TextView) rightView.findViewById(R.id.myproject_item_title);
				viewHolder.rightItem.statusTextView = (TextView) rightView.findViewById(R.id.myproject_item_number);
				viewHolder.rightItem.tipImageView = (ImageView) rightView.findViewById(R.id.myproject_item_tipImageView);
				
				// One listener serves both cells: loadOneData stores the card's model as the
				// container's tag, and a click opens that model's preview URL.
				View.OnClickListener clickListener=new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						PlaygroundModel model=(PlaygroundModel)v.getTag();
						PlaygroundPreviewActivity_.intent(getActivity()).previewUrl(model.getPreviewUrl()).start();
					}
				};
				viewHolder.leftItem.container.setOnClickListener(clickListener);
				viewHolder.rightItem.container.setOnClickListener(clickListener);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Cards in section 0, the hot section, also show their open count.
			viewHolder.loadData(position,(getSectionForPosition(position))==0);//更新position份数据
			return convertView;
		}

		@Override
		public int getPositionForSection(int section) {//返回该段第一行的位置
			// Out-of-range sections are clamped to the first or last one; with no sections the
			// method falls through to 0.
			if(section<0){
				section=0;
			}
			if(section>=all.size()){
				section=all.size()-1;
			}
			int c=0;
			for(int i=0;i<all.size();i++){
				if(section==i){
					return c;
				}
				// Each section starts after the rows of the ones before it: with 3 hot rows the
				// latest section starts at row 3.
				c+=(int)sectionRowCount(all.get(i).second);//内部两个一行
			}
			return 0;
		}
		@Override
		public int getSectionForPosition(int position) {
			int c=0;
			for(int i=0;i<all.size();i++){
				// Position 3 with 3 hot rows fails for section 0 (3 < 3 is false), so section 1
				// covers positions from 3 on.
				if(position>=c&&position<c+sectionRowCount(all.get(i).second)){
					return i;
				}
				c+=(int)sectionRowCount(all.get(i).second);
			}
			// Positions past the last section give -1.
			return -1;
		}
		private String getLastSection(){
			return all.get(all.size()-1).first;
		}
		
		@Override
		public String[] getSections() {
			String[] res=new String[all.size()];
			for(int i=0;i<all.size();i++){
				res[i]=all.get(i).first;
			}
			return res;
		}
		
		public final class ViewHolder {
			public ViewHolder(){};
			
			public ListViewItem leftItem=new ListViewItem();
			public ListViewItem rightItem=new ListViewItem();
			
			/**
			 * 加载第position行
			 */
			public void loadData(int position,boolean isHot) {
				int section=getSectionForPosition(position);
				
				// The row index times two is the left card's slot; getOneItem turns it into an
				// index inside the section.
				int leftPosition=(position)*2;
				PlaygroundModel leftModel = getOneItem(leftPosition,section);
				if (leftModel != null) {
					loadOneData(leftItem, leftModel, isHot);
					PlaygroundModel rightModel = getOneItem(leftPosition+1,section);
					if(rightModel!=null){
						rightItem.container.setVisibility(View.VISIBLE);
						loadOneData(rightItem, rightModel, isHot);
					}else{
						// The last row of a section with an odd card count has no right card, so
						// its cell is hidden; a later bind with a right card shows it again.
						rightItem.container.setVisibility(View.GONE);
					}
				}
			}

			private void loadOneData(ListViewItem item, PlaygroundModel model,boolean isHot) {
				item.container.setTag(model);
				// A null or empty thumbnail shows the default cover instead of loading a picture.
				if (model.getThumbnail()!=null&&!model.getThumbnail().equals("")) {
					CommonUtil.loadLinksPic(model.getThumbnail(), item.imageView, R.drawable.pic);
				} else {
					item.imageView.setImageResource(R.drawable.default_cover);
				}
				item.shadowImageView.setImageDrawable(CommonUtil.getDrawable(R.drawable.text_shadow));
				item.titleTextView.setText(model.getTitle());
				
				// Reused views have their count and tip icon set on every bind, and both are
				// hidden again for latest cards.
				if(isHot){
					item.tipImageView.setVisibility(View.VISIBLE);
					item.statusTextView.setVisibility(View.VISIBLE);
					item.statusTextView.setText(String.valueOf(model.getOpen_count()));
				}else{
					item.tipImageView.setVisibility(View.GONE);
					item.statusTextView.setVisibility(View.GONE);
				}
			}
		}
		public final class ListViewItem {
			public View container;
			public SquareImageView imageView;
			public SquareImageView shadowImageView;
			public TextView statusTextView;
			public TextView titleTextView;
			public ImageView tipImageView;
		}
	}
	
	
	
	/**
	 * Touch state for the toolbar slide: mLastY is the previous event's y, and mLastDeltaY is its
	 * last move, which decides the snap when the finger lifts.
	 */
	private float mStartY = 0f;
    private float mLastY = 0f;
    private float mLastDeltaY = 0f;
    private RelativeLayout mMainToolbar;

}

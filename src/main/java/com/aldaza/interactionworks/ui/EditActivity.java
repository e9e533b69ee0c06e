/*
 * Loads or creates a project on the server and shows its pages as fragments in a ViewPager, with
 * an optional strip of page thumbnails for choosing, deleting and reordering pages. Which server
 * call runs depends on which extra is set: templateId, then projectId, then funcId. Each success
 * goes through setupPager, which stores the shared project, builds the pager, adds layout
 * listeners and registers the activity for its own keyboard events. Deletions and reorders change
 * the shared page list first and are then sent to the server. A root layout jump of more than 200
 * px counts as the keyboard opening or closing and switches between the page edit bar and the text
 * style bar.
 */
package com.aldaza.interactionworks.ui;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.twelvemonkeys.io.FileUtil;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CacheKey;
import com.aldaza.interactionworks.common.Caches;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.model.ModelCreator;
import com.aldaza.interactionworks.model.ModelTags;
import com.aldaza.interactionworks.model.ModelUtil;
import com.aldaza.interactionworks.model.data.Project;
import com.aldaza.interactionworks.model.data.UIAttrs;
import com.aldaza.interactionworks.model.data.UIPage;
import com.aldaza.interactionworks.server.AppError;
import com.aldaza.interactionworks.server.Response;
import com.aldaza.interactionworks.server.ServerApi;
import com.aldaza.interactionworks.server.response.NewProjectResponseData;
import com.aldaza.interactionworks.server.response.ResponseData;
import com.aldaza.interactionworks.ui.adapter.ModelFragmentAdapter;
import com.aldaza.interactionworks.ui.adapter.NavigatorAdapter;
import com.aldaza.interactionworks.ui.base.BaseActivity;
import com.aldaza.interactionworks.ui.base.IKeyboardMonitor;
import com.aldaza.interactionworks.ui.base.OnKeyboardVisibleListener;
import com.aldaza.interactionworks.ui.base.OnNavigatorItemClickListener;
import com.aldaza.interactionworks.ui.base.OnNavigatorPageDeleteListener;
import com.aldaza.interactionworks.ui.base.OnNavigatorPageSwapListener;
import com.aldaza.interactionworks.ui.base.OnPageThumbnailUpdateListener;
import com.aldaza.interactionworks.ui.widget.HeaderPromptView;
import com.aldaza.interactionworks.ui.widget.ModelViewPager;
import com.aldaza.interactionworks.ui.widget.dragdropview.SpacesItemDecoration;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Keeps its own keyboard listener list for IKeyboardMonitor and is also a member of that list, so
 * keyboard changes seen by the root layout listener reach onKeyboardVisible.
 */
@EActivity
public class EditActivity extends BaseActivity implements ViewPager.OnPageChangeListener, IKeyboardMonitor, OnKeyboardVisibleListener {

    public static final String EDIT_DEBUG_TAG = "editPage";

    @ViewById
    ViewGroup container;
    @ViewById
    ViewGroup navigatorBar;
    @ViewById
    ImageButton inputTab;
    @ViewById
    ImageButton styleTab;
    @ViewById
    ImageButton hideTab;
    @ViewById
    RecyclerView navigatorContainer;
    public static final boolean LOCAL_DEBUG = false;

    /**
     * Tab types passed to showEditWindow; the values only need to differ.
     */
    private static final int KEY_BOARD = 1000;
    private static final int STYLE_BOARD = 2000;
    /**
     * Set by onKeyboardVisible; showEditWindow reads it so it does not ask for the keyboard when
     * it is already up.
     */
    private boolean isKeyBoardShow;
    @ViewById
    ModelViewPager modelPagerView;
    @ViewById
    View pagerMaskView;
    @ViewById
    ImageButton addPage;
    @ViewById
    ImageButton pageNavigator;
    @ViewById
    ImageButton pageSetting;
    @ViewById
    ViewGroup pageEditBar;
    @ViewById
    ViewGroup modelPageContainer;
    @ViewById
    HeaderPromptView headerPrompt;
    @ViewById
    ViewGroup textStyleEditBar;
    @ViewById
    ViewGroup activityContainer;
    @ViewById(R.id.actionButton)
    Button previewButton;

    @ViewById
    View wizardView;

    @Extra
    String templateId;
    @Extra
    String title;
    @Extra
    String projectId;

    @Extra
    String funcId;
    /**
     * Set before a reload that follows adding a page; setupModelPageViews reads it once and clears
     * it, so only that next pager setup selects the last page.
     */
    private boolean isMoveToEndPage;

    TextStyleEditWindow styleEditWindow;

    /**
     * Static, so it is resolved once for the class; pageNavigator uses it to work out how far the
     * pager shrinks.
     */
    public static final int NAVIGATOR_BAR_HEIGHT = CommonUtil.getDimen(R.dimen.edit_navigator_bar_height);

    private boolean showNavigator;
    /**
     * 1 while the navigator is hidden, otherwise the fraction of the pager height left after the
     * navigator bar.
     */
    private float scaleFactorWhenNavigatorShow;

    Project project;

    ModelFragmentAdapter modelPageAdapter;
    NavigatorAdapter navigatorAdapter;


    /**
     * registerKeyboardVisibleListener skips duplicates, so calling it on every setupPager keeps
     * one entry per listener.
     */
    private ArrayList<OnKeyboardVisibleListener> keyboardListeners = new ArrayList<>();

    /**
     * Height of the last large root layout jump; nonzero means the edit window counts as open.
     * hideEditWindow resets it to 0 only 200 ms later.
     */
    private int editWindowHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        // Hidden by hideLoadingDialog, either at once for a project with no pages or on the second
        // pager layout change.
        CommonUtil.showLoadingDialog(this);

        // If none of the three extras is set, nothing is loaded and the loading dialog stays up.
        if (!TextUtils.isEmpty(templateId)) {
            createNewProject(templateId, title);
        } else if (!TextUtils.isEmpty(projectId)) {
            loadProject(projectId);
        } else if (!TextUtils.isEmpty(funcId)) {
            createNewEmptyProject(funcId, title);
        }

    }

    /**
     * 更新页面
     */
    @OnActivityResult(UIConstant.REQUEST_UPDATE_EDIT_PAGE)
    void updatePage(int resultCode, @OnActivityResult.Extra(UIConstant.EXTRA_NEED_UPDATE) boolean updateCurrPage) {
        Log.d(EDIT_DEBUG_TAG, "updatePage " +  updateCurrPage + " result " + resultCode);

        // The current fragment can be null before the pager has pages; that case and a cancelled
        // or no-update result return without work.
        ModelFragment modelFragment = (ModelFragment) modelPageAdapter.getCurrFragment();
        if (Activity.RESULT_OK != resultCode || !updateCurrPage || modelFragment == null) {
            return;
        }

        // Captured before the asynchronous update so the thumbnail refresh targets the page that
        // was edited even if the pager moves meanwhile.
        final int position = modelPagerView.getCurrentItem();

        modelFragment.updateContentView(new OnPageThumbnailUpdateListener() {
            @Override
            public void onPageUpdated() {
                if (navigatorAdapter != null) {
                    Log.d(EDIT_DEBUG_TAG,"EditActivity.onPageUpdated position: " + position);
                    navigatorAdapter.notifyItemChanged(position);
                }
            }
        });

    }

    @OnActivityResult(UIConstant.REQUEST_PREVIEW_PROJECT)
    void finishCurrent(int resultCode) {
        // Only a cached Boolean true closes the editor with RESULT_OK; a missing or other value
        // leaves it open whatever resultCode is.
        Object shouldFinish = Caches.get(CacheKey.FINISH_ACTIVITY_AFTER_PROJECT_PUBLISHED);
        if (shouldFinish instanceof Boolean && (Boolean)shouldFinish) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }

    @OnActivityResult(UIConstant.REQUEST_NEW_PAGE)
    void onAddNewPageResult(@OnActivityResult.Extra(UIConstant.EXTRA_RELOAD_PROJECT) boolean reloadProject) {
        if (!reloadProject) {
            return;
        }

        // Makes the pager select the last page after the reload.
        isMoveToEndPage = true;

        CommonUtil.showLoadingDialog(this);
        
        // Uses the projectId field, which setupPager fills for projects created here, so a reload
        // works for new projects too.
        loadProject(projectId);
    }

    private void createNewProject(String templateId, String title) {
        ServerApi.createTemplateProject(templateId, title)
                .execute(new Response<NewProjectResponseData>(NewProjectResponseData.class) {
                    @Override
                    public void onSucceed(NewProjectResponseData obj) {
                        setupPager(obj.getProject());
                    }

                    @Override
                    public void onError(AppError errorCode) {
                        super.onError(errorCode);
                        Log.d(errorCode);
                    }
                });
    }
    
    private void createNewEmptyProject(String funcId, String title) {

        ServerApi.createEmptyProject(funcId, title)
                .execute(new Response<NewProjectResponseData>(NewProjectResponseData.class) {
                    @Override
                    public void onSucceed(NewProjectResponseData obj) {
                        setupPager(obj.getProject());
                        // A new empty project goes straight to the add-page screen. Its result
                        // reloads the project with the added page selected.
                        AddNewPageActivity_.intent(EditActivity.this).project(project).startForResult(UIConstant.REQUEST_NEW_PAGE);
                    }
                });
    }

    private void loadProject(String projectId) {
        ServerApi.loadProject(projectId)
                .execute(new Response<NewProjectResponseData>(NewProjectResponseData.class) {
                    @Override
                    public void onSucceed(NewProjectResponseData obj) {
                        setupPager(obj.getProject());
                    }
                });
    }

    private void commitDeletedPageData(UIPage uiPage) {
        // The page has already been removed locally; the server reply is not used.
        ServerApi.deletePage(uiPage.pageId)
                .execute(new Response<ResponseData>(ResponseData.class) {
                    @Override
                    public void onSucceed(ResponseData obj) {

                    }
                });
    }

    private void commitChangedPageOrder(){
        // Sends the whole current order as a list of page ids; with no pages no request is made.
        ArrayList<String> ids = getPagesId();
        
        if(ids.size() > 0){
            ServerApi.adjustPagesOrder(projectId, ids)
                    .execute(new Response<ResponseData>(ResponseData.class) {
                        @Override
                        public void onSucceed(ResponseData obj) {

                        }
                    });
        }
    }

    /**
     * Ids come out in the same order as project's page list, which is the order the server is
     * told.
     */
    private ArrayList<String> getPagesId(){
        ArrayList<String> ids = new ArrayList<>();
        for (UIPage page : project.getPages()) {
            ids.add(page.getPageId());
        }
        return ids;
    }

    @Override
    protected void onResume(){
        super.onResume();
        
        // Checked on every resume, so the warning appears or clears when the user returns to the
        // screen.
        if (CommonUtil.isNetworkAvailable(this)) {
            headerPrompt.hideView();
        } else {
            headerPrompt.showErrorPrompt(getString(R.string.edit_screen_no_wifi_text));
        }
    }

    @Override
    public void onBackPressed(){
        // Moving focus to the back button takes it off any focused view inside the pages before
        // the edit window closes or the activity goes back.
        backButton.setFocusable(true);
        backButton.setFocusableInTouchMode(true);
        backButton.requestFocus();

        // Back closes an open edit window first; only a second press leaves the screen.
        if (isEditWindowShow()) {
            hideEditWindow();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onBackButtonClick(){
        // The back button opens the main screen on the user's projects rather than just finishing.
        MainActivity_.intent(this).showMyProject(true).start();
    }

    private void setupPager(Project project) {
        this.project = project;
        // A null project leaves the screen unchanged, including the loading dialog.
        if(project != null) {

            // Fills projectId for a newly created project so later reloads and reorder requests
            // can use it.
            if (TextUtils.isEmpty(projectId)) {
                projectId = project.getId();
            }

            Caches.put(CacheKey.EDITING_PROJECT_ID, projectId);

            // With no pages the dialog is hidden here directly instead of waiting for the pager
            // layout listener.
            if (project.getPages().size() == 0) {
                hideLoadingDialog();
            }

            setupModelPageViews();
            setupLayoutChangeMonitor();
            registerKeyboardVisibleListener(this);

            // Simple registration and vote projects can neither add pages nor open the navigator.
            if (isSimpleProject(project)) {
                addPage.setEnabled(false);
                pageNavigator.setEnabled(false);
                addPage.setColorFilter(CommonUtil.getColor(R.color.disable_color));
                pageNavigator.setColorFilter(CommonUtil.getColor(R.color.disable_color));
            }

            // If the navigator is open during a reload, its thumbnails are refreshed with the new
            // pages.
            if (showNavigator) {
                updateNavigatorPages();
            }
        }
    }

    private void setupModelPageViews() {
        // A new adapter is built on each setup and shares project's page list.
        modelPageAdapter = new ModelFragmentAdapter(getSupportFragmentManager(), project.getPages(), modelPagerView);
        modelPagerView.setAdapter(modelPageAdapter);
        modelPagerView.addOnPageChangeListener(this);

        int selectedIndex = 0;

        if (isMoveToEndPage) {
            // For a reload after adding a page, this selects the last page; the flag is cleared so
            // later setups start at page 0.
            selectedIndex = modelPageAdapter.getCount() - 1;
            isMoveToEndPage = false;
        }

        final int index = selectedIndex;

        modelPagerView.setCurrentItem(selectedIndex);
        // Posted so the indicator text is set after the pager has handled the new current item and
        // its fragments can be looked up.
        modelPagerView.post(new Runnable() {
            @Override
            public void run() {
                updatePageIndicatorText(index);
            }
        });
    }


   @Override
    public void setContentView(int layoutResID) {
        super.setRawContentView(layoutResID);
    }

    @Override
    protected void onActionButtonClick() {
        // Focus moves to the preview button and the edit window closes before preview; its result
        // returns to finishCurrent.
        previewButton.setFocusable(true);
        previewButton.setFocusableInTouchMode(true);
        previewButton.requestFocus();

        hideEditWindow();

        PreviewProjectActivity_.intent(this).project(project).startForResult(UIConstant.REQUEST_PREVIEW_PROJECT);
    }

    private void setupNavigator() {
        // The navigator gets the same page list object as the pager adapter, so a change made
        // through one shows up in the other.
        navigatorAdapter = new NavigatorAdapter(navigatorContainer, project.getPages());

        navigatorAdapter.setOnNavigatorPageDeleteListener(new OnNavigatorPageDeleteListener() {
            @Override
            public void onDeletePage(int position) {
                ArrayList<UIPage> pages = project.getPages();
                // Out-of-range positions are ignored. The page leaves the shared list first, then
                // the pager is told, then the server is asked to delete it.
                if (position < pages.size()) {
                    UIPage page = project.getPages().remove(position);
                    commitDeletedPageData(page);
                    modelPageAdapter.notifyDataSetChanged();
                    // refreshSelection copes with the removed page having been the last one.
                    refreshSelection(position);
                }
            }
        });

        navigatorAdapter.setOnNavigatorPageSwapListener(new OnNavigatorPageSwapListener() {
            @Override
            public void onNavigatorPageSwap() {
                // Runs updateNavigatorThumbnails, which is delayed by 400 ms on the UI thread.
                updateNavigatorThumbnails();
            }
        });

        navigatorAdapter.setOnItemClickListener(new OnNavigatorItemClickListener() {
            @Override
            public void onNavigatorItemClicked(int position) {
                modelPagerView.setCurrentItem(position, true);

                final int index = position;
                modelPagerView.post(new Runnable() {
                    @Override
                    public void run() {
                        updatePageIndicatorText(index);
                    }
                });

            }
        });
        // These run once, because setupNavigator is only called while navigatorAdapter is null.
        navigatorContainer.addItemDecoration(new SpacesItemDecoration(CommonUtil.getDimen(R.dimen.page_thumbnail_horizontal_margin)));
        navigatorContainer.setLayoutManager(new LinearLayoutManager(this, LinearLayout.HORIZONTAL, false));
        navigatorContainer.setItemAnimator(new DefaultItemAnimator());
        navigatorContainer.setAdapter(navigatorAdapter);
    }

    @UiThread
    void refreshSelection(int position) {
        int pageSize = project.getPages().size();

        // Stepping back when the deleted page was last: with 3 pages, deleting index 2 leaves size
        // 2, so position 2 becomes 1. With every page gone, position becomes -1 and the range
        // check below skips the rest.
        if (position == pageSize) {
            position = pageSize - 1;
        }
        if (position >= 0 && position < pageSize) {
            modelPagerView.setCurrentItem(position, true);
            // A short fake drag makes the pager scroll and lay out its pages again after the data
            // change.
            fakeDragPage();
            updateNavigatorPages();
            final int index = position;
            modelPagerView.post(new Runnable() {
                @Override
                public void run() {
                    updatePageIndicatorText(index);
                }
            });
        }
    }

    @UiThread(delay = 400)
    void updateNavigatorThumbnails() {
        // Reads the order from project's page list, which the navigator was given, and sends it to
        // the server before the pager refreshes.
        commitChangedPageOrder();
        modelPageAdapter.notifyDataSetChanged();
        int selectedIndex =  modelPagerView.getCurrentItem();

        // If the navigator selection matches the pager, the pager is only nudged; otherwise the
        // pager jumps to the navigator's selection.
        if (modelPagerView.getCurrentItem() == navigatorAdapter.getCurrSelectPosition()) {
            fakeDragPage();
        } else {
            selectedIndex = navigatorAdapter.getCurrSelectPosition();
            modelPagerView.setCurrentItem(selectedIndex);
        }
        final int index = selectedIndex;
        modelPagerView.post(new Runnable() {
            @Override
            public void run() {
                updatePageIndicatorText(index);
            }
        });

    }

    /**
     * The check keeps a new fake drag from starting while one is already running.
     */
    private void fakeDragPage() {
        if (!modelPagerView.isFakeDragging()){
            modelPagerView.beginFakeDrag();
            modelPagerView.fakeDragBy(20);
            modelPagerView.endFakeDrag();
        }
    }

    @Override
    public void registerKeyboardVisibleListener(OnKeyboardVisibleListener listener) {
        // Duplicates are ignored, so repeated setupPager calls do not add the activity twice.
        if (!keyboardListeners.contains(listener)) {
            keyboardListeners.add(listener);
        }
    }

    @Override
    public void unregisterKeyboardVisibleListener(OnKeyboardVisibleListener listener) {
        keyboardListeners.remove(listener);
    }

    /**
     * Keyboard up shows the input tab; keyboard down closes the whole edit window, style popup
     * included.
     */
    @Override
    public void onKeyboardVisible(boolean visible, int keyboardHeight) {
        if (visible) {
            isKeyBoardShow = true;
            showEditWindow(KEY_BOARD);
        } else {
            isKeyBoardShow = false;
            hideEditWindow();
        }
    }

    @Click
    void inputTab() {
        // Tapping the tab that is already selected does nothing.
        if (inputTab.isSelected()) {
            return;
        }

        showEditWindow(KEY_BOARD);
    }

    @Click
    void styleTab() {
        if (styleTab.isSelected()) {
            return;
        }

        showEditWindow(STYLE_BOARD);
    }

    @Click
    void hideTab() {
        hideEditWindow();
    }

    @Click
    void pageNavigator() {
        // Thumbnails and selection are brought up to date before the navigator is toggled.
        updateNavigatorPages();

        showNavigator = !showNavigator;

        // Example: a 120 px bar on a 1200 px tall pager gives 1 - 120 / 1200 = 0.9; closing the
        // navigator sets it back to 1.
        scaleFactorWhenNavigatorShow = showNavigator ? 1f - NAVIGATOR_BAR_HEIGHT * 1f / modelPagerView.getMeasuredHeight() : 1f;

        Log.d(EDIT_DEBUG_TAG, "EditActivity pageNavigator scale: " + scaleFactorWhenNavigatorShow);

        // Clipping is turned off so the scaled pager and its shrunken neighbour pages are drawn in
        // full.
        modelPageContainer.setClipToPadding(false);
        modelPageContainer.setClipChildren(false);
        // The pivot is the top centre, so shrinking keeps the pager at the top, centred, and frees
        // space at the bottom for the navigator bar.
        ViewHelper.setPivotX(modelPagerView, modelPagerView.getMeasuredWidth() * .5f);
        ViewHelper.setPivotY(modelPagerView, 0);
        ViewHelper.setScaleY(modelPagerView, scaleFactorWhenNavigatorShow);
        ViewHelper.setScaleX(modelPagerView, scaleFactorWhenNavigatorShow);

        navigatorBar.setVisibility(showNavigator ? View.VISIBLE : View.GONE);
        // The mask covers the pager while the navigator is open; tapping it calls pageNavigator
        // and closes the navigator.
        pagerMaskView.setVisibility(!showNavigator ? View.GONE: View.VISIBLE);
    }

    private void updateNavigatorPages() {
        // The navigator is created on first use, then given the current pages and the pager's
        // selected index.
        if (navigatorAdapter == null) {
            setupNavigator();
        }

        navigatorAdapter.updatePages(project.getPages());
        navigatorAdapter.setCurrSelectPosition(modelPagerView.getCurrentItem());

    }

    @Click
    void pageSetting() {
        // Nothing happens until a project has loaded.
        if (project != null) {
            PageSettingActivity_.intent(this)
                    .funcId(project.getFuncId())
                    .projectId(project.getId())
                    .startForResult(UIConstant.QUESTIONNAIRE_SETTING);
        }
    }

    @Click
    void addPage() {
        if (project != null) {
            AddNewPageActivity_.intent(this).project(project).startForResult(UIConstant.REQUEST_NEW_PAGE);
        } else {
            CommonUtil.toast(R.string.project_is_not_loaded);
        }
    }


    @Click
    void pagerMaskView() {
        pageNavigator();
    }

    @Click
    void wizardView() {
        wizardView.setVisibility(View.GONE);
    }

    private Project parseProject() {
        // Reads the bundled template.json asset; any read or parse failure returns null.
        InputStream inputStream = getJsonInputStream();
        if (inputStream != null) {
            try {
                // The whole stream is read into bytes and decoded with the platform default
                // charset before parsing.
                return ModelCreator.parseProject(new String(FileUtil.read(inputStream)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Passes focus changes on to the pager.
        modelPagerView.onWindowFocusChanged(hasFocus);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Closes the keyboard and dismisses the style popup when the activity is destroyed.
        hideEditWindow();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        navigatorContainer.scrollToPosition(position);

        // The navigator only exists once it has been opened, so its selection is updated only
        // then.
        if (navigatorAdapter != null) {
            navigatorAdapter.setCurrSelectPosition(position);
        }

        updatePageIndicatorText(position);

        if (showNavigator) {
            // Neighbour pages are shrunk only while the navigator is open.
            scaleNeighborView(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Image loading pauses while the pager moves and resumes once it is idle.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            ImageLoader.getInstance().resume();
        } else {
            ImageLoader.getInstance().pause();
        }
    }

    /**
     * Shrinks the pages on both sides of the selected one to 0.7 of their size.
     */
    private void scaleNeighborView(int position) {
        scaleViewLhs(position - 1);
        scaleViewRhs(position + 1);
    }

    private void scaleViewLhs(int position) {
        final float margin = 1 - .7f;
        View pageView = null;
        ModelFragment fragment = modelPageAdapter.getFragmentByPosition(position);
        if (fragment != null) {
            pageView = fragment.getView();
        }

        if (pageView != null) {
            // Example: a 1000 px tall, 600 px wide page with margin 0.3 gives hOffset 150 and
            // vOffset 90, so the left neighbour moves 90 - 75 = 15 px right.
            float hOffset = pageView.getHeight() * margin / 2;
            float vOffset = pageView.getWidth() * margin / 2;

            pageView.setTranslationX(vOffset - hOffset / 2);
            ViewHelper.setScaleX(pageView, .7f);
            ViewHelper.setScaleY(pageView, .7f);
        }
    }

    private void scaleViewRhs(int position) {
        final float margin = 1 - .7f;
        View pageView = null;
        ModelFragment fragment = modelPageAdapter.getFragmentByPosition(position);
        if (fragment != null) {
            pageView = fragment.getView();
        }

        if (pageView != null) {
            float hOffset = pageView.getHeight() * margin / 2;
            float vOffset = pageView.getWidth() * margin / 2;

            // Mirror of scaleViewLhs: the right neighbour moves the same distance left, -15 px in
            // the same example.
            pageView.setTranslationX(-vOffset + hOffset / 2);
            ViewHelper.setScaleX(pageView, .7f);
            ViewHelper.setScaleY(pageView, .7f);
        }
    }

    /**
     * The pager keeps fragments on both sides of the current page, so all three get their
     * indicator text; positions with no fragment are skipped.
     */
    private void updatePageIndicatorText(int currentPage) {
        updatePageIndicatorTextAtIndex(currentPage);
        updatePageIndicatorTextAtIndex(currentPage - 1);
        updatePageIndicatorTextAtIndex(currentPage + 1);
    }

    private void updatePageIndicatorTextAtIndex(int index) {
        ModelFragment fragment = modelPageAdapter.getFragmentByPosition(index);

        if (fragment != null) {
            fragment.updatePageIndicatorText(index);
        }
    }

    /**
     * Returns null if the asset cannot be opened.
     */
    private InputStream getJsonInputStream() {
        BufferedInputStream inputStream = null;

        try {
            InputStream assetInputStream = getAssets().open("template.json");
            inputStream = new BufferedInputStream(assetInputStream);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Open means a keyboard height is recorded; it stays true for 200 ms after hideEditWindow.
     */
    private boolean isEditWindowShow() {
        return editWindowHeight != 0;
    }

    private void showEditWindow(int type) {
        // The page edit bar and the text style bar swap places whenever the edit window opens.
        pageEditBar.setVisibility(View.GONE);
        textStyleEditBar.setVisibility(View.VISIBLE);

        switch (type) {
            case KEY_BOARD:
                inputTab.setSelected(true);
                styleTab.setSelected(false);

                // Asks for the keyboard only when it is not already known to be up.
                if (!isKeyBoardShow) {
                    CommonUtil.showKeyboard(this);
                }

                Log.d(EDIT_DEBUG_TAG, "EditActivity showEditWindow editWindowHeight: " + editWindowHeight);
                hideStyleEditBox();
                break;

            case STYLE_BOARD:
                styleTab.setSelected(true);
                inputTab.setSelected(false);

                // The popup is built once, with the height recorded at that moment; later calls
                // reuse it at that first height.
                showStyleEditBox(editWindowHeight);

                break;
            default:
                break;
        }
    }

    private void hideEditWindow() {
        styleTab.setSelected(false);
        inputTab.setSelected(false);

        CommonUtil.hideKeyboard(this);

        hideStyleEditBox();

        modelPageContainer.setFocusable(true);
        modelPageContainer.setFocusableInTouchMode(true);
        modelPageContainer.requestFocus();


        textStyleEditBar.setVisibility(View.GONE);

        // The height reset and the return of the page edit bar wait 200 ms; until then
        // isEditWindowShow still reports true.
        textStyleEditBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                editWindowHeight = 0;
                pageEditBar.setVisibility(View.VISIBLE);

            }
        }, 200);
    }

    private void showStyleEditBox(int height) {
        if (styleEditWindow == null) {
            styleEditWindow = new TextStyleEditWindow(this, height);
        }

        styleEditWindow.showAtLocation(activityContainer, Gravity.BOTTOM, 0, 0);
    }

    private void hideStyleEditBox() {
        if (styleEditWindow != null) {
            styleEditWindow.dismiss();
        }
    }

    private void performKeyboardVisible(boolean visible, int height) {
        for (OnKeyboardVisibleListener listener : keyboardListeners) {
            if (listener != null) {
                listener.onKeyboardVisible(visible, height);
            }
        }
    }

    private boolean isSimpleProject(Project project) {
        // Only registration and vote projects can be simple, and the answer comes from the first
        // page that has attributes.
        ModelTags.SceneType projectSceneType = ModelTags.SceneType.valueOfFuncId(project.getFuncId());

        if (ModelTags.SceneType.registration == projectSceneType || ModelTags.SceneType.vote == projectSceneType) {
            for (UIPage uiPage : project.getPages()) {
                UIAttrs uiAttrs = uiPage.getAttrs();
                if (uiAttrs != null) {
                    return uiAttrs.isSimplePage();
                }
            }
        }

        return false;
    }

    private View.OnLayoutChangeListener pagerLayoutChangeListener = new View.OnLayoutChangeListener() {
        // Per-listener flag: the first pager layout sets the pager margins from its size, and
        // every later layout hides the loading dialog.
        private boolean isInitial = true;
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

            if (isInitial) {
                Log.d(EDIT_DEBUG_TAG, "EditActivity navigator onLayoutChange reset content  isInitial: " + isInitial + " new height: " + (bottom - top));

                int contentWidth = right - left;
                int contentHeight = bottom - top;

                ModelUtil.setupPagerMargin(modelPagerView, contentWidth, contentHeight);

                isInitial = false;
            } else {
                hideLoadingDialog();
            }
        }
    };

    private View.OnLayoutChangeListener rootViewLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            // Negative when the bottom edge moved up. Example: bottom 1800 to 1000 gives -800, so
            // editWindowHeight is 800 and visible is true.
            int height = bottom - oldBottom;

            if (isKeyboardShow(top, bottom, oldTop, oldBottom)) {
                editWindowHeight = Math.abs(height);

                performKeyboardVisible(height < 0, editWindowHeight);
            }
        }

        private boolean isKeyboardShow(int top, int bottom, int oldTop, int oldBottom) {
            // oldBottom 0 means the first layout, which is ignored; changes of 200 px or less do
            // not count as the keyboard.
            if (oldBottom != 0 && java.lang.Math.abs(bottom - oldBottom) > 200) {
                return true;
            }
            return false;
        }
    };

    private void setupLayoutChangeMonitor() {
        modelPagerView.addOnLayoutChangeListener(pagerLayoutChangeListener);
        activityContainer.addOnLayoutChangeListener(rootViewLayoutChangeListener);
    }

    private void hideLoadingDialog() {
        if (CommonUtil.hasLoadingDialog()) {
            CommonUtil.hideLoadingDialog();
        }

        // The wizard shows once: the cache flag defaults to true and is cleared the first time it
        // is shown.
        if (Caches.getBoolean(CacheKey.SHOW_EDIT_PAGE_WIZARD, true)) {
            wizardView.setVisibility(View.VISIBLE);
            Caches.put(CacheKey.SHOW_EDIT_PAGE_WIZARD, false);
        }
    }
}

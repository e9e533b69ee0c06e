/*
 * Computes and stores the on-screen page size and margins, and offers small helpers for image
 * URLs, colour strings, saving bitmaps and finding pages with survey elements. initContentSize or
 * computePageDisplayParams must run before the getters are read, since the four static page fields
 * stay 0 until one of them writes them. setupPagerMargin calls computePageDisplayParams itself,
 * then reads those fields back to set a negative pager margin.
 */
package com.aldaza.interactionworks.model;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;

import com.nostra13.universalimageloader.utils.IoUtils;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;
import com.aldaza.interactionworks.common.Config;
import com.aldaza.interactionworks.common.Log;
import com.aldaza.interactionworks.model.data.UIElement;
import com.aldaza.interactionworks.model.data.UIPage;
import com.aldaza.interactionworks.ui.widget.ModelViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class ModelUtil {
    private static final int COMPRESS_IMAGE_START_WIDTH = 100;
    private static final int COMPRESS_IMAGE_START_HEIGHT = 100;
    private static final int COMPRESS_IMAGE_PERCENT = 80;
    private static final String DEFAULT_COMPRESS_PARAMS = "?imageMogr2/thumbnail/!" + COMPRESS_IMAGE_PERCENT + "p";
    private static final boolean COMPRESS_IMAGE = true;
    /**
     * Shared page geometry, written by initContentSize and computePageDisplayParams and read
     * through the getters.
     */
    private static int PAGE_HEIGHT;
    private static int PAGE_WIDTH;
    private static int PAGE_VERTICAL_MARGIN;
    private static int PAGE_HORIZONTAL_MARGIN;

    /**
     * Appends the compress suffix only when both sides exceed 100. So 200 by 80 returns the URL
     * unchanged, while 200 by 150 gets the suffix.
     */
    public static String appendQiniuImageUrlParams(String url, int width, int height) {
        if (COMPRESS_IMAGE && (width > COMPRESS_IMAGE_START_WIDTH && height > COMPRESS_IMAGE_START_HEIGHT))
            return url + DEFAULT_COMPRESS_PARAMS;
        else
            return url;
    }

    public static void initContentSize() {
        // 先获取屏幕宽高
        int displayWidth = CommonUtil.getDisplayWidth();
        int displayHeight = CommonUtil.getDisplayHeight();

        // 由于高度会被状态栏，工具栏，底部编辑栏占用， 因此要重新计算内容区的宽，高
        int contentWidth = displayWidth - CommonUtil.getDimen(R.dimen.es_page_horizontal_margin) * 2;
        int contentHeight = displayHeight - CommonUtil.getStatusBarHeight();
        contentHeight -= CommonUtil.getDimen(R.dimen.tool_bar_height);
        contentHeight -= CommonUtil.getDimen(R.dimen.bottom_edit_bar_height);

        CommonUtil.setContentHeight(contentHeight);
        CommonUtil.setContentWidth(contentWidth);

        // Worked case, taking a 20 px vertical margin: content 1000 by 1400 gives ratio 1.4, below
        // 1.575, so the height branch runs. PAGE_HEIGHT is 1360, PAGE_WIDTH is round(1360 / 1.575)
        // = 863, and PAGE_HORIZONTAL_MARGIN is (1000 - 863) / 2 = 68 by integer division.
        float displayRatio = 1.0f * contentHeight / contentWidth;

        if (displayRatio < ModelCreator.ASPECT_RATIO) {
            // 内容区偏宽， 以高度为基准计算页面宽高
            PAGE_VERTICAL_MARGIN = CommonUtil.getDimen(R.dimen.es_page_vertical_margin);
            PAGE_HEIGHT = contentHeight - PAGE_VERTICAL_MARGIN * 2;
            PAGE_WIDTH = Math.round(PAGE_HEIGHT / ModelCreator.ASPECT_RATIO);
            PAGE_HORIZONTAL_MARGIN = (contentWidth - PAGE_WIDTH) / 2;
        } else {
            // 内容区偏高， 以宽度为基准计算页面宽高
            PAGE_HORIZONTAL_MARGIN = CommonUtil.getDimen(R.dimen.es_page_horizontal_margin);
            PAGE_WIDTH = contentWidth - PAGE_HORIZONTAL_MARGIN * 2;
            PAGE_HEIGHT = Math.round(PAGE_WIDTH * ModelCreator.ASPECT_RATIO);
            PAGE_VERTICAL_MARGIN = (contentHeight - PAGE_HEIGHT) / 2;
        }

        Log.d(" initContentSize" + " PAGE_HEIGHT: " + PAGE_HEIGHT + " PAGE_WIDTH: " + PAGE_WIDTH
                + " PAGE_HORIZONTAL_MARGIN: " + PAGE_HORIZONTAL_MARGIN + " PAGE_VERTICAL_MARGIN: " + PAGE_VERTICAL_MARGIN);
    }

    /**
     * Same fitting as initContentSize, but for a caller-supplied content size and without storing
     * that size in CommonUtil.
     */
    public static void computePageDisplayParams(int contentWidth, int contentHeight) {

        // A zero contentWidth makes the ratio infinite or NaN. Either fails the comparison, so the
        // width branch runs.
        float displayRatio = 1.0f * contentHeight / contentWidth;

        if (displayRatio < ModelCreator.ASPECT_RATIO) {
            // 内容区偏宽， 以高度为基准计算页面宽高
            PAGE_VERTICAL_MARGIN = CommonUtil.getDimen(R.dimen.es_page_vertical_margin);
            PAGE_HEIGHT = contentHeight - PAGE_VERTICAL_MARGIN * 2;
            PAGE_WIDTH = Math.round(PAGE_HEIGHT / ModelCreator.ASPECT_RATIO);
            PAGE_HORIZONTAL_MARGIN = (contentWidth - PAGE_WIDTH) / 2;
        } else {
            // 内容区偏高， 以宽度为基准计算页面宽高
            PAGE_HORIZONTAL_MARGIN = CommonUtil.getDimen(R.dimen.es_page_horizontal_margin);
            PAGE_WIDTH = contentWidth - PAGE_HORIZONTAL_MARGIN * 2;
            PAGE_HEIGHT = Math.round(PAGE_WIDTH * ModelCreator.ASPECT_RATIO);
            PAGE_VERTICAL_MARGIN = (contentHeight - PAGE_HEIGHT) / 2;
        }

        Log.d(" initContentSize" + " PAGE_HEIGHT: " + PAGE_HEIGHT + " PAGE_WIDTH: " + PAGE_WIDTH
                + " PAGE_HORIZONTAL_MARGIN: " + PAGE_HORIZONTAL_MARGIN + " PAGE_VERTICAL_MARGIN: " + PAGE_VERTICAL_MARGIN);
    }

    public static void setupPagerMargin(ModelViewPager modelViewPager, int contentWidth, int contentHeight) {
        computePageDisplayParams(contentWidth, contentHeight);

        // Worked case with PAGE_WIDTH 863 and PAGE_HORIZONTAL_MARGIN 68: shrink per side is 863 *
        // 0.2 / 2 ≈ 86.3, plus 136 gives 222.3. Times 0.8 that is about 177.8, so the pager margin
        // becomes -178 and neighbouring pages are drawn 178 px closer.
        float shrinkPerSide = ModelUtil.getPageWidth() * (1f - ModelCreator.ZOOM_MAX) / 2f;
        float margin = shrinkPerSide + ModelUtil.getPageHorizontalMargin() * 2;

        margin *= ModelCreator.INTERSECT_PERCENT;

        modelViewPager.setPageMargin(-Math.round(margin));
    }

    public static int getPageWidth() {
        return PAGE_WIDTH;
    }

    public static int getPageHeight() {
        return PAGE_HEIGHT;
    }

    public static int getPageVerticalMargin() {
        return PAGE_VERTICAL_MARGIN;
    }

    public static int getPageHorizontalMargin() {
        return PAGE_HORIZONTAL_MARGIN;
    }

    public static String convertColorToString(int color) {
        // Formats as eight hex digits in ARGB order, so opaque red 0xFFFF0000 becomes #FFFF0000;
        // negative ints print as their unsigned bits.
        return String.format("#%08X", color);
    }

    public static int convertStringToColor(String colorString) {
        // Empty or null input gives 0, which is fully transparent. Any other string goes to
        // Color.parseColor, which throws IllegalArgumentException on an unknown format.
        return TextUtils.isEmpty(colorString) ? 0 : Color.parseColor(colorString);
    }

    public static String saveBitmapToLocal(Bitmap bmp, String bitmapTag) {
        String filePath;
        try {
            // The file name comes only from bitmapTag, so saving the same tag twice replaces the
            // earlier file.
            filePath = Config.IW_IMG_CACHE_PATH + File.separator + bitmapTag + ".png";
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
            FileOutputStream out = new FileOutputStream(filePath);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            IoUtils.closeSilently(out);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Returns null when the output stream cannot be opened.
            filePath = null;
        }
        return filePath;
    }

    /**
     * True when any page holds an element with a non-empty survey id; an empty list gives false.
     */
    public static boolean hasFuncPage(ArrayList<UIPage> pages) {
        for (UIPage page : pages) {
            if (hasFuncElement(page))
                return true;
        }
        return false;
    }

    public static boolean hasFuncElement(UIPage page) {
        for (UIElement element : page.getElements()) {
            if (!TextUtils.isEmpty(element.getSurveyId()))
                return true;
        }
        return false;
    }
}

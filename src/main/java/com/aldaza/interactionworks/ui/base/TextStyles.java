/*
 * Holds the app-wide text style state and passes font, size and colour changes on to listeners.
 * Each of the three properties has two channels. The first is a list of broadcast listeners that
 * the perform* methods call with a value but never store. The second is one "current" listener
 * slot, whose notifyCurr* method first records the value in sCurr* and then calls the slot.
 * Registering a current listener replays the recorded value at once, so a screen opened later
 * catches up with the last choice. All state is static, so every caller in the process shares it.
 */
package com.aldaza.interactionworks.ui.base;

import android.graphics.Typeface;

import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.common.CommonUtil;

import java.util.ArrayList;

/**
 * 字体样式协调者
 */
public class TextStyles {
    public enum Color {
        blue, lightBlue, cyan, purple, orange, lightGreen
    }

    /**
     * Each constant loads its label and typeface once, when the enum is first used. A typeface
     * that fails to load stays null, so getTypeface() may return null.
     */
    public enum FontType {
        /**
         * valueOfName scans the constants in this order and returns the first one whose file name
         * starts with the given text, so this order decides ties; for example "font" matches
         * haiBao and "font5" matches xingShu.
         */
        haiBao("font1.ttf", R.string.hai_bao),
        kaiShu("font2.ttf", R.string.kai_shu),
        shuHun("font3.ttf", R.string.shu_hun),
        youYuan("font4.ttf", R.string.biao_song),
        xingShu("font5.ttf", R.string.xing_shu),
        qianHei("font6.ttf", R.string.qian_hei),
        ;

        private String fileName;
        private String path;
        private Typeface typeFace;
        private String label;

        FontType(String fileName, int textId) {
            this.fileName = fileName;
            // The path is relative to the assets folder, e.g. "fonts/font2.ttf" for kaiShu.
            this.path = "fonts/" + fileName;
            // The label is resolved once here and kept, so it reflects the string resources in
            // effect when the enum was first used.
            this.label = CommonUtil.getString(textId);
            try {
                this.typeFace = Typeface.createFromAsset(CommonUtil.getAssetManager(), path);
            } catch (Exception e) {
                e.printStackTrace();
                this.typeFace = null;
            }
        }

        public static FontType valueOfName(String name) {
            for (FontType type : values()) {
                if (type.fileName.startsWith(name)) {
                    return type;
                }
            }

            // A name that matches no file falls back to haiBao instead of returning null.
            return FontType.haiBao;
        }

        /**
         * 返回去掉扩展名的字体文件名
         *
         * @return 字体文件名中第一个"."之前的部分
         */
        public String getFontName() {
            // For "font3.ttf" the split gives ["font3", "ttf"], so this returns "font3".
            return fileName.split("\\.")[0];
        }

        FontType(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public String getLabel() {
            return label;
        }

        public Typeface getTypeface() {
            return this.typeFace;
        }
    }

    /**
     * These hold the last values stored by the notifyCurr* methods; null and 0 mean nothing has
     * been recorded, which is what the registerCurr* replay checks.
     */
    static FontType sCurrFont;
    static int sCurrSize;
    static int sCurrColor;

    /**
     * In these broadcast lists, the register methods skip a listener that is already present by
     * equals, and the unregister methods drop one matching entry or do nothing.
     */
    static ArrayList<OnFontChangeListener> sFontChangeListeners = new ArrayList<>();
    static ArrayList<OnTextSizeChangeListener> sSizeChangeListeners = new ArrayList<>();
    static ArrayList<OnTextColorChangeListener> sColorChangeListeners = new ArrayList<>();

    /**
     * There is one slot per property; registering a new current listener replaces the previous one
     * rather than adding to it.
     */
    static OnFontChangeListener sCurrFontTypeChangeListener;
    static OnTextSizeChangeListener sCurrTextSizeChangeListener;
    static OnTextColorChangeListener sCurrTextColorChangeListener;

    /**
     * 侦听字体改变
     *
     * @param listener 字体改变侦听器
     */
    public static void registerFontChangeListener(OnFontChangeListener listener) {
        if (!sFontChangeListeners.contains(listener)) {
            sFontChangeListeners.add(listener);
        }
    }

    /**
     * 侦听字体大小改变
     *
     * @param listener 字体大小改变侦听器
     */
    public static void registerSizeChangeListener(OnTextSizeChangeListener listener) {
        if (!sSizeChangeListeners.contains(listener)) {
            sSizeChangeListeners.add(listener);
        }
    }

    /**
     * 侦听字体颜色改变
     *
     * @param listener 字体颜色改变侦听器
     */
    public static void registerColorChangeListener(OnTextColorChangeListener listener) {
        if (!sColorChangeListeners.contains(listener)) {
            sColorChangeListeners.add(listener);
        }
    }

    /**
     * 注册当前字体侦听器
     *
     * @param listener 当前字体侦听器
     */
    public static void registerCurrFontChangeListener(OnFontChangeListener listener) {
        sCurrFontTypeChangeListener = listener;
        // Passing null clears the slot, the same as unregisterCurrFontChangeListener, and skips
        // the replay.
        if (sCurrFontTypeChangeListener != null) {
            if (sCurrFont != null) {
                sCurrFontTypeChangeListener.onFontChanged(sCurrFont);
            }
        }
    }

    /**
     * 注册当前字体大小侦听器
     *
     * @param listener 当前字体大小侦听器
     */
    public static void registerCurrTextSizeChangeListener(OnTextSizeChangeListener listener) {
        sCurrTextSizeChangeListener = listener;
        if (sCurrTextSizeChangeListener != null) {
            // A stored size of 0 counts as unset, so it is never replayed.
            if (sCurrSize != 0) {
                sCurrTextSizeChangeListener.onFontSizeChanged(sCurrSize);
            }
        }
    }

    /**
     * 注册当前字体颜色侦听器
     *
     * @param listener 当前字体颜色侦听器
     */
    public static void registerCurrColorChangeListener(OnTextColorChangeListener listener) {
        sCurrTextColorChangeListener = listener;
        if (sCurrTextColorChangeListener != null) {
            // A stored colour of 0 is treated as unset and not replayed, so the int value 0 is
            // never delivered on registration even if it was set through notifyCurrColor.
            if (sCurrColor != 0) {
                sCurrTextColorChangeListener.onTextColorChanged(sCurrColor);
            }
        }
    }

    /**
     * 取消侦听当前字体变化
     */
    public static void unregisterCurrFontChangeListener() {
        sCurrFontTypeChangeListener = null;
    }

    /**
     * 取消侦听当前字体大小变化
     */
    public static void unregisterCurrTextSizeChangeListener() {
        sCurrTextSizeChangeListener = null;
    }

    /**
     * 取消侦听当前字体颜色变化
     */
    public static void unregisterCurrColorChangeListener() {
        sCurrTextColorChangeListener = null;
    }

    /**
     * 取消侦听字体变化
     *
     * @param listener 字体侦听器
     */
    public static void unregisterFontChangeListener(OnFontChangeListener listener) {
        sFontChangeListeners.remove(listener);
    }

    /**
     * 取消侦听字体大小变化
     *
     * @param listener 字体大小侦听器
     */
    public static void unregisterSizeChangeListener(OnTextSizeChangeListener listener) {
        sSizeChangeListeners.remove(listener);
    }

    /**
     * 取消侦听字体颜色变化
     *
     * @param listener 字体颜色侦听器
     */
    public static void unregisterColorChangeListener(OnTextColorChangeListener listener) {
        sColorChangeListeners.remove(listener);
    }

    /**
     * 执行颜色变化侦听器
     *
     * @param color 颜色
     */
    public static void performColorChange(int color) {
        // Only the broadcast list is called; sCurrColor and the current listener are left
        // untouched, so use notifyCurrColor to record a value.
        for (OnTextColorChangeListener listener : sColorChangeListeners) {
            // A null entry can get into the list because registerColorChangeListener accepts null
            // once, so each entry is checked before the call.
            if (listener != null) {
                listener.onTextColorChanged(color);
            }
        }
    }

    /**
     * 执行字体大小变化侦听器
     *
     * @param size 字体大小
     */
    public static void performTextSizeChange(int size) {
        for (OnTextSizeChangeListener listener : sSizeChangeListeners) {
            if (listener != null) {
                listener.onFontSizeChanged(size);
            }
        }
    }

    /**
     * 执行字体变化侦听器
     *
     * @param font 字体
     */
    public static void performFontTypeChange(FontType font) {
        for (OnFontChangeListener listener : sFontChangeListeners) {
            if (listener != null) {
                listener.onFontChanged(font);
            }
        }
    }

    public static void notifyCurrColor(int color) {
        // The value is stored before the call, so a listener registered later through
        // registerCurrColorChangeListener receives it too.
        sCurrColor = color;
        if (sCurrTextColorChangeListener != null) {
            sCurrTextColorChangeListener.onTextColorChanged(color);
        }
    }

    public static void notifyCurrTextSize(int size) {
        sCurrSize = size;
        if (sCurrTextSizeChangeListener != null) {
            sCurrTextSizeChangeListener.onFontSizeChanged(size);
        }
    }

    public static void notifyCurrFontType(FontType type) {
        sCurrFont = type;
        if (sCurrFontTypeChangeListener != null) {
            sCurrFontTypeChangeListener.onFontChanged(type);
        }
    }
}

/*
 * Static helpers used across the app, most of them reading from the application object returned by
 * EasyShowApp.getApp(). They cover device and display facts, input checks, number and text
 * formatting, file and storage work, JSON output through one shared Gson, image display through
 * the Universal Image Loader singleton, launcher shortcuts and a single app-wide loading dialog.
 * Several values are fetched once and then kept in static fields for the rest of the process.
 * Content width and height are only read back from Caches, so setContentWidth and setContentHeight
 * must run before their getters. Every showLoadingDialog call goes through hideLoadingDialog
 * first, so at most one dialog is held at a time.
 */
package com.aldaza.interactionworks.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.provider.Browser;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.aldaza.interactionworks.EasyShowApp;
import com.aldaza.interactionworks.R;
import com.aldaza.interactionworks.server.ServerRequest;
import com.aldaza.interactionworks.ui.LoadingDialog;
import com.aldaza.interactionworks.ui.LoginActivity;
import com.aldaza.interactionworks.ui.widget.BackgroundViewAware;
import com.aldaza.interactionworks.ui.base.UIConstant;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 描述:该类是一个工具类
 */

public class CommonUtil {
    /**
     * Filled on first use by getDensity, getDisplayWidth or getDisplayHeight and then shared by
     * all three, so later changes to the display metrics are not seen.
     */
    private static DisplayMetrics sDisplayMetrics;
    /**
     * Gives a four-digit year, two-digit month and two-digit day joined by dots, with Locale.US so
     * the digits stay ASCII on every device locale.
     */
    private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy.MM.dd", Locale.US);
    private static String sDeviceId;
    private static String sMac;
    private static Gson sGson;
    private static LoadingDialog sLoadingDialog;
    /**
     * Time of the last isFastClick call, in wall-clock milliseconds; only that method reads or
     * writes it.
     */
    private static long lastClickTime;
    private static String sAppVersion;

    //--匹配七牛图片的差异版本--
    private final static Pattern URL_VERSION = Pattern.compile("v=(\\d+)");
    /*匹配QQ号的正则表达式*/
    private final static Pattern QQ_NUMBER_PATTERN = Pattern.compile("[1-9][0-9]{4,}");
    /*匹配邮政编码的正则表达式*/
    private final static Pattern ZIP_NUMBER_PATTERN = Pattern.compile("[1-9]\\d{5}(?!\\d)");
    //匹配邮箱的正则表达式
    private final static Pattern EMAIL_PATTERN = Pattern.compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
    // 以1开头的11位数字
    private final static Pattern PHONE_NUMBER_PATTERN = Pattern.compile("^1[3-9][0-9]\\d{8}$");

    /**
     * The method is synchronized on the class, so taps from different threads update lastClickTime
     * one at a time. The time is stored on every call, fast or not, so a run of taps each under
     * 500 ms apart all report true: taps at 0, 300 and 600 ms give false, true, true.
     */
    public static synchronized boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean fastClick;
        if (currentTime - lastClickTime < 500) {
            fastClick = true;
        } else {
            fastClick = false;
        }
        lastClickTime = currentTime;
        return fastClick;
    }

    /**
     * Lazily creates the Gson instance that translateMapToJson and translateTreeMapToJson also
     * create on demand and reuse.
     */
    public static Gson getGson() {
        if (null == sGson) {
            sGson = new Gson();
        }

        return sGson;
    }

    public static void setContentWidth(int contentWidth) {
        Caches.put(CacheKey.CONTENT_WIDTH, contentWidth);
    }

    public static AssetManager getAssetManager() {
        return EasyShowApp.getApp().getAssets();
    }

    /**
     * The cast unboxes whatever Caches holds for CONTENT_WIDTH, so setContentWidth must have
     * stored a value first.
     */
    public static int getContentWidth() {
        return (Integer) Caches.get(CacheKey.CONTENT_WIDTH);
    }

    public static int getContentHeight() {
        return (Integer) Caches.get(CacheKey.CONTENT_HEIGHT);
    }

    public static void setContentHeight(int contentHeight) {
        Caches.put(CacheKey.CONTENT_HEIGHT, contentHeight);
    }

    /**
     * Looks up the package's versionName once and caches it. If the lookup throws
     * NameNotFoundException, "1.0.0" is cached instead. A null or empty versionName passes the
     * isEmpty check again, so the next call repeats the lookup.
     */
    public static String getAppVersion() {
        if (TextUtils.isEmpty(sAppVersion)) {
            String version = "1.0.0";

            PackageManager packageManager = EasyShowApp.getApp().getPackageManager();

            try {
                PackageInfo info = packageManager.getPackageInfo(EasyShowApp.getApp().getPackageName(), 0);
                version = info.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            sAppVersion = version;
        }

        return sAppVersion;

    }

    public static String getTimestamp() {
        // Seconds since the epoch as a decimal string. A value of 1700000000123 ms becomes
        // "1700000000".
        return Long.toString(TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()));
    }

    public static float getDensity() {
        if (null == sDisplayMetrics) {
            sDisplayMetrics = EasyShowApp.getApp().getResources().getDisplayMetrics();
        }
        return sDisplayMetrics.density;
    }

    public static String formatDate(long millis) {
        return sSimpleDateFormat.format(millis);
    }

    /**
     * Read from the telephony service on first call and cached. A null result is not kept, so it
     * is fetched again next time.
     */
    public static String getDeviceId() {
        if (null == sDeviceId) {
            TelephonyManager tm = (TelephonyManager) EasyShowApp.getApp().getSystemService(Context.TELEPHONY_SERVICE);
            sDeviceId = tm.getDeviceId();
        }
        return sDeviceId;
    }

    /**
     * Taken from the current Wi-Fi connection info on first call and cached in sMac. As with the
     * device id, a null result leads to a fresh lookup on the next call.
     */
    public static String getMac() {
        if (null == sMac) {
            WifiManager wifiManager = (WifiManager) EasyShowApp.getApp().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            sMac = wifiInfo.getMacAddress();
        }
        return sMac;
    }

    public static String getSystemVersion() {
        // Prefixes the release string with "android" and no space, so a release of "9" gives
        // "android9".
        return "android" + android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceName() {
        return android.os.Build.MANUFACTURER + "-" + android.os.Build.MODEL;
    }

    public static int getDisplayWidth() {
        if (null == sDisplayMetrics) {
            sDisplayMetrics = EasyShowApp.getApp().getResources().getDisplayMetrics();
        }
        return sDisplayMetrics.widthPixels;
    }

    public static int getDisplayHeight() {
        if (null == sDisplayMetrics) {
            sDisplayMetrics = EasyShowApp.getApp().getResources().getDisplayMetrics();
        }
        return sDisplayMetrics.heightPixels;
    }

    public static boolean isSdCardWritable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        }

        return false;
    }

    //根据设置的掩码的范围产生一段掩码字符串
    public static String generateMaskText(final String raw, int maskStart, int maskEnd) {

        // Replaces every character whose index falls in the half-open range maskStart to maskEnd
        // with '*'. For "13812345678" with 3 and 7, indices 3 to 6 change and the result is
        // "138****5678". maskStart is raised to 0 and maskEnd cut to the length. If the range is
        // empty or reversed, maskStart becomes maskEnd - 1, so one character is still masked:
        // "abc" with 5 and 2 gives "a*c". A null or empty raw gives "".
        String result;
        if (TextUtils.isEmpty(raw)) {
            result = "";
        } else {
            int length = raw.length();
            if (maskStart < 0) {
                maskStart = 0;
            }

            if (maskEnd > raw.length()) {
                maskEnd = length;
            }

            if (maskStart >= maskEnd) {
                maskStart = maskEnd - 1;
            }

            char[] chars = raw.toCharArray();
            for (int i = 0; i < length; i += 1) {
                if (i >= maskStart && i < maskEnd) {
                    chars[i] = '*';
                }
            }

            result = new String(chars);
        }

        return result;
    }

    public static void writeTextToLogPath(String text, String fileName) {
        String logPath = null;
        try {
            // getExternalCacheDir returns null when shared storage is unavailable. The
            // NullPointerException catch turns that case into a logged stack trace with nothing
            // written.
            logPath = EasyShowApp.getApp().getExternalCacheDir().getAbsolutePath() + File.separator + "log" + File.separator + fileName;
            Log.d("write text to log path: " + logPath);
            writeTextToFile(text, logPath);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites the whole file rather than appending, and creates missing folders through
     * createFile. The inner finally closes the writer even if write or flush throws. Any
     * IOException is printed and not passed on.
     */
    public static void writeTextToFile(String text, String path) {
        try {
            File file = createFile(path);
            FileWriter fileWriter = new FileWriter(file);
            try {
                fileWriter.write(text);
                fileWriter.flush();
            } finally {
                fileWriter.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The parent folder is the part of path before its last separator, so path must contain
     * File.separator or substring throws. An existing file is returned as it is, and its contents
     * are not cleared.
     */
    public static File createFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            String dir = path.substring(0, path.lastIndexOf(File.separator));
            File dirFile = new File(dir);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
            file.createNewFile();
        }
        return file;
    }

    public static File createDir(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static String buildCacheImagePath(String fileName) {
        return Config.IW_IMG_CACHE_PATH + File.separator + fileName;
    }

    /**
     * 设备内存卡的剩余的空间大小(KB)
     */
    public static long getSdCardFreeSpace() {
        // Multiplies the available block count by the block size to get bytes, then divides by
        // 1024. For example, 1000 free blocks of 4096 bytes give 4000 KB. The result is 0 when
        // storage is not in the MEDIA_MOUNTED state.
        String sdcard = Environment.getExternalStorageState();
        StatFs statFs;
        long availableSpace = 0L;
        if (sdcard.equals(Environment.MEDIA_MOUNTED)) {
            File file = Environment.getExternalStorageDirectory();
            statFs = new StatFs(file.getPath());
            long bs = statFs.getBlockSize();
            long available = statFs.getAvailableBlocks();
            availableSpace = (available * bs) / 1024;
        }
        return availableSpace;
    }

    /*判断手机号码*/
    public static boolean isPhoneNumber(CharSequence number) {
        // matches() must cover the whole input: 11 digits, a leading 1, then a digit from 3 to 9.
        // So "13812345678" passes, while "12812345678" and a 12-digit number fail. The other
        // validators below follow the same pattern: empty or null input returns false, and
        // matches() needs the whole input to fit the pattern.
        if (TextUtils.isEmpty(number)) {
            return false;
        }

        return PHONE_NUMBER_PATTERN.matcher(number).matches();
    }

    public static boolean isZipCode(CharSequence codes) {
        if (TextUtils.isEmpty(codes)) {
            return false;
        }

        // Accepts exactly six digits with a non-zero first digit.
        return ZIP_NUMBER_PATTERN.matcher(codes).matches();
    }

    public static boolean isQQNumber(CharSequence qq) {
        if (TextUtils.isEmpty(qq)) {
            return false;
        }
        // Accepts five or more digits with no leading zero, so "10000" passes and "01234" or
        // "1234" fail.
        return QQ_NUMBER_PATTERN.matcher(qq).matches();
    }

    public static boolean isEmail(CharSequence email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }

        return EMAIL_PATTERN.matcher(email).matches();
    }

    /**
     * Whole values print with no decimal point. Other values are rounded to two places and one
     * trailing zero is dropped. Traces: 3.0 gives "3", 2.5 goes "2.50" to "2.5", 1.234 gives
     * "1.23", 1.999 rounds to "2.00" and is then reported as "2". Locale.US keeps the decimal mark
     * a dot, which Float.valueOf needs when it parses the text back.
     */
    public static String formatNumber(float number) {
        int integer = (int) number;
        float rest = number - integer;

        String formatText = null;
        if (Float.compare(0F, number) == 0) {
            formatText = "0";
        } else if (Float.compare(0f, rest) == 0) {
            formatText = Integer.toString(integer);
        } else {
            DecimalFormat df = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
            formatText = df.format(number);
            float formatNumber = Float.valueOf(formatText);
            if (Float.compare(0F, formatNumber - (int) formatNumber) == 0) {
                formatText = Integer.toString((int) formatNumber);
            } else {
                if (formatText.endsWith("0")) {
                    formatText = formatText.substring(0, formatText.length() - 1);
                }
            }
        }
        return formatText;
    }

    public static Drawable getDrawable(int drawableId) {
        return EasyShowApp.getApp().getResources().getDrawable(drawableId);
    }

    public static int getColor(int colorId) {
        return EasyShowApp.getApp().getResources().getColor(colorId);
    }

    public static String getString(int stringId, Object... formatArgs) {
        return EasyShowApp.getApp().getResources().getString(stringId, formatArgs);
    }

    public static String getString(int stringId) {
        return EasyShowApp.getApp().getResources().getString(stringId);
    }

    public static int getDimen(int resId) {
        return EasyShowApp.getApp().getResources().getDimensionPixelSize(resId);
    }

    /**
     * Both toast overloads post to the UI thread through EasyShowApp.runOnUiThread, so they can be
     * called from any thread. They use the application context, so no activity is needed.
     */
    public static void toast(final int msgRes) {
        EasyShowApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EasyShowApp.getApp(), msgRes, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void toast(final String msgRes) {
        EasyShowApp.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(EasyShowApp.getApp(), msgRes, Toast.LENGTH_SHORT).show();
            }
        });
    }

    //在桌面上检查快捷的名字是否创建--true是
    public static boolean isShortcutCreated() {
        // Asks the launcher's favorites provider for an entry titled with the app name; from FROYO
        // on, the launcher2 authority is used. installed starts as true, so a null cursor counts
        // as created. An empty cursor falls back to the CREATED_SHORTCUT preference that
        // createShortcut stores.
        String AUTHORITY = "com.android.launcher.settings";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            AUTHORITY = "com.android.launcher2.settings";
        }

        ContentResolver contentResolver = EasyShowApp.getApp().getContentResolver();
        Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/favorites?notify=true");
        Cursor cursor = contentResolver.query(CONTENT_URI, new String[]{
                        "title", "iconResource"}, "title=?",
                new String[]{getString(R.string.app_name)}, null);

        boolean installed = true;
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                installed = true;
            } else {
                installed = false;
            }
            cursor.close();
        }

        if (!installed) {
            installed = Preference.getBoolean(CacheKey.CREATED_SHORTCUT, false);
        }

        return installed;
    }

    /**
     * Sends the launcher an install-shortcut broadcast named after the app, with the launcher
     * icon, and with "duplicate" false so a second copy is not asked for. The shortcut opens
     * LoginActivity as a MAIN/LAUNCHER intent. The preference flag is set right after sending,
     * whether or not the launcher acts on it.
     */
    public static void createShortcut() {
        Context context = EasyShowApp.getApp();

        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        Parcelable iconResource = Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
        shortcut.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        shortcut.putExtra("duplicate", false);

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);

        intent.setClass(context, LoginActivity.class);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        context.sendBroadcast(shortcut);

        Preference.put(CacheKey.CREATED_SHORTCUT, true);
    }

    public static int getTextWidth(android.graphics.Paint paint, String text) {
        return (int) paint.measureText(text);
    }

    public static int getTextHeight(android.graphics.Paint paint, String text) {
        Paint.FontMetrics fm = paint.getFontMetrics();
        // Ascent is negative in font metrics, so descent minus ascent is the full line height. For
        // example, ascent -28.3 and descent 7.4 give 35.7, rounded up to 36. The text argument
        // plays no part.
        return (int) Math.ceil(fm.descent - fm.ascent);
    }

    public static void startViewUri(Context context, Uri uri) {
        Intent viewIntent = new Intent(Intent.ACTION_VIEW, uri);
        // With the package name as the Browser application id, a browser that honours this extra
        // reuses one window for all links from this app.
        viewIntent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        try {
            context.startActivity(viewIntent);
        } catch (ActivityNotFoundException anfe) {
            // 未安装相应的应用
            toast(R.string.do_not_have_proper_app_on_the_device);
            anfe.printStackTrace();
        }
    }

    /**
     * Returns the InputMethodManager result, true only when the keyboard was actually hidden. The
     * dialog must have a window that is attached.
     */
    public static boolean hideKeyboard(Dialog dialog) {
        InputMethodManager imm = (InputMethodManager) EasyShowApp.getApp().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(dialog.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        return imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * This is a toggle, so if the keyboard is already showing, the call can hide it instead.
     */
    public static void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * True when the running SDK level is below apiLevel. For example, with apiLevel 21 it is true
     * on level 19 and false on 21.
     */
    public static boolean beforePlatformApi(int apiLevel) {
        if (android.os.Build.VERSION.SDK_INT < apiLevel) {
            return true;
        } else {
            return false;
        }
    }

    public static String translateMapToJson(HashMap<String, Object> map) {
        if (null == sGson) {
            sGson = new Gson();
        }

        // The TypeToken gives Gson the full generic type, so values are written by their declared
        // Object type.
        Type type = new TypeToken<HashMap<String, Object>>() {
        }.getType();
        return sGson.toJson(map, type);
    }

    /**
     * Returns null for anything that is not a Gson LinkedTreeMap, such as a plain HashMap.
     * LinkedTreeMap is what Gson builds for JSON objects parsed into Object or Map fields.
     */
    public static String translateTreeMapToJson(Object raw) {
        if (null == sGson) {
            sGson = new Gson();
        }

        String result = null;
        if (raw instanceof com.google.gson.internal.LinkedTreeMap) {
            Type type = new TypeToken<LinkedTreeMap<String, Object>>() {
            }.getType();
            result = sGson.toJson(raw, type);
        }

        return result;
    }

    /**
     * Looks up the framework's status_bar_height dimension by name, and returns 0 when
     * getIdentifier finds nothing.
     */
    public static int getStatusBarHeight() {
        Resources resources = EasyShowApp.getApp().getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        int statusBarHeight = 0;
        if (resourceId > 0) {
            statusBarHeight = resources.getDimensionPixelSize(resourceId);
        }

        return statusBarHeight;
    }

    public static boolean isImageUrl(String url) {
        return !TextUtils.isEmpty(url) && URLUtil.isHttpUrl(url);
    }

    public static boolean isColorText(String text) {
        return !TextUtils.isEmpty(text) && text.startsWith("#");
    }

    public static void loadUserAvatar(String picName, ImageView imageView, int defaultImgRes) {
        // An empty picName becomes a null URL, which the loader treats as an empty URI and shows
        // defaultImgRes. The same default covers loading and failure. loadGiftPic works the same
        // way with its own folder.
        String url = TextUtils.isEmpty(picName) ? null : "http://www.survey-site.example/static/member/" + picName;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(defaultImgRes)
                .showImageOnFail(defaultImgRes)
                .showImageOnLoading(defaultImgRes)
                .build();

        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void loadGiftPic(String picName, ImageView imageView, int defaultImgRes) {
        String url = TextUtils.isEmpty(picName) ? null : "http://www.survey-site.example/static/gift/" + picName;

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(defaultImgRes)
                .showImageOnFail(defaultImgRes)
                .showImageOnLoading(defaultImgRes)
                .build();

        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    public static void loadLinksPic(String picUrl, ImageView imageView, int defaultImgRes) {

        // RGB_565 uses two bytes per pixel instead of four, with no alpha. EXACTLY decodes close
        // to the target view size to keep memory low.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(defaultImgRes)
                .showImageOnFail(defaultImgRes)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(defaultImgRes)
                .build();

        ImageLoader.getInstance().displayImage(picUrl, imageView, options);
    }

    /**
     * No view is involved: the bitmap, or the failure, reaches the caller only through listener.
     */
    public static void loadLinksPic(String picUrl, int defaultImgRes, ImageLoadingListener listener) {

        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(defaultImgRes)
                .showImageOnFail(defaultImgRes)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(defaultImgRes)
                .build();

        ImageLoader.getInstance().loadImage(picUrl, options, listener);
    }

    public static void loadRoundCornerPic(String picUrl, ImageView imageView, int radius) {
        // Sets no placeholder images, so the view stays empty while loading and on failure.
        // RoundedBitmapDisplayer clips the corners to radius pixels.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(radius))
                .build();

        ImageLoader.getInstance().displayImage(picUrl, imageView, options);
    }

    /**
     * 加载背景图片
     */
    public static void loadButtonBackground(final String picUrl, final View buttonView, int defaultImgRes) {
        // Wrapping buttonView in BackgroundViewAware lets the loader deliver to a plain View
        // rather than only an ImageView.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(defaultImgRes)
                .showImageOnFail(defaultImgRes)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY)
                .showImageOnLoading(defaultImgRes)
                .build();

        ImageLoader.getInstance().displayImage(picUrl, new BackgroundViewAware(buttonView), options);
    }

    /**
     * 加载ES页背景图片
     *
     * @param picUrl     图片URL
     * @param pageBackground 当前页的背景ImageView
     * @param defaultImgRes 默认的背景资源
     */
    public static void loadESPageBackground(String picUrl, ImageView pageBackground, int defaultImgRes) {

        // Keeps the default full-colour bitmap config and scale type, unlike the link loaders
        // above.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .resetViewBeforeLoading(true)
                .showImageForEmptyUri(defaultImgRes)
                .showImageOnFail(defaultImgRes)
                .build();

        ImageLoader.getInstance().displayImage(picUrl, pageBackground, options);
    }


    /*判断是否是正确的http的url*/
    public static boolean isHttpUrl(String url) {
        return url != null && !TextUtils.isEmpty(url) && URLUtil.isHttpUrl(url);
    }

    public static boolean isQiniuImage(String url) {
        // True only for URLs starting with one fixed image host prefix. parseUrlVersion and
        // addUrlVersion act only on such URLs.
        return !TextUtils.isEmpty(url) && url.startsWith("http://img-bucket.cdn.example/");
    }

    /**
     * Returns true as soon as any network reports CONNECTED. It returns false when there is no
     * ConnectivityManager, no network list, or no connected entry.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            Log.d("NetWorkState", "Unavailabel");
            return false;
        } else {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        Log.d("NetWorkState", "Availabel");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static String startTakePhoto(Activity activity) {

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The photo is named after the current time in milliseconds. The caller keeps the returned
        // path to find the picture when the result arrives under REQUEST_TAKE_PHOTO.
        String picName = System.currentTimeMillis() + ".jpg";//设置照片名称
        String photoPicPath = Config.IW_IMG_CACHE_PATH + File.separator + picName;
        File photoFile = new File(photoPicPath);
        Uri uri = Uri.fromFile(photoFile);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);// 更改系统默认存储路径

        activity.startActivityForResult(intent, UIConstant.REQUEST_TAKE_PHOTO);

        return photoPicPath;
    }

    /*显示加载对话框*/
    public static void showLoadingDialog(Activity activity) {
        // Skipped when the activity is finishing. Hiding first sets sLoadingDialog to null, so a
        // new dialog is always built for the given activity rather than reused from another one.
        if(!activity.isFinishing()) {
            CommonUtil.hideLoadingDialog();

            if(null == sLoadingDialog) {
                sLoadingDialog = new LoadingDialog(activity);
            }
            sLoadingDialog.show();
        }
    }

    public static void showLoadingDialog(Activity activity, String desc) {
        // Any existing dialog is dismissed first, so the new one is bound to this activity and desc.
        CommonUtil.hideLoadingDialog();
        if(null == sLoadingDialog) {
            sLoadingDialog = new LoadingDialog(activity, desc);
        }
        sLoadingDialog.show();
    }

    public static boolean hasLoadingDialog() {
        return sLoadingDialog != null;
    }

    /*隐藏加载对话框*/
    public static void hideLoadingDialog() {
        // Setting the field to null makes hasLoadingDialog report false and forces the next show
        // call to build a fresh dialog.
        if(null != sLoadingDialog) {
            sLoadingDialog.dismiss();
            sLoadingDialog = null;
        }
    }

    public static String getTextMd5(String rawText) {
        return MD5Util.getMD5String(rawText);
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range text. For example, "12a" and
     * "3000000000" both give 0, with the stack trace printed.
     */
    public static int parseNumber(String number) {
        int num = 0;
        try {
            if (!TextUtils.isEmpty(number)) {
                num = Integer.parseInt(number);
            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return num;
    }

    /**
     * Lists every integer from min to max inclusive, as strings: (2, 5) gives "2","3","4","5".
     * When min is above max, an error is logged and null is returned, so callers must check for
     * null.
     */
    public static String[] makeNumberRanges(int min, int max) {
        String[] numberRange = null;
        if (min <= max) {
            int size = (max - min) + 1;
            numberRange = new String[size];
            for (int i = 0; i < size; i += 1) {
                numberRange[i] = String.valueOf(min + i);
            }
        } else {
            Log.e("CompletionData line range error. min: " + min + " max: " + max);
        }
        return numberRange;
    }

    public static boolean hasStorage() {
        return hasStorage(true);
    }

    /**
     * MOUNTED returns true, after a real write probe when write access is required.
     * MOUNTED_READ_ONLY returns true only when write access is not required. Every other state
     * returns false.
     */
    public static boolean hasStorage(boolean requireWriteAccess) {
        boolean result = true;
        String state = Environment.getExternalStorageState();

        if (Environment.MEDIA_MOUNTED.equals(state)) {
            if (requireWriteAccess) {
                result = checkFsWritable();
            } else {
                result = true;
            }
        } else if (!requireWriteAccess && Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            result = true;
        } else {
            result = false;
        }

        return result;
    }

    private static boolean checkFsWritable() {
        // Create a temporary file to see whether a volume is really writeable.
        String directoryName = Environment.getExternalStorageDirectory().toString() + "/DCIM";
        File directory = new File(directoryName);
        // Makes DCIM if it is missing; if mkdirs fails, the volume is reported as not writable.
        if (!directory.isDirectory()) {
            if (!directory.mkdirs()) {
                return false;
            }
        }
        File f = new File(directoryName, ".probe");
        try {
            // Remove stale file if any
            if (f.exists()) {
                f.delete();
            }
            // createNewFile returns false when the file could not be made. The probe is deleted
            // again, so a successful check leaves nothing behind.
            if (!f.createNewFile()) {
                return false;
            }
            f.delete();
            return true;
        } catch (IOException ex) {
            return false;
        }
    }

    /**
     * Reads the digits after the first "v=" in a URL that passes isQiniuImage. For example, a URL
     * ending "?v=12" gives 12. Other URLs, or ones with no match, give 0.
     */
    public static int parseUrlVersion(String picUrl) {
        int version = 0;
        if (isQiniuImage(picUrl)) {
            Matcher matcher = URL_VERSION.matcher(picUrl);
            if (matcher.find()) {
                String versionText = matcher.group(1);
                version = parseNumber(versionText);
            }
        }

        return version;
    }

    /**
     * For URLs that pass isQiniuImage, the first "v=digits" is replaced with the new version, or v
     * is added as a parameter through ServerRequest.appendUrlParam when none is present. Other
     * URLs are returned unchanged.
     */
    public static String addUrlVersion(String picUrl, int version) {
        String versionUrl = picUrl;

        if (isQiniuImage(picUrl)) {
            Matcher matcher = URL_VERSION.matcher(picUrl);
            if (matcher.find()) {
                versionUrl = matcher.replaceFirst("v=" + version);
            } else {
                Map map = new HashMap<>();
                map.put("v", version);
                versionUrl = ServerRequest.appendUrlParam(picUrl, map);
            }
        }

        return versionUrl;
    }
}

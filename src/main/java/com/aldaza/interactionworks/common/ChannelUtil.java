/*
 * Returns the UMENG_CHANNEL meta-data value as text. It falls back to DEFAULT_CHANNEL when the
 * meta-data is missing or the package lookup fails.
 */
package com.aldaza.interactionworks.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the distribution channel from the manifest's UMENG_CHANNEL meta-data.
 */
public class ChannelUtil {
    public static final String DEFAULT_CHANNEL = "official";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("UMENG_CHANNEL") != null) {
                // Using toString covers meta-data stored as a number as well as a string.
                return info.metaData.get("UMENG_CHANNEL").toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Also reached after a NameNotFoundException, which is only printed.
        return DEFAULT_CHANNEL;
    }
}

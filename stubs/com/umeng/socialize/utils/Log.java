// Stand-in for the Umeng social SDK's log switch: nothing is logged either way.
package com.umeng.socialize.utils;

public class Log {

    public static boolean LOG;
}

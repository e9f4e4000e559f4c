/*
 * Static logger that writes to the Android log under one fixed tag only while debug is on,
 * prefixing each message with a stack frame chosen by a fixed depth.
 */
package com.vellalia.sdk.abroad.utils;

import android.util.Log;

public class LeyoLogUtil {
    private static final String TAG = "LeyoGameSDK_Log";
    private static boolean Debug;

    public static void setDebug(boolean debug){
        Debug=debug;
    }

    public static boolean isDebug(){
        return Debug;
    }

    public static void logI(String msg){
        print(Log.INFO, msg);
    }

    public static void logV(String msg){
        print(Log.VERBOSE, msg);
    }

    public static void logE(String msg){
        print(Log.ERROR, msg);
    }

    private static void print(int priority, String msg){
        if (Debug) {
            Log.println(priority, TAG, getStackTrace() + ": " + msg);
        }
    }

    private static String getStackTrace(){
        // The index counts frames down through print and a logX method, so adding or removing a
        // call layer changes which frame gets reported.
        return Thread.currentThread().getStackTrace()[4].toString();//0获取调用堆栈,1获取当前方法getStackTrace,2获取调用者getStackTrace,3获取当前方法logI,以此类推
    }
}

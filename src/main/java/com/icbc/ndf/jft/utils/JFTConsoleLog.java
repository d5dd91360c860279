/*
 * Writes debug output to Logcat at error level under one tag and, for some calls, appends lines to
 * an hourly text file on external storage. Every public logging method first checks the static
 * IsTest flag and returns at once when it is false, so nothing is logged by default. Objects
 * become text through getStr. File writes go through LogToFile, which holds a shared lock so
 * threads do not interleave file creation and writes.
 */
package com.icbc.ndf.jft.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class JFTConsoleLog {

    /**
     * Global switch read by isLog. It starts false, so set it to true before logging.
     */
    public static Boolean IsTest = false;
    private static String Tag = "JFTInject";
    /**
     * Guards LogToFile so concurrent callers create the directory and file and append entries one
     * at a time.
     */
    private static Object mLock = new Object();

    private static boolean isLog(){
        return IsTest;
    }

    /**
     * Never throws: a null argument makes toString throw, and the catch returns the preset text
     * error null.
     */
    public static String getStr(Object object)
    {
        String msg = "error null";
        try {

            msg = object.toString();
        }
        catch (Exception e)
        {
            return msg;
        }
        return msg;
    }

    /**
     * Despite its name, this is gated by IsTest like the others. It logs the time and text to
     * Logcat and also appends the text to the file.
     */
    public static void ForceLog(Object o) {
        if (!isLog())
        {
            return;
        }

        Log.e(Tag, "          " + getCurrentTime());
        Log.e(Tag,getStr(o));

        LogToFile(getStr(o));
    }

    /**
     * Writes to Logcat only; unlike the overload without a title, it writes no entries to the
     * file. Entries come out in HashMap iteration order, not insertion order.
     */
    public static void Log(String Title,HashMap<String, String> map) {
        if (!isLog())
        {
            return;
        }

        Log.e(Tag, "          " + getCurrentTime());
        Log.e(Tag, Title+"--------start------------");

        for (String s: map.keySet()){

            Log.e(Tag,s+" : "+ getStr(map.get(s)));

        }
        Log.e(Tag,Title+"--------end------------");


    }

    /**
     * Writes each entry both to Logcat and as its own file line, so a map of three entries takes
     * the lock three times.
     */
    public static void Log(HashMap<String, String> map) {

        if (!isLog())
        {
            return;
        }

        Log.e(Tag, "          " + getCurrentTime());
        for (String s: map.keySet()){

            Log.e(Tag,s+" : "+ getStr(map.get(s)));
            LogToFile(Tag+":"+s+" : "+ getStr(map.get(s)));
        }


    }


    /**
     * Calendar months are zero-based, hence the +1. Fields are not zero-padded, so five minutes
     * past nine prints as 9:5.
     */
    private static String getCurrentTime(){
        Calendar mCalendar =  Calendar.getInstance();
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        return mCalendar.get(Calendar.YEAR) + "-"
                + (mCalendar.get(Calendar.MONTH) + 1) + "-"
                + mCalendar.get(Calendar.DAY_OF_MONTH) + " "
                + mCalendar.get(Calendar.HOUR_OF_DAY) + ":"
                + mCalendar.get(Calendar.MINUTE) + ":"
                + mCalendar.get(Calendar.SECOND);

    }


    /**
     * Writes to Logcat only, with the time on the start line instead of on a line of its own.
     */
    public static void Log(String title,Object o) {
        if (!isLog())
        {
            return;
        }

        Log.e(Tag, "          ");
        Log.e(Tag, title+"----start--"+getCurrentTime());
        Log.e(Tag, getStr(o));
        Log.e(Tag, title+"--------end------------");

    }

    public static void Log(Object o) {
        if (!isLog())
        {
            return;
        }

        Log.e(Tag, "          " + getCurrentTime());
        Log.e(Tag,getStr(o));

        LogToFile(getStr(o));
    }

    /**
     * The pattern stops at the hour, so the file name changes once per hour and each clock hour
     * gets its own log file.
     */
    public static String yyyy_MM_DD_HH_format(long now)
    {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH");
        return simpleDateFormat.format(new Date(now));
    }

    public static void LogToFile(Object o) {
        if (!isLog())
        {
            return;
        }

        synchronized(mLock) {
            try
            {


                String sdcardPath = Environment.getExternalStorageDirectory().toString();
                String logDirPath = sdcardPath + File.separator + "jftinject";
                String path = logDirPath +"/"+yyyy_MM_DD_HH_format(System.currentTimeMillis())+ ".txt";
                File file = new File(path);
                if (!file.exists()) {
                    try {
                        File logDir = new File(logDirPath);
                        if (!logDir.exists()) {
                            logDir.mkdirs();
                        }
                        file.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                FileWriter write = null;
                try {
                    write = new FileWriter(file, true);// true代表补加原文件
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }

                // Any failure here, including a writer that could not be opened, ends in a catch.
                // The entry is then dropped without notice, and an opened writer is closed.
                try {
                    write.write(getCurrentTime()+":");
                    write.write(getStr(o)+"\r\n");
                    write.flush();
                    write.close();

                } catch (IOException e) {
                    e.printStackTrace();
                    write.close();
                }

            }catch (Exception e)
            {
                e.printStackTrace();
            }
        }

    }

}

/*
 * Logs at error level through Log.e, but isDebugEnabled returns false, so nothing is written.
 */
package com.velrivia.s10.utils;

import android.util.Log;

public class DebugLog
{
    public static void log(String TAG, String text)
    {
        if(isDebugEnabled())
        {
            Log.e(TAG, text);
        }
    }
    private static boolean isDebugEnabled()
    {
        return false;
    }
}

/*
 * Stateless helpers used across screens: reading the app version, URL-encoding parameters,
 * formatting times and ages, and detaching drawable callbacks from a view tree.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;

public class Util
{
    /**
     * The manifest's versionCode, or -1 when it cannot be read.
     */
    public static int getVersionCode(Context context)
    {
        try
        {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return -1;
        }
    }

    /**
     * UTF-8 form encoding; null gives "null", as ScoresSubmitActivity.encodeParam does.
     */
    public static String urlEncode(String value)
    {
        try
        {
            // URLEncoder turns spaces into + and other characters into %XX of their UTF-8 bytes,
            // so "a b" gives "a+b" and "é" gives "%C3%A9".
            return value != null ? URLEncoder.encode(value, "UTF-8") : "null";
        }
        catch (UnsupportedEncodingException e)
        {
            // Every Java platform must support UTF-8, so this branch is not reached in practice.
            throw new RuntimeException(e);
        }
    }

    /**
     * A result in milliseconds as seconds with three decimals: 12345 gives "12.345".
     */
    public static String formatDecimal(int millis)
    {
        // Locale.US forces a dot as the separator on any device. %.3f rounds, so 999 gives "0.999"
        // and 5 gives "0.005".
        return String.format(Locale.US, "%.3f", millis / 1000.0);
    }

    /**
     * An age in seconds in its largest whole unit: 59 gives "59 sec", 7200 "2 h".
     */
    public static String formatDuration(int seconds)
    {
        // Units truncate rather than round, so 119 gives "1 min" and 86399 gives "23 h".
        if (seconds < 60)
        {
            return seconds + " sec";
        }
        if (seconds < 3600)
        {
            return (seconds / 60) + " min";
        }
        if (seconds < 86400)
        {
            return (seconds / 3600) + " h";
        }
        // A year counts as 365 days of 86400 seconds, 31536000, which fits in an int. 400 days
        // gives "1 years".
        if (seconds < 86400 * 365)
        {
            return (seconds / 86400) + " days";
        }
        return (seconds / (86400 * 365)) + " years";
    }

    /**
     * Drops the drawable callbacks of a view and all its children, so the drawables no longer hold
     * the views.
     */
    public static void recycleView(View view)
    {
        Drawable background = view.getBackground();
        if (background != null)
        {
            // The drawable's callback points back at the view, so clearing it lets a discarded
            // view hierarchy be collected even if the drawable outlives it.
            background.setCallback(null);
        }
        if (view instanceof ImageView)
        {
            Drawable drawable = ((ImageView) view).getDrawable();
            if (drawable != null)
            {
                drawable.setCallback(null);
            }
        }
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            // The recursion descends depth-first through every nested group, so a call on the root
            // covers the whole tree.
            for (int i = 0; i < group.getChildCount(); i++)
            {
                recycleView(group.getChildAt(i));
            }
        }
    }
}

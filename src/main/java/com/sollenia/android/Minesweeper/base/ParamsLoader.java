/*
 * Reads configuration values stored as string resources, found by name at runtime within the app's
 * package. A missing name gives null from getString, the default from getLong and false from
 * getBoolean.
 */
package com.sollenia.android.Minesweeper.base;

import android.content.Context;
import android.util.Log;

public class ParamsLoader
{
    private final Context context;

    public ParamsLoader(Context context)
    {
        if (context == null)
        {
            throw new NullPointerException("Context cannot be null");
        }
        this.context = context;
    }

    public long getLong(String name, long defaultValue)
    {
        long value = defaultValue;

        String sValue = this.getString(name);
        if (sValue != null)
        {
            try
            {
                value = Long.parseLong(sValue);
            }
            catch (NumberFormatException e)
            {
                // An unparsable value is logged and the default is kept.
                Log.e("ParamsLoader", "NumberFormatException parsing " + sValue);
            }
        }

        return value;
    }

    public String getString(String name)
    {
        String value = null;

        int id = this.getResourceId(name, "string");
        if (id != 0)
        {
            value = this.context.getString(id);
        }

        return value;
    }

    public boolean getBoolean(String name)
    {
        // Matches "true" ignoring case; any other text, or a missing resource, gives false.
        return "true".equalsIgnoreCase(this.getString(name));
    }

    private int getResourceId(String name, String type)
    {
        // getIdentifier returns 0 when no resource has that name and type, and getString treats 0
        // as missing.
        return (this.context == null) ? 0 : this.context.getResources().getIdentifier(name, type,
                this.context.getPackageName());
    }
}

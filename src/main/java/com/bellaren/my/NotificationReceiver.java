/*
 * Keeps a one-shot notification flag under key NGT in the app's private preferences. SaveNotify
 * writes "1" for true or an empty string for false; LoadNotify reports whether a non-empty value
 * is stored and then clears it. Both cast the context to Activity to get the package name used as
 * the preferences file name.
 */
package com.bellaren.my;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class NotificationReceiver
{

    private static final String TAG = "NotificationReceiver";
    private static final String TYPE_TAG = "NGT";

    public static void SaveNotify(Context context, boolean setValue)
    {
        String _saveValue = "";

        if (setValue)
        {
            _saveValue = "1";
        }

        SharedPreferences settings = context.getSharedPreferences(((Activity) context).getApplication().getPackageName(),
                                                                     Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = settings.edit();
        editor.putString(TYPE_TAG, _saveValue);
        editor.commit();
    }

    public static boolean LoadNotify(Context context)
    {
        boolean _hasValue = false;

        SharedPreferences settings = context.getSharedPreferences(((Activity) context).getApplication().getPackageName(),
                                                                     Context.MODE_PRIVATE);

        String _savedValue = "";
        try
        {
            _savedValue = settings.getString(TYPE_TAG, "");
        }
        catch (Exception ex)
        {
            ex.printStackTrace();

            // Reached only when a stored NGT value has another type, such as a boolean true, whose
            // toString "true" then counts as set.
            _savedValue = settings.getAll().get(TYPE_TAG).toString();
        }

        if (_savedValue != null && !_savedValue.equals(""))
        {
            _hasValue = true;
        }

        // Clearing after every read is what makes the flag one-shot.
        SaveNotify(context, false);

        return _hasValue;
    }
}

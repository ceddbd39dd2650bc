/*
 * Stores string and long values in a private SharedPreferences file reached through the current
 * SQActivity and named after its package plus "Settings". A missing key reads back as "" or 0. An
 * empty key is ignored: reads return those same defaults and writes do nothing.
 */
package com.ralvanex.framework;

public class SQSettings
{
    public static String getSetting(String setting)
    {
        if (setting.length() == 0)
            return "";
        android.content.SharedPreferences settings = getPreferences();
        return settings.getString(setting, "");
    }

    public static void putSetting(String setting, String value)
    {
        if (setting.length() == 0)
            return;
        android.content.SharedPreferences settings = getPreferences();
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putString(setting, value);
        // commit writes synchronously, so the value is persisted by the time the method returns.
        editor.commit();
    }

    public static long getLong(String setting)
    {
        if (setting.length() == 0)
            return 0;
        android.content.SharedPreferences settings = getPreferences();
        return settings.getLong(setting, 0);
    }

    public static void putLong(String setting, long value)
    {
        if (setting.length() == 0)
            return;
        android.content.SharedPreferences settings = getPreferences();
        android.content.SharedPreferences.Editor editor = settings.edit();
        editor.putLong(setting, value);
        editor.commit();
    }

    private static android.content.SharedPreferences getPreferences()
    {
        // Needs a live SQActivity instance; the preferences file name comes from its package name.
        SQActivity activity = SQActivity.getInstance();
        String settings_name = activity.getPackageName() + "Settings";
        return activity.getSharedPreferences(settings_name, android.content.Context.MODE_PRIVATE);
    }

}

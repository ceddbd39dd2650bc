package com.ralvanex.game;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;

import com.ralvanex.framework.SQActivity;

import java.util.Locale;

/**
 * Static bridge between game code and Android locale settings. Both methods are static, and the
 * class holds no state.
 */
public class PokerLocalizationImpl
{

    /**
     * Установить нативную локаль, которая переопределяет стандартную.
     * Позволяет отображать окна активити и диалогов на соответсвующем языке.
     *
     * @param locale_str строка с локалью в стиле Java. Например: "ru-RU"
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    public static void set_native_locale(final String locale_str)
    {
        // The configuration change runs on the UI thread. If no activity instance exists by then,
        // nothing changes.
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                SQActivity activity = SQActivity.getInstance();
                if (activity == null)
                    return;

                // на данном этапе жода менять свойства локальных ресурсов нельзя
                // надо подменить текущий конфиг и запросить ему обновление ресурсов

                Resources resources = activity.getBaseContext().getResources();
                Configuration app_config = resources.getConfiguration();

                // A tag such as "ru-RU" gives the language "ru" and the country "RU"; "ru" alone
                // gives the language only.
                String[] tag = locale_str.split("-");
                Locale native_locale = new Locale(tag[0], tag.length > 1 ? tag[1] : "");

                // API >= 17:
                //    Configuration.setLocale()
                // API < 17:
                //    Configuration.locale

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                    app_config.locale = native_locale;
                else
                    app_config.setLocale(native_locale);

                resources.updateConfiguration(app_config, resources.getDisplayMetrics());
            }
        });
    }

    /**
     * Получить список локалей, установленных в настройках устройства
     *
     * Пример:
     *
     * {"ru_RU", "en_US", "de_DE"}
     *
     * @return массив локалей
     */
    public static String[] getDeviceLocales()
    {
        // Before API 24 there is no LocaleList, so the array always holds exactly one element: the
        // default locale.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
        {
            return new String[] {Locale.getDefault().toString()};
        }
        else
        {
            LocaleList localeList = LocaleList.getDefault();
            String[] locales = new String[localeList.size()];

            for (int i = 0; i < locales.length; i++)
            {
                // toString gives the underscore form, such as "ru_RU", not the hyphen form that
                // set_native_locale takes.
                locales[i] = localeList.get(i).toString();
            }

            return locales;
        }
    }
}

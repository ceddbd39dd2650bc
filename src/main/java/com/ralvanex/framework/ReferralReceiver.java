/*
 * Receives the install-referrer broadcast, rejects other actions and empty referrer extras,
 * URL-decodes the value as UTF-8 and stores it in a private preferences file under one key. After
 * storing, it notifies the running SQActivity if one exists. The static helpers read and remove
 * that same key, so retrieveReferral returns null until a referral is stored or after
 * cleanReferral.
 */
package com.ralvanex.framework;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralvanex.framework.utils.LOG;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Перехват рефералов из маркета
 */
public class ReferralReceiver extends BroadcastReceiver
{

    /**
     * Store, retrieve and clean all share this key and file name, so changing either orphans saved
     * referrals.
     */
    private final static String PREFS_KEY = "Referral";
    private final static String PREFS_FILE_NAME = "ReferralParamsFile";

    @Override
    public void onReceive (Context context, Intent intent)
    {
        LOG.INFO("[ReferralReceiver] onReceive " + context.toString() + " " + intent.toString());

        // Получаем экшен intent'а
        String action = intent.getAction();

        // Проверяем, что приложение вызвано именно для обработки referrer
        if (!action.equals("com.android.vending.INSTALL_REFERRER"))
        {
            LOG.WARN("[ReferralReceiver] Ошибка, неверный intent");
            return;
        }

        // Поскольку в интенте может быть или не быть referrer, то получаем его аккуратно
        String referrer = intent.getStringExtra("referrer");

        // An empty string is treated like a missing extra, so nothing is stored or signalled.
        if ( referrer == null || referrer.length() == 0)
        {
            LOG.WARN("[ReferralReceiver] Ошибка, referrer==null, либо пуст");
            return;
        }

        LOG.INFO("[ReferralReceiver] referrer: " + referrer);

        // Декодируем referrer из параметров URL в формате "UTF-8"
        String decodedReferrer;

        try
        {
            // For example utm_source%3Dplay decodes to utm_source=play; a malformed percent escape
            // throws IllegalArgumentException and the referral is dropped.
            decodedReferrer = URLDecoder.decode(referrer, "UTF-8");
        }
        catch (UnsupportedEncodingException | IllegalArgumentException ex)
        {
            // Ошибка при декодировании битого referrer
            LOG.WARN("[ReferralReceiver] Ошибка декодирования refferer: " + ex.toString());
            return;
        }      

        // Сохраняем referral в настройках
        storeReferral(context, decodedReferrer);

        // Посылаем сигнал в игру
        SQActivity sqActivity = SQActivity.getInstance();
        // The activity may not be running when the broadcast arrives; the referral is still
        // persisted for a later retrieveReferral.
        if (sqActivity != null)
        {
            sqActivity.push_referral();
            sqActivity.onReferralReceive(context, intent);
        }
    }

    public static void storeReferral (Context context, String referral)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.putString(PREFS_KEY, referral);
        // commit writes synchronously, so the value is saved before onReceive notifies the
        // activity.
        editor.commit();
    }

    public static String retrieveReferral (Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);

        return preferences.getString(PREFS_KEY, null);
    }

    public static void cleanReferral (Context context)
    {
        SharedPreferences preferences = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        editor.remove(PREFS_KEY);
        editor.commit();
    }
}

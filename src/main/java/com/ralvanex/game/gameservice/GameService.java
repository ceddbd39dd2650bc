/*
 * Connects the native game to Google Play Games and Google+ through one GoogleApiClient. Native
 * code calls the static FromNative methods. Most of them move to the UI thread and call a private
 * instance method on PokerActivity.game_service(); the availability and login queries read flags
 * on the calling thread. initialize() starts the connection. onConnected records the login,
 * reports the player id, and accepts incoming game requests, splitting their payloads into invites
 * and wishes. onConnectionFailed may start a sign-in screen whose result has to be forwarded by
 * the activity to handleActivityResult, which reconnects. Failures go through onError, which
 * disconnects and reports a failed login to native code.
 */
package com.ralvanex.game.gameservice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.ralvanex.framework.resources.ResHelper;
import com.ralvanex.framework.utils.LOG;
import com.ralvanex.game.Config;
import com.ralvanex.game.PokerActivity;
import com.ralvanex.pokerjet.R;

import java.io.UnsupportedEncodingException;
import java.util.HashSet;
import java.util.List;

/**
 * A single instance is registered as the client's connection listener, its failure listener and
 * the callback for Google+ people loads.
 */
public class GameService implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback<People.LoadPeopleResult>
{
    // Префикс данных сообщения для отправки приглашений с помощью REQUESTS Google Play Game Service
    final static private String INVITE_PAYLOAD_PREFIX = "__INVITE__";
    // Префикс данных сообщения для отправки пожеланий с помощью REQUESTS Google Play Game Service
    final static private String WISH_PAYLOAD_PREFIX = "__WISH__";

    /**
     * Stays null when the constructor returns early on old Android versions. Most methods check
     * for null before using it.
     */
    private GoogleApiClient m_client = null;

    /**
     * Set once in the constructor and never updated afterwards.
     */
    private boolean m_available = false;
    /**
     * True only after onConnected got a player id. It is cleared by onConnectionFailed and logout.
     */
    private boolean m_logged_in = false;

    public GameService(Context context)
    {
        // The early return leaves m_client null and m_available false, so every later call does
        // nothing, and the FromNative queries report false.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO)
        {
            // В андроид версии 2.2 и ниже не поддерживаются Google Play Game Services
            return;
        }

        // Availability is recorded, but the client is built either way; connecting is left to
        // initialize().
        m_available = (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);

        // This object is passed as both the connection callbacks and the failure listener.
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context, this, this);
        builder.addApi(Games.API).addScope(Games.SCOPE_GAMES);
        builder.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).addScope(Plus.SCOPE_PLUS_PROFILE);
        m_client = builder.build();
    }

    /**
     * connect() is asynchronous. Its outcome arrives in onConnected or onConnectionFailed, not as
     * a return value. An already connected client is left as it is.
     */
    private void initialize()
    {
        if (m_client == null)
        {
            return;
        }

        if (!m_client.isConnected())
        {
            m_client.connect();
        }
    }

    private boolean isLoggedIn()
    {
        return m_logged_in;
    }

    private boolean isAvailable()
    {
        return m_available;
    }

    /**
     * Offers a two-item list. The item's position selects the screen: 0 for achievements, 1 for
     * leaderboards. The order of the string array must therefore match the switch below.
     */
    private void openDashboard()
    {
        if (m_client == null || !m_client.isConnected())
        {
            return;
        }

        final PokerActivity activity = PokerActivity.getInstance();
        if (activity == null)
        {
            return;
        }

        LOG.INFO("Показ диалога с выбором окна для просмотра: ачивки или лидерборды");

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.gp_game_services_alert_title);
        builder.setItems(
                new String[] {
                        ResHelper.getString(R.string.gp_game_services_alert_achieves),
                        ResHelper.getString(R.string.gp_game_services_alert_leaderboards)
                },
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which)
                    {
                        // Checked again because the connection may have dropped while the list was
                        // on screen.
                        if (m_client == null || !m_client.isConnected())
                        {
                            return;
                        }

                        PokerActivity activity = PokerActivity.getInstance();
                        if (activity == null)
                        {
                            return;
                        }

                        Intent intent = null;

                        try
                        {
                            // An index other than 0 or 1 leaves intent null, and nothing is
                            // started.
                            switch (which)
                            {
                                case 0:
                                    intent = Games.Achievements.getAchievementsIntent(m_client);
                                    break;

                                case 1:
                                    intent = Games.Leaderboards.getAllLeaderboardsIntent(m_client);
                                    break;
                            }
                        }
                        catch (Exception e)
                        {
                            // Any exception from getting the intent disconnects and reports a
                            // failed login through onError.
                            LOG.ERROR("Ошибка при получении intent ачивок / лидербордов: " + e.toString());

                            onError();
                        }

                        if (intent != null)
                        {
                            // The result comes back to handleActivityResult under the same code.
                            activity.startActivityForResult(intent, Config.IntentRequestCodes.GAMESERVICE_ACHIEVES_LEADERBOARDS);
                        }
                    }
                }
        );
        builder.setNegativeButton(R.string.auth_cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which)
            {
                dialog.cancel();
            }
        });
        builder.create().show();
    }

    /**
     * Loads the user's Google+ connections asynchronously. The result goes to onResult, because
     * this object is the callback. Any exception thrown by the call is logged and passed to
     * onError.
     */
    private void getFriends()
    {
        if (m_client == null)
        {
            return;
        }

        try
        {
            Plus.PeopleApi.loadConnected(m_client).setResultCallback(this);
        }
        catch (Exception e)
        {
            LOG.ERROR("Ошибка при загрузке списка друзей google+ :" + e.toString());

            onError();
        }
    }

    /**
     * Fire-and-forget: the returned result is not read. Failure is noticed only if the call
     * throws.
     */
    private void unlockAchievement(final String achieve_id)
    {
        if (m_client == null || !m_client.isConnected())
        {
            return;
        }

        try
        {
            Games.Achievements.unlock(m_client, achieve_id);
        }
        catch (Exception e)
        {
            LOG.ERROR("Ошибка разблокировки достижения: " + e.toString());

            onError();
        }
    }

    /**
     * Also fire-and-forget; value is sent as given, with no range check here.
     */
    private void submitScore(final String score_id, final long value)
    {
        if (m_client == null || !m_client.isConnected())
        {
            return;
        }

        try
        {
            Games.Leaderboards.submitScore(m_client, score_id, value);
        }
        catch (Exception e)
        {
            LOG.ERROR("Ошибка постинга лидерборда: " + e.toString());

            onError();
        }
    }

    /**
     * Opens the Play Games screen for sending a request. It carries the payload as UTF-8 bytes,
     * the title and the app icon.
     */
    private void openRequestSend(final String payload, final String title, final int type)
    {
        if (m_client == null || !m_client.isConnected())
        {
            return;
        }

        final PokerActivity activity = PokerActivity.getInstance();
        if (activity == null)
        {
            return;
        }

        Bitmap icon_bitmap = BitmapFactory.decodeResource(activity.getResources(), R.drawable.icon);

        // Starts as an empty array so payload_bytes is never null, even if the encoding step
        // throws.
        byte[] payload_bytes = new byte[0];
        try
        {
            payload_bytes = payload.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            // Нереально, UTF-8 точно поддерживается
        }

        // In Games.Requests.getSendIntent, the 1 is the request lifetime in days. The result is
        // handled in handleActivityResult.
        activity.startActivityForResult(Games.Requests.getSendIntent(m_client, type, payload_bytes, 1, icon_bitmap, title), Config.IntentRequestCodes.GAMESERVICE_REQUEST_SEND);
    }

    /**
     * The payload is the prefix plus the id. For user_id "42" this gives "__INVITE__42", which
     * onConnected on the receiving side strips back to "42".
     */
    private void openInviteSend(String user_id)
    {
        openRequestSend(INVITE_PAYLOAD_PREFIX + user_id, ResHelper.getString(R.string.gp_game_services_invite),
                GameRequest.TYPE_GIFT);
    }

    /**
     * Same scheme with the wish prefix and the wish request type, so "42" becomes "__WISH__42".
     */
    private void openWishSend(String user_id)
    {
        openRequestSend(WISH_PAYLOAD_PREFIX + user_id, ResHelper.getString(R.string.gp_game_services_wish),
                GameRequest.TYPE_WISH);
    }

    /**
     * Nothing happens on suspension, so m_logged_in keeps its value.
     */
    @Override
    public void onConnectionSuspended(int cause)
    {
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult result)
    {
        // Only these two codes can be fixed by the user signing in. Any other code, or a sign-in
        // that can't be started, is reported to native as a failure.
        boolean need_login = (result.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED ||
                result.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED);
        // Set only once the sign-in screen has really been started. In every other case native
        // code is told the login failed.
        boolean signing_in = false;

        if (need_login)
        {
            LOG.INFO("Требуется выполнить логин в Google Play Game Service");

            PokerActivity activity = PokerActivity.getInstance();
            if (activity != null)
            {
                try
                {
                    // The result comes back to handleActivityResult. A successful sign-in there calls
                    // connect() again.
                    result.startResolutionForResult(activity, Config.IntentRequestCodes.GAMESERVICE);
                    signing_in = true;
                }
                catch (IntentSender.SendIntentException e)
                {
                    LOG.ERROR("Ошибка при отправке интента: " + e.toString());
                }
            }
        }
        if (!signing_in)
        {
            LOG.INFO("Не удалось выполнить вход в GooglePlay Game Service: " + result.toString());

            PokerActivity.safePostToGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    GameService.nativeOnLoginFailed();
                }
            });
        }

        // Cleared in every case, including while a sign-in screen is open, and set again only in
        // onConnected.
        m_logged_in = false;
    }

    @Override
    public void onConnected(Bundle bundle)
    {
        LOG.INFO("Выполнен вход в GooglePlay Game Service");

        // With no player id, the connection is treated as a failure through onError, and no
        // requests are read.
        final String player_id = Games.Players.getCurrentPlayerId(m_client);
        if (player_id != null)
        {
            m_logged_in = true;

            LOG.INFO("Идентификатор пользователя в GooglePlay Game Service: " + player_id);

            PokerActivity.safePostToGLThread(new Runnable()
            {
                @Override
                public void run()
                {
                    GameService.nativeOnLogin(player_id);
                }
            });

            // Разбираем полученные игровые запросы: приглашения и пожелания, и принимаем их
            HashSet<String> user_ids_invites = new HashSet<String>();
            HashSet<String> user_ids_wishes = new HashSet<String>();

            List<GameRequest> gameRequests = Games.Requests.getGameRequestsFromBundle(bundle);
            for (GameRequest req : gameRequests)
            {
                // Defaults to an empty string, so an undecodable payload matches neither prefix
                // but is still accepted below.
                String payload = "";
                try
                {
                    payload = new String(req.getData(), "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                }

                if (payload.startsWith(INVITE_PAYLOAD_PREFIX))
                {
                    user_ids_invites.add(payload.substring(INVITE_PAYLOAD_PREFIX.length()));
                }
                else if (payload.startsWith(WISH_PAYLOAD_PREFIX))
                {
                    user_ids_wishes.add(payload.substring(WISH_PAYLOAD_PREFIX.length()));
                }

                // Every request in the bundle is accepted, whatever its payload.
                Games.Requests.acceptRequest(m_client, req.getRequestId());
            }

            if (user_ids_invites.size() > 0)
            {
                // Copied into a final array so the Runnable can capture it. HashSet order is not
                // defined, so the ids arrive in no particular order.
                final String[] userids = user_ids_invites.toArray(new String[0]);

                PokerActivity.safePostToGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GameService.nativeOnInvitesReceived(userids);
                    }
                });
            }

            if (user_ids_wishes.size() > 0)
            {
                final String[] userids = user_ids_wishes.toArray(new String[0]);

                PokerActivity.safePostToGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        GameService.nativeOnWishesReceived(userids);
                    }
                });
            }
        }
        else
        {
            LOG.INFO("Ошибка получения идентификатора пользователя в GooglePlay Game Service!");

            onError();
        }
    }

    @Override
    public void onResult(People.LoadPeopleResult loadPeopleResult)
    {
        // A null buffer means nothing to report, and native code is not called.
        PersonBuffer personBuffer = loadPeopleResult.getPersonBuffer();
        if (personBuffer == null)
        {
            return;
        }

        LOG.INFO("Получены друзья с GooglePlus, количество: " + personBuffer.getCount());

        // Sized to the buffer's count. i points at the next free slot and moves only when a usable
        // id is stored.
        final String[] friends_userids_final = new String[personBuffer.getCount()];

        int i = 0;
        for (Person person : personBuffer)
        {
            if (person == null)
            {
                continue;
            }

            String id = person.getId();
            if (id == null)
            {
                continue;
            }

            friends_userids_final[i] = id;
            i++;
        }

        // Closing releases the buffer's data, so the ids are copied into the array before this
        // call.
        personBuffer.close();

        // With a count of zero the array is empty, and native code is not called.
        if (friends_userids_final.length == 0)
        {
            return;
        }

        PokerActivity.safePostToGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                GameService.nativeSetFriends(friends_userids_final);
            }
        });
    }

    public void handleActivityResult(int request_code, int response_code, Intent intent)
    {
        // The codes are those used when starting the activities; the activity has to
        // pass its results here.
        if (request_code == Config.IntentRequestCodes.GAMESERVICE)
        {
            // After a successful sign-in, connecting again leads back to onConnected, or to
            // onConnectionFailed if it still fails.
            if (response_code == Activity.RESULT_OK)
            {
                LOG.INFO("Получен успешный intent о логине в GooglePlay Game Service");

                if (m_client != null)
                {
                    m_client.connect();
                }
            }
            else
            {
                LOG.WARN("Получен неудачный intent о логине в GooglePlay Game Service: " + response_code);

                onError();
            }
        }
        else if (request_code == Config.IntentRequestCodes.GAMESERVICE_ACHIEVES_LEADERBOARDS)
        {
            LOG.INFO("Получен результат от activity ачивок / рейтингов: " + response_code);

            // This code means the user signed out from the achievements or leaderboards screen.
            // onError disconnects to match and tells native code.
            if (response_code == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
            {
                LOG.INFO("Пользователь выполнил выход из google play через окно ачивок / лидербордов.");
                onError();
            }
        }
        else if (request_code == Config.IntentRequestCodes.GAMESERVICE_REQUEST_SEND)
        {
            LOG.INFO("Получен результат от activity отправки запроса G+: " + response_code);

            // A failed send is only logged; native code is not told. Other result codes are
            // ignored.
            if (response_code == GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED)
            {
                LOG.INFO("Отправка запроса не удалась!");
            }
        }
    }

    /**
     * Disconnects and clears the login flag but does not notify native code; onError adds that
     * notification.
     */
    public void logout()
    {
        LOG.INFO("Выполняется выход из GooglePlayGameServices");

        m_client.disconnect();
        m_logged_in = false;
    }

    /**
     * Shared failure path: disconnect first, then report the failed login to native code.
     */
    private void onError()
    {
        logout();

        PokerActivity.safePostToGLThread(new Runnable()
        {
            @Override
            public void run()
            {
                GameService.nativeOnLoginFailed();
            }
        });
    }


    /**
     * The connect call happens on the UI thread, not on the native caller's thread.
     */
    public static void initializeFromNative()
    {
        PokerActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PokerActivity.getInstance().game_service().initialize();
            }
        });
    }

    /**
     * Runs right away on the calling thread and returns false when no PokerActivity instance
     * exists.
     */
    public static boolean isAvailableFromNative()
    {
        PokerActivity activity = PokerActivity.getInstance();
        return activity != null && activity.game_service().isAvailable();
    }

    /**
     * Like the availability query, this answers on the calling thread from the flag that
     * onConnected sets.
     */
    public static boolean isLoggedInFromNative()
    {
        PokerActivity activity = PokerActivity.getInstance();
        return activity != null && activity.game_service().isLoggedIn();
    }

    public static void openDashboardFromNative()
    {
        PokerActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PokerActivity.getInstance().game_service().openDashboard();
            }
        });
    }

    public static void getFriendsFromNative()
    {
        PokerActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PokerActivity.getInstance().game_service().getFriends();
            }
        });
    }

    public static void unlockAchievementFromNative(final String achieve_id)
    {
        PokerActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PokerActivity.getInstance().game_service().unlockAchievement(achieve_id);
            }
        });
    }

    public static void submitScoreFromNative(final String score_id, final long value)
    {
        PokerActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PokerActivity.getInstance().game_service().submitScore(score_id, value);
            }
        });
    }

    public static void openInviteSendFromNative(final String user_id)
    {
        PokerActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PokerActivity.getInstance().game_service().openInviteSend(user_id);
            }
        });
    }

    public static void openWishSendFromNative(final String user_id)
    {
        PokerActivity.safeRunOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                PokerActivity.getInstance().game_service().openWishSend(user_id);
            }
        });
    }


    /**
     * Gets the Google+ ids collected in onResult. It is called only when the buffer held at least
     * one person.
     */
    private static native void nativeSetFriends(final String[] friends_userids);

    private static native void nativeOnLogin(String usr_id);

    private static native void nativeOnLoginFailed();

    /**
     * Gets the user ids taken from invite payloads, with the prefix removed and duplicates merged.
     */
    private static native void nativeOnInvitesReceived(String[] userids);

    private static native void nativeOnWishesReceived(String[] userids);
}

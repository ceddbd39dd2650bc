/*
 * Bridges native game code to the Facebook SDK for login, logout, game requests and publish
 * permissions, and reports each result back through CallbackProxy callback ids. A singleton
 * created in onCreate holds the CallbackManager that every FacebookCallback is registered with.
 * onActivityResult must be forwarded to that manager so the SDK's login and dialog activities can
 * deliver their results. The entry points do their SDK work on the UI thread through
 * SQActivity.safeRunOnUiThread, and they fail their callback at once on old API levels or when no
 * instance exists. onStart separately logs any direct or deferred app link data.
 */
package com.ralvanex.game.socialapi;

import android.content.Intent;
import android.os.Build;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.CallbackProxy;
import com.ralvanex.framework.utils.LOG;

import java.util.Arrays;
import java.util.List;

public class FacebookImpl {
    /**
     * Shared by the login, request and permission callbacks; they only fire when onActivityResult
     * passes results on to this manager.
     */
    private CallbackManager m_callback_manager = null;
    /**
     * Null before onCreate, on unsupported API levels and after onDestroy; each UI-thread entry
     * point checks it before registering callbacks.
     */
    private static FacebookImpl m_instance = null;
    
    private FacebookImpl() {
        m_callback_manager = CallbackManager.Factory.create();
    }
    
    public static void onCreate() {
        // Below ICE_CREAM_SANDWICH_MR1 no instance is created, so every later call takes its
        // failure path.
        if (!isSupported())
            return;
        
        m_instance = new FacebookImpl();
    }
    
    public static void onDestroy() {
        // After this, later requests fail or drop their callbacks instead of using the old
        // CallbackManager.
        m_instance = null;
    }
    
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
    }
    
    /**
     * Has to be called from the activity's onActivityResult; without it the registered
     * FacebookCallbacks never run and the native callback ids are never answered.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (m_instance == null) {
            return;
        }
        
        m_instance.m_callback_manager.onActivityResult(requestCode, resultCode, data);
    }
    
    public static void onStart(SQActivity activity) {
        if (!isSupported())
            return;
        
        // An app link in the launch intent is used first; only when there is none does it ask the
        // SDK, asynchronously, for a deferred link. In both cases the data is only logged.
        AppLinkData appLinkData = AppLinkData.createFromActivity(activity);
        if (appLinkData != null) {
            LOG.INFO("Получен AppLinkData.createFromActivity, "
                    + " Ref: "              + appLinkData.getRef()
                    + " ArgumentBundle: "   + appLinkData.getArgumentBundle()
                    + " RefererData: "      + appLinkData.getRefererData()
                    + " TargetUri: "        + appLinkData.getTargetUri()
                    );
        } else {
            AppLinkData.fetchDeferredAppLinkData(activity, new AppLinkData.CompletionHandler() {
                @Override
                public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                    if (appLinkData != null) {
                        LOG.INFO("Получен AppLinkData.fetchDeferredAppLinkData, "
                                + " Ref: "              + appLinkData.getRef()
                                + " ArgumentBundle: "   + appLinkData.getArgumentBundle()
                                + " RefererData: "      + appLinkData.getRefererData()
                                + " TargetUri: "        + appLinkData.getTargetUri()
                                );
                    }
                }
            });
        }
    }
    
    /**
     * Requests the given read permissions and reports the token and its expiry in seconds to
     * callback_id, or an empty token with 0 on any failure. use_saved_cookies is not read here.
     */
    public static void loginFromNative(boolean use_saved_cookies, final int callback_id, String[] read_permissions) {
        if (!FacebookImpl.isSupported()) {
            CallbackProxy.runCallback(callback_id, "", 0);
            return;
        }
        
        // The same list is passed to the SDK and later checked with containsAll in onSuccess, so
        // both use exactly the requested permissions.
        final List<String> read_permissions_list = Arrays.asList(read_permissions);
        
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_instance == null) {
                    CallbackProxy.runCallback(callback_id, "", 0);
                    return;
                }
                
                // регистрируем callback
                LoginManager.getInstance().registerCallback(m_instance.m_callback_manager, 
                    new FacebookCallback<LoginResult>() {
                        // Every failure answers with an empty token and expiry 0, the same shape
                        // the native side gets when the platform is unsupported.
                        private void runFailCallback() {
                            CallbackProxy.runCallback(callback_id, "", 0);
                        }
                        
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // onSuccess приходит даже когда пользователь не дал запрошенных разрешений, поэтому здесь 
                            // мы еще раз проверяем, что получены все необходимые нам разрешения.
                            if (AccessToken.getCurrentAccessToken().getPermissions().containsAll(read_permissions_list)) {
                                LOG.INFO("[FaceBook] Вход успешен");
                                // getExpires is a Date in milliseconds, and dividing by 1000 gives
                                // Unix seconds. For example, 1700000000000 ms becomes 1700000000,
                                // which still fits in an int.
                                CallbackProxy.runCallback(callback_id, loginResult.getAccessToken().getToken(), (int) (loginResult.getAccessToken().getExpires().getTime() / 1000));
                            } else {
                                LOG.INFO("[FaceBook] Не удалось получить требуемые права при входе.");
                                runFailCallback();
                            }
                        }
                        
                        @Override
                        public void onCancel() {
                            LOG.INFO("[FaceBook] Вход отменён");
                            runFailCallback();
                        }
                        
                        @Override
                        public void onError(FacebookException e) {
                            LOG.INFO("[FaceBook] Ошибка логина: " + e.getLocalizedMessage());
                            // A failed login also logs out of the SDK session before the failure
                            // is reported, so no partial session is kept.
                            LoginManager.getInstance().logOut();
                            runFailCallback();
                        }
                    });
                
                // делаем логин
                LoginManager.getInstance().logInWithReadPermissions(SQActivity.getInstance(), read_permissions_list);
            }
        });
    }
    
    /**
     * Clears the SDK session on the UI thread. No callback is involved, and it does not need an
     * instance from onCreate.
     */
    public static void logoutFromNative() {
        if (!isSupported()) {
            return;
        }
        
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logOut();
            }
        });
    }
    
    /**
     * Shows the game request dialog. On success it runs success_callback with the recipient ids as
     * a String array. On cancel, error, an unsupported API level or no instance the callback is
     * dropped, so native code only hears back on success.
     */
    public static void sendRequestFromNative(String[] user_u32_ids, String title, String additional_data, final int success_callback, boolean app_only_users, boolean nonapp_only_users) {
        if (!isSupported()) {
            CallbackProxy.dropCallback(success_callback);
            return;
        }
        
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (m_instance == null) {
                    CallbackProxy.dropCallback(success_callback);
                    return;
                }
                
                SQActivity activity = SQActivity.getInstance();
                GameRequestDialog rdialog = new GameRequestDialog(activity);
                
                // регистрируем callback
                rdialog.registerCallback(m_instance.m_callback_manager, 
                    new FacebookCallback<GameRequestDialog.Result>() {
                        @Override
                        public void onCancel() {
                            LOG.INFO("[FaceBook] Отправка запроса отменена.");
                            CallbackProxy.dropCallback(success_callback);
                        }
                        
                        @Override
                        public void onError(FacebookException error) {
                            LOG.INFO("[FaceBook] Отправка запроса неудачна: " + (error != null ? error.toString() : "null"));
                            CallbackProxy.dropCallback(success_callback);
                        }
                        
                        @Override
                        public void onSuccess(GameRequestDialog.Result result) {
                            List<String> req_recipients_list = result.getRequestRecipients();
                            // The recipient list is copied into an array of exactly its size; for
                            // example, two recipients give a two-element String[] passed to the
                            // callback.
                            String[] req_recipients_strings = req_recipients_list.toArray(new String[req_recipients_list.size()]);
                            LOG.INFO("[FaceBook] Отправка запроса успешна, получателей: " + req_recipients_strings.length);
                            CallbackProxy.runCallback(success_callback, req_recipients_strings);
                        }
                    });
                
                // создаем тело запроса (в Facebook называется content)
                GameRequestContent.Builder builder = new GameRequestContent.Builder();
                builder.setMessage(title);
                builder.setData(additional_data);
                // An empty id array leaves the recipients unset rather than passing an empty list.
                if (user_u32_ids.length > 0) {
                    builder.setRecipients(Arrays.asList(user_u32_ids));
                }
                // app_only_users wins when both flags are set; with neither flag set, no filter is
                // applied.
                if (app_only_users) {
                    builder.setFilters(GameRequestContent.Filters.APP_USERS);
                } else if (nonapp_only_users) {
                    builder.setFilters(GameRequestContent.Filters.APP_NON_USERS);
                }
                
                LOG.INFO("[FaceBook] Выполняется показ диалога запроса...");
                
                // отсылаем запрос
                rdialog.show(builder.build());
            }
        });
    }
    
    /**
     * Requests publish permissions. success_callback_id runs with no arguments when all of them
     * are held, and is dropped otherwise.
     */
    public static void requestPublishPermissionsFromNative(String[] permissions, final int success_callback_id) {
        if (!FacebookImpl.isSupported()) {
            CallbackProxy.dropCallback(success_callback_id);
            return;
        }
        
        final List<String> publish_permissions = Arrays.asList(permissions);
        
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // проверим, возможно необходимые права уже получены (например при логине, или в предыдущих вызовах).
                if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().containsAll(publish_permissions)) {
                    LOG.INFO("[FaceBook] Получение publish permissions успешно, права уже были получены ранее.");
                    CallbackProxy.runCallback(success_callback_id);
                    return;
                }
                
                if (m_instance == null) {
                    CallbackProxy.dropCallback(success_callback_id);
                    return;
                }
                
                // регистрируем callback
                LoginManager.getInstance().registerCallback(m_instance.m_callback_manager, 
                    new FacebookCallback<LoginResult>() {
                        private void dropCallback() {
                            CallbackProxy.dropCallback(success_callback_id);
                        }
                        
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            // onSuccess приходит даже когда пользователь не дал запрошенных разрешений, поэтому здесь 
                            // мы еще раз проверяем, что получены все необходимые нам разрешения.
                            if (AccessToken.getCurrentAccessToken().getPermissions().containsAll(publish_permissions)) {
                                LOG.INFO("[FaceBook] Получение publish permissions успешно.");
                                CallbackProxy.runCallback(success_callback_id);
                            } else {
                                LOG.INFO("[FaceBook] Не удалось получить publish permissions.");
                                dropCallback();
                            }
                        }
                        
                        @Override
                        public void onCancel() {
                            LOG.INFO("[FaceBook] Получение publish permissions отменено.");
                            dropCallback();
                        }
                        
                        @Override
                        public void onError(FacebookException e) {
                            LOG.INFO("[FaceBook] Ошибка получения  publish permissions: " + e.getLocalizedMessage());
                            dropCallback();
                        }
                    });
                
                // получаем права
                LoginManager.getInstance().logInWithPublishPermissions(SQActivity.getInstance(), publish_permissions);
            }
        });
    }
}

/*
 * Drives Fyber rewarded video and reports every step to native code. initialize starts the SDK and
 * stores its settings, which updateUserId and updateLocalizations need; requestVideo stores the
 * intent of an available ad, which playVideo launches with startActivityForResult, and
 * onActivityResult turns the returned status into a playback outcome. SDK work runs on the UI
 * thread via safeRunOnUiThread, while each native callback is posted to the GL thread with
 * safePostToGLThread. A full cycle is: available or unavailable, then started, then ended followed
 * by succeeded, aborted or failed.
 */
package com.ralvanex.game.ad;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.user.User;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.testsuite.IntegrationAnalysisListener;
import com.fyber.utils.testsuite.IntegrationAnalyzer;
import com.fyber.utils.testsuite.IntegrationReport;
import com.fyber.utils.testsuite.MediationBundleInfo;
import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.DLOG;
import com.ralvanex.framework.utils.LOG;
import com.ralvanex.game.Config;

public class FyberImpl {

    /**
     * Null until initialize's runnable has run; while it is null, the update methods log a warning
     * and do nothing.
     */
    private static Fyber.Settings settings = null;
    /**
     * Intent of the last ad found by requestVideo. It is set when an ad is available and cleared
     * when none is available or the request errs, but playback does not clear it, so playVideo can
     * only start an ad after a successful request.
     */
    private static Intent videoIntent = null;

    /**
     * Загрузка и настройка Fyber SDK
     *
     * @param appId идентификатор приложения (Fyber App Id),
     *        за которое приложение получает инцентив от просмотра рекламы
     * @param securityToken защитный ключ (Security Token)
     */
    public static void initialize(final String appId, final String securityToken)
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // включаем отладочную информацию
                FyberLogger.enableLogging(true);



                // GDPR consent is set to true before Fyber.with starts the SDK, using the current
                // activity as context.
                User.setGdprConsent(true, SQActivity.getInstance());
                // settings is assigned here, on the UI thread, and is read later by the update
                // methods from their own UI-thread runnables.
                settings = Fyber.with(appId, SQActivity.getInstance())
                        .withSecurityToken(securityToken)
                        .start();

                // The SDK's own reward and completion notices are turned off; the game learns of
                // these events through the native callbacks instead.
                settings.notifyUserOnReward(false);
                settings.notifyUserOnCompletion(false);

                // Analyze intergration
                IntegrationAnalyzer.analyze(new IntegrationAnalysisListener() {
                    @Override
                    public void onAnalysisSucceeded(IntegrationReport report) {
                        // The integration report is only logged: started mediation bundles at
                        // INFO, and unstarted ones at WARN together with whether they were
                        // integrated.
                        for (MediationBundleInfo bundle : report.getStartedBundles())
                        {
                            LOG.INFO("Started bundle for network " + bundle.getNetworkName() + ", version " +
                                    bundle.getVersion());
                        }
                        for (MediationBundleInfo bundle : report.getUnstartedBundles())
                        {
                            LOG.WARN("Failed to start bundle for network " + bundle.getNetworkName() + ", version " +
                                    bundle.getVersion() + ", integrated: " +  bundle.isIntegrated());
                        }

                        // nativeInitialized is posted on both analysis outcomes, so native code is
                        // told that initialization finished whether or not the analysis succeeded.
                        SQActivity.safePostToGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeInitialized();
                            }
                        });
                    }

                    @Override
                    public void onAnalysisFailed(IntegrationAnalyzer.FailReason failReason) {
                        LOG.WARN("FyberSDK failure: " + failReason.getMessage());

                        // The SDK has started all the same.
                        SQActivity.safePostToGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeInitialized();
                            }
                        });
                    }
                });

            }
        });
    }

    /**
     * Обновить идентификатор пользователя
     *
     * @param userId уникальный пользовательский идентификатор
     */
    public static void updateUserId(final String userId)
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A call made before initialize has finished is dropped with a warning, not
                // queued, so the id must be sent again later.
                if (settings == null)
                {
                    LOG.WARN("Попытка настройки неинициализированного Fyber SDK");
                    return;
                }

                // The new id is applied to the running SDK through the stored settings object.
                settings.updateUserId(userId);
            }
        });
    }

    /**
     * Установка переопределений имеющихся локализаций Fyber SDK.
     *
     * @param strings хеш-таблица ключ-значение
     */
    public static void updateLocalizations(final Bundle strings)
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (settings == null)
                {
                    LOG.WARN("Попытка настройки неинициализированного Fyber SDK");
                    return;
                }

                // перевод на локаль переопределений RV API
                settings.setCustomUIString(Fyber.Settings.UIStringIdentifier.RV_REWARD_NOTIFICATION,
                        strings.getString("RV_REWARD_NOTIFICATION"));
                // Each override is looked up in the bundle under the same name as its identifier;
                // a missing key yields null from getString, which is passed on to
                // setCustomUIString as is.
                settings.setCustomUIString(Fyber.Settings.UIStringIdentifier.RV_ALERT_DIALOG_EXIT_VIDEO_TEXT,
                        strings.getString("RV_ALERT_DIALOG_EXIT_VIDEO_TEXT"));
                settings.setCustomUIString(Fyber.Settings.UIStringIdentifier.RV_ALERT_DIALOG_CLOSE_VIDEO_TEXT,
                        strings.getString("RV_ALERT_DIALOG_CLOSE_VIDEO_TEXT"));
                settings.setCustomUIString(Fyber.Settings.UIStringIdentifier.RV_ALERT_DIALOG_RESUME_VIDEO_TEXT,
                        strings.getString("RV_ALERT_DIALOG_RESUME_VIDEO_TEXT"));
                settings.setCustomUIString(Fyber.Settings.UIStringIdentifier.RV_REDIRECT_DIALOG_MESSAGE_DEFAULT,
                        strings.getString("RV_REDIRECT_DIALOG_MESSAGE_DEFAULT"));
                settings.setCustomUIString(Fyber.Settings.UIStringIdentifier.RV_ERROR_DIALOG_TITLE,
                        strings.getString("RV_ERROR_DIALOG_TITLE"));
                settings.setCustomUIString(Fyber.Settings.UIStringIdentifier.RV_ERROR_DIALOG_MESSAGE_OFFLINE,
                        strings.getString("RV_ERROR_DIALOG_MESSAGE_OFFLINE"));
                settings.setCustomUIString(Fyber.Settings.UIStringIdentifier.RV_ERROR_DIALOG_BUTTON_TITLE_DISMISS,
                        strings.getString("RV_ERROR_DIALOG_BUTTON_TITLE_DISMISS"));
                settings.setCustomUIString(Fyber.Settings.UIStringIdentifier.RV_ERROR_DIALOG_MESSAGE_DEFAULT,
                        strings.getString("RV_ERROR_DIALOG_MESSAGE_DEFAULT"));
                settings.setCustomUIString(Fyber.Settings.UIStringIdentifier.ERROR_PLAY_STORE_UNAVAILABLE,
                        strings.getString("ERROR_PLAY_STORE_UNAVAILABLE"));
            }
        });
    }

    /**
     * Запросить видео с неким вознаграждением.
     */
    public static void requestVideo()
    {
        // Each call builds a fresh callback and requester; the result overwrites videoIntent, so
        // only the ad from the latest request can be played.
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestCallback requestCallback = new RequestCallback() {
                    @Override
                    public void onAdAvailable(Intent intent) {
                        // The intent is stored before native code is notified, so a playVideo call
                        // made in response to nativeVideoAvailable will find it.
                        videoIntent = intent;

                        DLOG.INFO("Найдено доступное рекламное видео.");
                        SQActivity.safePostToGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeVideoAvailable();
                            }
                        });
                    }

                    @Override
                    public void onAdNotAvailable(AdFormat adFormat) {
                        // Clearing the intent stops playVideo from launching an older ad once the
                        // latest request found none.
                        videoIntent = null;

                        DLOG.INFO("Доступной рекламы не найдено.");
                        SQActivity.safePostToGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeVideoUnavailable();
                            }
                        });
                    }

                    @Override
                    public void onRequestError(RequestError requestError) {
                        // A request error is reported to native code the same way as no ad: the
                        // intent is cleared and nativeVideoUnavailable is posted.
                        videoIntent = null;

                        LOG.INFO("Ошибка выполнения запроса рекламного видео: " + requestError.getDescription());
                        SQActivity.safePostToGLThread(new Runnable() {
                            @Override
                            public void run() {
                                nativeVideoUnavailable();
                            }
                        });
                    }
                };

                // The request is tied to the current activity; its outcome arrives only through
                // the three callback methods above.
                RewardedVideoRequester
                        .create(requestCallback)
                        .request(SQActivity.getInstance());
            }
        });
    }

    /**
     * Запустить воспроизведение рекламного видео.
     * Предварительно нужно получить видео.
     */
    public static void playVideo()
    {
        SQActivity.safeRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a stored intent there is nothing to launch, so native code gets
                // nativeVideoPlaybackFailed and never nativeVideoStarted.
                if (videoIntent == null)
                {
                    LOG.WARN("Отсутствует intent с рекламным видео.");

                    SQActivity.safePostToGLThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeVideoPlaybackFailed();
                        }
                    });
                }
                else
                {
                    LOG.INFO("Запускается воспроизведение рекламного видео.");

                    // nativeVideoStarted is posted before the ad activity is launched; the
                    // matching end is reported from onActivityResult.
                    SQActivity.safePostToGLThread(new Runnable() {
                        @Override
                        public void run() {
                            nativeVideoStarted();
                        }
                    });

                    // запус активити и ожидание результата
                    SQActivity.getInstance().startActivityForResult(videoIntent, Config.IntentRequestCodes.FYBER_AD_VIDEO);
                }
            }
        });
    }
    
    /**
     * Результат работы показа полноэкранной рекламы
     *
     * вызываем из SQActivity.onActivityResult
     */
    public static void onActivityResult(int requestCode, final int resultCode, final Intent data)
    {
        // AdManager forwards every activity result here, so results for other request codes are
        // ignored.
        if (requestCode != Config.IntentRequestCodes.FYBER_AD_VIDEO)
            return;

        // nativeVideoEnded is posted for each Fyber result before the outcome callback, so native
        // code gets ended first, then succeeded, aborted or failed.
        SQActivity.safePostToGLThread(new Runnable() {
            @Override
            public void run() {
                nativeVideoEnded();
            }
        });

        // RESULT_OK
        if (resultCode != Activity.RESULT_OK)
        {
            // Any result code other than RESULT_OK counts as a failed playback, and the engagement
            // status is not read.
            LOG.WARN("RewardedVideoActivity была закрыта не с кодом RESULT_OK, а с кодом " + resultCode);
            SQActivity.safePostToGLThread(new Runnable() {
                @Override
                public void run() {
                    nativeVideoPlaybackFailed();
                }
            });
            return;
        }

        // ENGAGEMENT_STATUS
        String engagement_status = data.getStringExtra("ENGAGEMENT_STATUS");
        // The ENGAGEMENT_STATUS extra picks the outcome: CLOSE_FINISHED means the video was fully
        // watched, and CLOSE_ABORTED means it was closed early.
        switch (engagement_status)
        {
            case "CLOSE_FINISHED":
                // успешное воспроизведение видео, т.е. полный просмотр
                LOG.INFO("Воспроизведение рекламного видео закончилось успешно.");
                // A fully watched video is the only outcome reported as success.
                SQActivity.safePostToGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeVideoPlaybackSucceded();
                    }
                });
                break;
            case "CLOSE_ABORTED":
                // пользователь закрыл видео во время воспроизведения
                LOG.INFO("Во время воспроизведения видео пользователь прервал просмотр.");
                // Closing early is reported separately from failure, so native code can handle it
                // differently from an error.
                SQActivity.safePostToGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeVideoPlaybackAborted();
                    }
                });
                break;
            // ERROR falls through to default, so an error and any unrecognised status both end as
            // nativeVideoPlaybackFailed.
            case "ERROR":
                // error
            default:
                // unknown:
                LOG.WARN("Во время воспроизведения видео произошла ошибка.");
                SQActivity.safePostToGLThread(new Runnable() {
                    @Override
                    public void run() {
                        nativeVideoPlaybackFailed();
                    }
                });
        }
    }

    // Native Callback Result
    private static native void nativeInitialized();

    /**
     * These methods are implemented in native code; every call to them in this class runs inside a
     * runnable posted with safePostToGLThread.
     */
    private static native void nativeVideoAvailable();
    private static native void nativeVideoUnavailable();
    private static native void nativeVideoStarted();
    private static native void nativeVideoEnded();
    private static native void nativeVideoPlaybackSucceded();
    private static native void nativeVideoPlaybackAborted();
    private static native void nativeVideoPlaybackFailed();
}

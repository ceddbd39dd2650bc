/*
 * Connects native code to the Facebook Android SDK for login, logout, game requests and
 * publish-permission requests, and reports each outcome back through CallbackProxy by callback id.
 * The static *FromNative entry points check the API level, move onto the UI thread, and use the
 * CallbackManager held by the activity's FacebookImpl instance. The activity must forward SDK
 * results through onActivityResult so that manager can reach the callbacks registered on
 * LoginManager or GameRequestDialog. Below the minimum API level the SDK is never touched, and
 * pending callbacks are failed or dropped at once.
 */
package com.ralvanex.framework.socialapi;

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
	 * Every method here checks this first, because the constructor leaves m_callback_manager null
	 * when it returns false.
	 */
	public static boolean isSupported() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1;
	}

	public void onStart(final SQActivity activity) {
		if (isSupported()) {
			// Call for getting the targeting information passed to apps via App Links.
			AppLinkData appLinkData = AppLinkData.createFromActivity(activity);
			// A non-null result means the launch intent carried App Link data, so the deferred
			// lookup starts only otherwise. That lookup completes asynchronously and may hand back
			// null.
			if (appLinkData != null) {
				LOG.INFO("Получен AppLinkData.createFromActivity,  Ref: " + appLinkData.getRef() + " ArgumentBundle: " + appLinkData.getArgumentBundle() + " RefererData: " + appLinkData.getRefererData() + " TargetUri: " + appLinkData.getTargetUri());
			} else {
				AppLinkData.fetchDeferredAppLinkData(activity
					, new AppLinkData.CompletionHandler() {
						@Override
						public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
							if (appLinkData != null) {
								LOG.INFO("Получен AppLinkData.fetchDeferredAppLinkData,  Ref: " + appLinkData.getRef() + " ArgumentBundle: " + appLinkData.getArgumentBundle() + " RefererData: " + appLinkData.getRefererData() + " TargetUri: " + appLinkData.getTargetUri());
							}
						}
					}
				);
			}
		}
	}

	/**
	 * Must be called from the activity's own onActivityResult, or the login and request callbacks
	 * registered below never run.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (isSupported()) {
			m_callback_manager.onActivityResult(requestCode, resultCode, data);
		}
	}


	/**
	 * On success the callback gets the token string and its expiry in epoch seconds. On any
	 * failure it gets an empty string and 0. use_saved_password is not read here.
	 */
	public static void loginFromNative(final boolean use_saved_password, final int callback_id, String[] read_permissions_) {
		if (!isSupported()) {
			// Uses the same failure arguments as runFailCallback below, so native code handles an
			// unsupported device like any other failed login.
			CallbackProxy.runCallback(callback_id, "", 0);//< вернем фейил
			return;
		}

		// Kept as a List so containsAll can compare it with the granted permission set after
		// login.
		final List<String> read_permissions = Arrays.asList(read_permissions_);

		SQActivity.safeRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				LoginManager.getInstance().registerCallback(SQActivity.getInstance().facebook_impl().m_callback_manager,
						new FacebookCallback<LoginResult>() {

							private void runFailCallback() {
								CallbackProxy.runCallback(callback_id, "", 0);
							}

							@Override
							public void onSuccess(LoginResult loginResult) {
								// The SDK can report success while the user declined some
								// permissions, so only a grant of every requested permission
								// counts. For example, asking for email and public_profile but
								// getting only public_profile leads to runFailCallback.
								if (AccessToken.getCurrentAccessToken().getPermissions().containsAll(read_permissions)) {
									LOG.INFO("[FaceBook] Вход успешен" );
									// getExpires() is a Date in milliseconds, so dividing by 1000
									// and casting gives epoch seconds as an int.
									CallbackProxy.runCallback(callback_id, loginResult.getAccessToken().getToken() , (int) (loginResult.getAccessToken().getExpires().getTime() / 1000));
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
							public void onError(FacebookException exception) {
								LOG.INFO("[FaceBook] Ошибка логина: " + exception.getLocalizedMessage());
								// Clears the SDK's current session before the failure is reported.
								LoginManager.getInstance().logOut();
								runFailCallback();
							}
						});

				// The callback must be registered before this call so the result routed through
				// onActivityResult finds it.
				LoginManager.getInstance().
						logInWithReadPermissions(SQActivity.getInstance(), read_permissions);
			}
		});
	}


	public static void logoutFromNative() {
		if (! isSupported()) {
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
	 * On success the callback gets the recipient ids as a String array. Cancel, error or an
	 * unsupported device drop the callback instead, so native code never receives a failure call
	 * here.
	 */
	public static void sendRequestFromNative(String[] users, String message, String request_data, final int success_callback) {
		if (!isSupported()) {
			CallbackProxy.dropCallback(success_callback);
			return;
		}

		SQActivity.safeRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				SQActivity activity = SQActivity.getInstance();
				GameRequestDialog requestDialog = new GameRequestDialog(activity);
				requestDialog.registerCallback(activity.facebook_impl().m_callback_manager,
						new FacebookCallback<GameRequestDialog.Result>() {

							@Override
							public void onCancel() {
								LOG.INFO("[FaceBook] Отправка запроса отменена.");
								CallbackProxy.dropCallback(success_callback);
							};

							@Override
							public void onError(FacebookException error) {
								// The null guard keeps logging from throwing if the SDK passes no
								// exception object.
								LOG.INFO("[FaceBook] Отправка запроса неудачна: " + (error != null? error.toString(): "null"));
								CallbackProxy.dropCallback(success_callback);
							}

							@Override
							public void onSuccess(GameRequestDialog.Result result) {
								java.util.List<String> recipients = result.getRequestRecipients();
								// Converts to an array because CallbackProxy is handed a String
								// array, not a List.
								String[] friends = recipients.toArray(new String[recipients.size()]);
								LOG.INFO("[FaceBook] Отправка запроса успешна, получателей: " + friends.length);
								CallbackProxy.runCallback(success_callback, friends);
							}

						});

				GameRequestContent.Builder builder = new GameRequestContent.Builder();
				builder.setMessage(message);
				builder.setData(request_data);

				// An empty users array sets no recipients, leaving the choice to the dialog.
				if (users.length > 0) {
					builder.setRecipients(java.util.Arrays.asList(users));
				}

				LOG.INFO("[FaceBook] Выполняется показ диалога запроса...");
				requestDialog.show(builder.build());
			}
		});
	}


	/**
	 * Success runs the callback with no arguments, and every failure path drops it.
	 */
	public static void requestPublishPermissionsFromNative(final String[] publish_permissions_, final int success_callback_id) {
		if (! isSupported()) {
			CallbackProxy.dropCallback(success_callback_id);
			return;
		}

		final List<String> publish_permissions = Arrays.asList(publish_permissions_);

		SQActivity.safeRunOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Returns early when the current token already holds every requested permission,
				// so the login UI is skipped. The null check covers the case where nobody is
				// logged in.
				if (AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getPermissions().containsAll(publish_permissions)) {
					LOG.INFO("[FaceBook] Получение publish permissions успешно, права уже были получены ранее.");
					CallbackProxy.runCallback(success_callback_id);
					return;
				}

				LoginManager.getInstance().registerCallback(SQActivity.getInstance().facebook_impl().m_callback_manager,
						new FacebookCallback<LoginResult>() {

							private void dropCallback() {
								CallbackProxy.dropCallback(success_callback_id);
							}

							@Override
							public void onSuccess(LoginResult loginResult) {
								// As with read permissions, a partial grant is treated as failure.
								if (AccessToken.getCurrentAccessToken().getPermissions().containsAll(publish_permissions)) {
									LOG.INFO("[FaceBook] Получение publish permissions успешно." );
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
							public void onError(FacebookException exception) {
								LOG.INFO("[FaceBook] Ошибка получения  publish permissions: " + exception.getLocalizedMessage());
								dropCallback();
							}
						});

				LoginManager.getInstance().
						logInWithPublishPermissions(SQActivity.getInstance(), publish_permissions);
			}
		});
	}

	/**
	 * Shared by every login and request registration and created once in the constructor. It stays
	 * null on unsupported devices.
	 */
	private CallbackManager m_callback_manager = null;

	public FacebookImpl() {
		if (isSupported()) {
			m_callback_manager = CallbackManager.Factory.create();
		}
	}

}

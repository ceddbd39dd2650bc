/*
 * Connects native-side calls to the VK Android SDK for login, logout, joining or opening a group,
 * and sending an app invite. Each static FromNative entry point posts its work to the UI thread
 * and forwards it to the single instance created by initialize. Results go back through
 * CallbackProxy, keyed by integer ids stored on that instance. Login answers at once from a valid
 * current token, or starts the SDK login, whose result only arrives if the host activity forwards
 * its results to onActivityResult. Calls made before initialize or after deinitialize are dropped
 * silently.
 */
package com.ralvanex.framework.socialapi;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.CallbackProxy;
import com.ralvanex.framework.utils.DLOG;
import com.ralvanex.framework.utils.LOG;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

/**
 * Extending the token tracker means onVKAccessTokenChanged hears about token changes between
 * startTracking in initialize and stopTracking in deinitialize.
 */
public class VkontakteImpl extends VKAccessTokenTracker {
	
	/**
	 * Null before initialize and after deinitialize; every entry point and SDK callback checks it
	 * and does nothing while it is null.
	 */
	private static VkontakteImpl m_instance = null;
	
	private static final String[] m_vk_scopes = {
		"friends", "groups"
	};

	/**
	 * Set by login and read later in onActivityResult, so a second login started before the first
	 * result arrives redirects both results to the newer id.
	 */
	private int m_login_callback_id = 0;
	/**
	 * Read when the join request completes, not when it starts, so overlapping joins all report to
	 * the last id given.
	 */
	private int m_joingroup_callback_id = 0;
	
	private VkontakteImpl() {}
	
	public static void initialize(Context ctx) {
		// A repeated initialize is ignored, so tracking starts once and the SDK is initialized
		// once.
		if(m_instance == null) {
			m_instance = new VkontakteImpl();
			m_instance.startTracking();
			VKSdk.initialize(ctx);
		}
	}
	
	public static void deinitialize() {
		if(m_instance != null) {
			m_instance.stopTracking();
			m_instance = null;
		}
	}
	
	/**
	 * Success passes the token, user id and expiry to the stored login callback. An error passes
	 * empty strings and 0, so native code can tell failure by the empty token.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {
			@Override
			public void onResult(VKAccessToken res) {
	        	if(m_instance != null) {
	        		CallbackProxy.runCallback(m_instance.m_login_callback_id, res.accessToken, res.userId, res.expiresIn);
	        	}
			}
			
			@Override
			public void onError(VKError error) {
	        	if(m_instance != null) {
	        		LOG.ERROR("Ошибка авторизации: " + (error != null ? error.toString() : "null"));
	        		CallbackProxy.runCallback(m_instance.m_login_callback_id, "", "", 0);
	        	}
			}
		});
	}
	
	
	/**
	 * Returns before the login runs; the outcome arrives only through the callback id.
	 */
	public static void loginFromNative(final int callback_id) {
		SQActivity.safeRunOnUiThread(new Runnable() {
			public void run() {
				if(m_instance != null) {
					m_instance.login(callback_id);
				}
			}
		});
	}
	
	public static void logoutFromNative() {
		SQActivity.safeRunOnUiThread(new Runnable() {
			public void run() {
				if(m_instance != null) {
					m_instance.logout();
				}
			}
		});
	}

	public static void joinGroupFromNative(final String groupId, final int callback_id) {
		SQActivity.safeRunOnUiThread(new Runnable() {
			public void run() {
				if(m_instance != null) {
					m_instance.joinGroup(groupId, callback_id);
				}
			}
		});
	}

	public static void openGroupFromNative(final String groupId) {
		SQActivity.safeRunOnUiThread(new Runnable() {
			public void run() {
				if(m_instance != null) {
					m_instance.openGroup(groupId);
				}
			}
		});
	}

	public static void sendRequestFromNative(final String friendId) {
		SQActivity.safeRunOnUiThread(new Runnable() {
			public void run() {
				if(m_instance != null) {
					m_instance.sendRequest(friendId);
				}
			}
		});
	}
	
	private void login(int callback_id) {
		m_login_callback_id = callback_id;
		VKAccessToken token = VKAccessToken.currentToken();
		// A missing or expired token starts the SDK login screen with the friends and groups
		// scopes, and its result comes back through onActivityResult.
		if(token != null && !token.isExpired()) {
			CallbackProxy.runCallback(m_login_callback_id, token.accessToken, token.userId, token.expiresIn);
		} else {
			VKSdk.login(SQActivity.getInstance(), m_vk_scopes);
		}
	}
	
	private void logout() {
		VKSdk.logout();
	}
	
	
	private void joinGroup(String groupId, int callback_id) {
		m_joingroup_callback_id = callback_id;
		VKRequest request = VKApi.groups().join(VKParameters.from("group_id", groupId));
		LOG.INFO(String.format("VKSdk request: %s", request.toString()));
				
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {					
				LOG.INFO(String.format("VKSdk onComplete %s", response.responseString));					
				
				// Reports true only when the JSON field response equals 1; a missing field
				// defaults to 0, which reports false.
				CallbackProxy.runCallback(m_joingroup_callback_id, response.json.optInt("response", 0) == 1);					
			}
			
			@Override
			public void onError(VKError error) {
				LOG.ERROR(String.format("VKSdk onError %s", error.toString()));
				
				CallbackProxy.runCallback(m_joingroup_callback_id, false);	
			}
			
			@Override
			public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
				
				DLOG.INFO(String.format("VKSdk onProgress %d %d", bytesLoaded, bytesTotal));
			}
			
			@Override
			public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
				
				LOG.WARN(String.format("VKSdk attemptFailed %d %d", attemptNumber, totalAttempts));
			}
		});		
	}
	
	private void openGroup(String groupId) {
		// Предпочитаем открыть в нативном клиенте VK
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("vkontakte://profile/-%s", groupId)));
		try {
			SQActivity.getInstance().startActivity(intent);
		} catch(Exception e) {
			LOG.WARN(String.format("Не удалось открыть группу ВКонтакте: %s", e.getMessage()));
			// Если не вышло, открываем в браузере
			try {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("https://vk.com/club%s", groupId)));
				SQActivity.getInstance().startActivity(intent);
			} catch(Exception e2){
				LOG.ERROR(String.format("Не удалось открыть группу ВКонтакте: %s", e2.getMessage()));
			}
		}
	}
	
	private void sendRequest(String friendId) {
		VKAccessToken token = VKAccessToken.currentToken();
		// Only a missing token stops the request; an expired token is still sent.
		if(token == null) {
			LOG.ERROR("VKSdk Ошибка запроса send_app_request: пользователь не выполнил авторизацию.");
			return;
		}
		
		VKRequest request = new VKRequest("apps.sendRequest",
			VKParameters.from(
				"access_token", token.accessToken,
				"user_id", friendId,
				"type", "invite",
				"name", "pokerjet_invite_request",
				"key", "pokerjet_invite_key",
				"separate", "1"
			)
		);
		LOG.INFO(String.format("VKSdk request: %s", request.toString()));
		
		// The invite's outcome is only logged; no callback reaches native code.
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response) {					
				LOG.INFO(String.format("VKSdk onComplete %s", response.responseString));
			}
			
			@Override
			public void onError(VKError error) {
				LOG.ERROR(String.format("VKSdk onError %s", error.toString()));
			}
			
			@Override
			public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal) {
				
				DLOG.INFO(String.format("VKSdk onProgress %d %d", bytesLoaded, bytesTotal));
			}
			
			@Override
			public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
				
				LOG.WARN(String.format("VKSdk attemptFailed %d %d", attemptNumber, totalAttempts));
			}
		});
	}
	
	@Override
	public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
		// A null new token means the SDK dropped the token; the tracker only logs the change and
		// notifies nothing else.
		if(newToken == null) {
			DLOG.INFO("VKSdk accessToken устарел");
		} else {
			DLOG.INFO("VKSdk accessToken был изменен:  userId " + newToken.userId + "  expiresIn " + newToken.expiresIn);
		}
	}
}

/*
 * Bridges native calls to the VK SDK through a single static instance that also tracks
 * access-token changes. initialize creates that instance and starts tracking before VKSdk is set
 * up; deinitialize stops tracking and drops it. Each FromNative entry point hands its work to
 * SQActivity.safeRunOnUiThread and, when no instance exists, answers its callback id with a
 * failure value or does nothing. Login is a two-step exchange: login stores the callback id in
 * m_login_callback_id, and onActivityResult later reports the token, user id and expiry to that
 * id. Group joins report a boolean, while group opening and app requests only log their outcome.
 */
package com.ralvanex.game.socialapi;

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

public class VkontakteImpl extends VKAccessTokenTracker
{
	/**
	 * Created only by initialize and cleared only by deinitialize; every entry point checks it for
	 * null.
	 */
	private static VkontakteImpl m_instance = null;
	
    /**
     * Permission scopes requested by VKSdk.login.
     */
    private static final String[] m_vk_scopes = new String[] { "friends", "groups" };
	
	/**
	 * A second call is ignored while an instance exists, so token tracking is started once.
	 */
	public static void initialize(Context context)
	{
		if (m_instance != null)
			return;
		
		m_instance = new VkontakteImpl();
		m_instance.startTracking();
		
        VKSdk.initialize(context);
	}
	
	/**
	 * Only stops tracking and drops the instance; the VK session is kept, and later FromNative
	 * calls take their not-initialized branches.
	 */
	public static void deinitialize()
	{
		if (m_instance == null)
			return;
		m_instance.stopTracking();
		m_instance = null;
	}
	
	/**
	 * Reports to whichever id login stored last, so if login was called twice before a result,
	 * only the second id gets the answer.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() 
		{
			@Override
			public void onResult(VKAccessToken res) 
			{
				if (m_instance == null)
					return;

				CallbackProxy.runCallback(
						m_instance.m_login_callback_id, 
						res.accessToken, 
						res.userId, 
						res.expiresIn);
			}

			@Override
			public void onError(VKError error) 
			{
				if (m_instance == null)
					return;

				LOG.ERROR("Ошибка авторизации: " + (error != null ? error.toString() : "null"));
				// Same failure shape as an uninitialized login: empty token and user id with
				// expiry 0.
				CallbackProxy.runCallback(m_instance.m_login_callback_id,  "", "", 0);
			}
		});
	}
	
	public static void loginFromNative(final int callback_id)
	{
		SQActivity.safeRunOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_instance == null)
				{
					// Without an instance the caller still gets an answer, in the same empty form
					// as a login error.
					CallbackProxy.runCallback(callback_id, "", "", 0);
					return;
				}
				
				m_instance.login(callback_id);
			}
		});
	}
	
	public static void logoutFromNative()
	{
		SQActivity.safeRunOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Needs no instance, so it runs even before initialize or after deinitialize.
				VKSdk.logout();
			}
		});
	}
	
	public static void joinGroupFromNative(final String groupId, final int callback_id)
	{
		SQActivity.safeRunOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_instance == null)
				{
					// Without an instance the join is reported as failed rather than left
					// unanswered.
					CallbackProxy.runCallback(callback_id, false);
					return;
				}
				m_instance.joinGroup(groupId, callback_id);
			}
		});
	}
	
	public static void openGroupFromNative(final String groupId)
	{
		SQActivity.safeRunOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// Without an instance the request is dropped without a callback.
				if (m_instance == null)
					return;
				m_instance.openGroup(groupId);
			}
		});
	}
	
	public static void sendRequestFromNative(final String friendId)
	{
		SQActivity.safeRunOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_instance == null)
					return;
				m_instance.sendRequest(friendId);
			}
		});
	}
	
	//------------------------------------------------------------------------------------------
	
	private int m_login_callback_id = 0;
	
	private VkontakteImpl()
	{
	}
	
	/**
	 * Only logs the change; a null new token is logged as expired.
	 */
	@Override
	public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) 
	{
		if (newToken == null) {
			DLOG.INFO ("VKSdk accessToken устарел");
		} else {
			DLOG.INFO ("VKSdk accessToken был изменен: " + newToken.accessToken + "  userId " + newToken.userId + "  expiresIn " + newToken.expiresIn);
		}
	}        
	
	/**
	 * With a current unexpired token, the answer is immediate and no UI is shown; otherwise the id
	 * is kept and the VK login screen opens, with the answer arriving later through
	 * onActivityResult.
	 */
	private void login(int callback_id) 
	{
		VKAccessToken token = VKAccessToken.currentToken();

		if (token != null && token.isExpired() == false) 
		{
			// уже есть токен и он еще годен, вернем его обратно.
			CallbackProxy.runCallback(callback_id, token.accessToken, token.userId, token.expiresIn);
		}
		else
		{
			// токен истек или его нет.
            m_login_callback_id = callback_id;
			VKSdk.login(SQActivity.getInstance(), m_vk_scopes);
		}
	}
	
	private void joinGroup(String groupId, final int callback_id)
	{
		VKRequest request = VKApi.groups().join(VKParameters.from("group_id", groupId));
		LOG.INFO(String.format("VKSdk request: %s", request.toString()));
		// onComplete reports true only when the JSON holds "response" equal to 1; a missing key
		// falls back to 0 and so reports false.
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response)
			{
				LOG.INFO(String.format("VKSdk onComplete %s", response.responseString));
				// VK может вернуть: {"response": 1}
				CallbackProxy.runCallback(callback_id, response.json.optInt("response", 0) == 1);
			}
			@Override
			public void onError(VKError error)
			{
				LOG.ERROR(String.format("VKSdk onError %s", error.toString()));
				// Request errors are reported as a failed join, the same value as the no-instance
				// case.
				CallbackProxy.runCallback(callback_id, false);
			}
			@Override
			public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal)
			{
				DLOG.INFO(String.format("VKSdk onProgress %d %d", bytesLoaded, bytesTotal));
			}
			@Override
			public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
			{
				LOG.WARN(String.format("VKSdk attemptFailed %d %d", attemptNumber, totalAttempts));
			}
		});	
	}
	
	private void openGroup(String groupId)
	{
		Intent intent = new Intent(
			    Intent.ACTION_VIEW,
			    Uri.parse(String.format("vkontakte://profile/-%s", groupId))); 
		try
		{
			SQActivity.getInstance().startActivity(intent);
		}
		catch (Exception ex)
		{
			LOG.WARN(String.format("Не удалось открыть группу ВКонтакте: %s", ex.getMessage()));

			try
			{
				Intent intent_web = new Intent(
					    Intent.ACTION_VIEW,
					    Uri.parse(String.format("https://vk.com/club%s", groupId))); 
				SQActivity.getInstance().startActivity(intent_web);
			}
			catch (Exception ex_web)
			{
				LOG.ERROR(String.format("Не удалось открыть группу ВКонтакте: %s", ex_web.getMessage()));
			}
		}
	}
	
	/**
	 * Sends an invite request to friendId using the current token's access token. No callback is
	 * involved, so the outcome is only logged.
	 */
	private void sendRequest(String friendId)
	{
		VKAccessToken token = VKAccessToken.currentToken();
		// Only checks that a token exists; unlike login, expiry is not checked here.
		if (token == null)
		{
			LOG.ERROR("VKSdk Ошибка запроса send_app_request: пользователь не выполнил авторизацию.");
			return;
		}
		
		VKRequest request = new VKRequest(
			"apps.sendRequest",
			VKParameters.from(
				"access_token", token.accessToken,
				"user_id", friendId,
				"type", "invite",
				"name", "pokerjet_invite_request",
				"key", "pokerjet_invite_key",
				"separate", "1"));
		LOG.INFO(String.format("VKSdk request: %s", request.toString()));
		request.executeWithListener(new VKRequest.VKRequestListener() {
			@Override
			public void onComplete(VKResponse response)
			{
				LOG.INFO(String.format("VKSdk onComplete %s", response.responseString));
			}
			@Override
			public void onError(VKError error)
			{
				LOG.ERROR(String.format("VKSdk onError %s", error.toString()));
			}
			@Override
			public void onProgress(VKRequest.VKProgressType progressType, long bytesLoaded, long bytesTotal)
			{
				DLOG.INFO(String.format("VKSdk onProgress %d %d", bytesLoaded, bytesTotal));
			}
			@Override
			public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts)
			{
				LOG.WARN(String.format("VKSdk attemptFailed %d %d", attemptNumber, totalAttempts));
			}
		});	
	}
}

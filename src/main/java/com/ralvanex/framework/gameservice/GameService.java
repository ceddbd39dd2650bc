/*
 * Connects native game code to Google Play Game Services and Google+ through one GoogleApiClient.
 * Static FromNative entry points, called from C++, post work to the UI thread and forward it to
 * private methods on the activity's game_service() instance. Results return to C++ through native
 * callbacks posted to the GL thread. Sign-in runs as follows: initialize connects;
 * onConnectionFailed may launch a resolution whose result reaches handleActivityResult, which
 * reconnects; onConnected then reports the player id and accepts incoming gifts and wishes.
 * m_logged_in is shared state: the connection callbacks set it and logout clears it. The generic
 * exception handlers around Games and Plus calls route to onError.
 */
package com.ralvanex.framework.gameservice;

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

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.request.GameRequest;
import com.google.android.gms.plus.People;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.google.android.gms.plus.model.people.PersonBuffer;
import com.ralvanex.framework.R;
import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.resources.ResHelper;
import com.ralvanex.framework.utils.LOG;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * Implements all three callback interfaces so a single instance receives connection success,
 * connection failure and the friend-list load result.
 */
public class GameService implements
		GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener,
		ResultCallback<People.LoadPeopleResult>
{

	// **** данные
	private GoogleApiClient	m_client	= null;
	/**
	 * Computed once in the constructor and never rechecked. It is false on SDK levels at or below
	 * FROYO, or when the Play Services check returns anything other than SUCCESS.
	 */
	private boolean	m_available	= false;
	/**
	 * Becomes true only in onConnected, after a non-null player id is obtained. onConnectionFailed
	 * and logout reset it.
	 */
	private boolean	m_logged_in		= false;

	// **** конструктор
	public GameService(
		Context context
	)
	{
		// At or below FROYO, m_client stays null, so the instance methods that check m_client do
		// nothing on such devices.
		if (
			Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO
		)
		{
			m_available =
				GooglePlayServicesUtil.isGooglePlayServicesAvailable(context)
				 ==
				ConnectionResult.SUCCESS;
			// The client is built even when m_available is false, so initialize may still try to
			// connect on a device without usable Play Services.
			GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context, this, this);
			builder
				.addApi(Games.API)
				.addScope(Games.SCOPE_GAMES)
				.addApi(Plus.API)
				.addScope(Plus.SCOPE_PLUS_LOGIN)
				.addScope(Plus.SCOPE_PLUS_PROFILE);
			m_client = builder.build();
		}
	}

	// **** функции класса

	// инициализация клиента
	private void initialize()
	{
		// Connecting is asynchronous. The outcome arrives later in onConnected or
		// onConnectionFailed, not as a return value here.
		if (
			m_client != null
			&& !m_client.isConnected()
		)
		{
			m_client.connect();
		}
	}

	// залогинен ли первичный аккаунт в GP Game Services
	private boolean isLoggedIn()
	{
		return m_logged_in;
	}

	// доступны ли GP Game Services
	private boolean isAvailable()
	{
		return m_available;
	}

	// открыть панель с достижениями и рейтингами
	private void openDashboard()
	{
		// Shows a two-item chooser before opening any Games activity. Nothing appears unless the
		// client is already connected.
		if (
			m_client != null
			&& m_client.isConnected()
		)
		{
			SQActivity context = SQActivity.getInstance();
			if (context != null)
			{
				LOG.INFO("Показ диалога с выбором окна для просмотра: ачивки или лидерборды");
				AlertDialog.Builder dialog_builder =
					new AlertDialog.Builder(context);
				dialog_builder.setTitle(R.string.gp_game_services_alert_title);
				String[] items_list =
					{
						ResHelper.getString(R.string.gp_game_services_alert_achieves),
						ResHelper.getString(R.string.gp_game_services_alert_leaderboards)
					};
				dialog_builder.setItems(
					items_list,
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// Checked again because the client may disconnect while the dialog is
							// open.
							if (
								m_client != null
								&& m_client.isConnected()
							)
							{
								SQActivity activity = SQActivity.getInstance();
								if (activity != null)
								{
									Intent intent = null;
									try
									{
										// which is the position in items_list: 0 is achievements
										// and 1 is leaderboards. Any other value leaves intent
										// null, so no activity starts.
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
										LOG.ERROR("Ошибка при получении intent ачивок / лидербордов: " + e.toString());
										onError();
									}
									if (intent != null)
									{
										// handleActivityResult expects this request code and
										// treats RESULT_RECONNECT_REQUIRED as a sign-out.
										activity.startActivityForResult(intent, ACHIEVE_LEADERBOARD_REQUEST);
									}
								}
							}
						}
					}
				);
				dialog_builder.setNegativeButton(
					R.string.auth_cancel,
					new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int id)
						{
							dialog.cancel();
						}
					}
				);
				AlertDialog alert = dialog_builder.create();
				alert.show();
			}
		}
	}

	// запросить список друзей в G+
	private void getFriends()
	{
		// Unlike the other calls, this requires only a non-null client, not a connected one. The
		// loaded list is delivered to onResult because this object is passed as the callback.
		if (m_client != null)
		{
			try
			{
				PendingResult<People.LoadPeopleResult> pending_result
				= Plus.PeopleApi.loadConnected(m_client);
				pending_result.setResultCallback(this);
			}
			catch (Exception e)
			{
				LOG.ERROR("Ошибка при загрузке списка друзей google+ :" + e.toString());
				onError();
			}
		}
	}

	// разблокировать ачивку
	private void unlockAchievement(String achieve_id)
	{
		if (
			m_client != null
			&& m_client.isConnected()
		)
		{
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
	}

	// отправить на лидерборд значение
	private void submitScore(String score_id, long value)
	{
		if (
			m_client != null
			&& m_client.isConnected()
		)
		{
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
	}

	// открыть окно G+ для отправки запроса другу
	private void openRequestSend(
		String body_text,
		String subjectText,
		int request_type
	)
	{
		if (
			m_client != null
			&& m_client.isConnected()
		)
		{
			SQActivity context = SQActivity.getInstance();
			if (context != null)
			{
				Bitmap bmp_icon =
					BitmapFactory.decodeResource(
						context.getResources(),
						R.drawable.icon
					);
				// Starts empty, so the request carries an empty payload if encoding fails. UTF-8
				// must exist on every Java platform, though.
				byte[] data = new byte[0];
				try
				{
					data = body_text.getBytes("UTF-8");
				}
				catch (UnsupportedEncodingException e)
				{
				}
				// The 1 is the request lifetime in days. The send activity's result returns under
				// REQUEST_SEND_REQUEST.
				Intent request_intent =
					Games.Requests.getSendIntent(
						m_client,
						request_type,
						data,
						1,
						bmp_icon,
						subjectText
					);
				context.startActivityForResult(request_intent, REQUEST_SEND_REQUEST);
			}
		}
	}

	// открыть окно G+ для отправки приглашения другу
	private void openInviteSend(String user_id)
	{
		// The payload is the prefix plus the id. For example, user "42" gives "__INVITE__42", and
		// onConnected strips the prefix to recover "42". It is sent as a gift request.
		openRequestSend(INVITE_PAYLOAD_PREFIX + user_id, ResHelper.getString(R.string.gp_game_services_invite), GameRequest.TYPE_GIFT);
	}

	// открыть окно G+ для отправки пожелания другу
	private void openWishSend(String user_id)
	{
		// Same scheme as invites, using the wish prefix and the wish request type. For example,
		// "__WISH__42" yields "42" on receipt.
		openRequestSend(WISH_PAYLOAD_PREFIX + user_id, ResHelper.getString(R.string.gp_game_services_wish), GameRequest.TYPE_WISH);
	}

	// вызвается, если не удалось подключиться
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult)
    {
    	// These two codes have a user-resolvable sign-in flow. It is started with LOGIN_REQUEST,
    	// and handleActivityResult reconnects when it returns RESULT_OK. Any other error, or a
    	// sign-in that can't be started, is reported straight to native code as a failed login.
    	boolean signing_in = false;
    	if (
    		connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED
    		||
    		connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED
    	)
    	{
    		LOG.INFO("Требуется выполнить логин в Google Play Game Service");
    		SQActivity activity = SQActivity.getInstance();
    		if (activity != null)
    		{
    			try
    			{
					connectionResult.startResolutionForResult(activity, LOGIN_REQUEST);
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
    		LOG.INFO("Не удалось выполнить вход в GooglePlay Game Service: " + connectionResult.toString());
    		SQActivity.safePostToGLThread
    		(
    			new Runnable()
    			{
    				@Override
    				public void run()
    				{
    					nativeOnLoginFailed();
    				}
				}
			);
    	}
    	// Cleared even when a resolution has started, so isLoggedInFromNative reports false until
    	// a later onConnected succeeds.
    	m_logged_in = false;
    }

    // вызавается, если подключение выполнено успешно
    @Override
    public void onConnected(Bundle bundle)
    {
    	LOG.INFO("Выполнен вход в GooglePlay Game Service");

    	// получаем идентификатор игрока
    	final String player_id = Games.Players.getCurrentPlayerId(m_client);
    	// A null player id counts as a failed login. onError disconnects and notifies native code
    	// instead of nativeOnLogin being called.
    	if (player_id != null)
    	{

    		// выполнен вход
    		m_logged_in = true;
    		LOG.INFO("Идентификатор пользователя в GooglePlay Game Service: " + player_id);
    		SQActivity.safePostToGLThread
    		(
    			new Runnable()
    	    	{
    				@Override
    				public void run()
    				{
    					nativeOnLogin(player_id);
    				}
    	    	}
    		);

    		// извлекаем данные об инвайтах и пожеланиях
    		final HashSet<String>
    			invites_userids = new HashSet<String>(),
    			wishes_userids = new HashSet<String>();
    		// Requests are those delivered in the connection hint bundle. Each one is accepted
    		// after its payload is read, including payloads with neither prefix, which are
    		// accepted but never reported.
    		ArrayList<GameRequest> requests = Games.Requests.getGameRequestsFromBundle(bundle);
    		for (GameRequest request : requests)
    		{

    			// смотрим данные request
    			String payload = "";
    			try
    			{
    				payload = new String(request.getData(), "UTF-8");
    			}
    			catch (UnsupportedEncodingException e)
    			{
    			}
    			// The invite prefix is tested first, but the prefixes cannot both match one
    			// payload. Collecting into HashSets collapses repeated requests from one user into
    			// a single id.
    			if (payload.startsWith(INVITE_PAYLOAD_PREFIX))
    			{
    				final String userid = payload.substring(INVITE_PAYLOAD_PREFIX.length());
    				invites_userids.add(userid);
    			}
    			else if (payload.startsWith(WISH_PAYLOAD_PREFIX))
    			{
    				final String userid = payload.substring(WISH_PAYLOAD_PREFIX.length());
    				wishes_userids.add(userid);
    			}

    			// принимаем все пришедшие приглашения и пожелания
    			Games.Requests.acceptRequest(m_client, request.getRequestId());

    		}

    		// передаем данные об инвайтах и пожеланиях в игру
    		if (invites_userids.size() > 0)
    		{
    			// Copied into a final array so the runnable can capture it. The array is posted
    			// only when the set is non-empty, so native code never receives an empty invite
    			// list.
    			final String[] userids = invites_userids.toArray(new String[0]);
    			SQActivity.safePostToGLThread
        		(
        			new Runnable()
        	    	{
        				@Override
        				public void run()
        				{
        					nativeOnInvitesReceived(userids);
        				}
        	    	}
        		);
    		}
    		if (wishes_userids.size() > 0)
    		{
    			// Same as the invite branch: wishes are posted as one deduplicated array, and only
    			// when at least one wish arrived.
    			final String[] userids = wishes_userids.toArray(new String[0]);
    			SQActivity.safePostToGLThread
        		(
        			new Runnable()
        	    	{
        				@Override
        				public void run()
        				{
        					nativeOnWishesReceived(userids);
        				}
        	    	}
        		);
    		}
    	}

    	else
    	{
    		LOG.INFO("Ошибка получения идентификатора пользователя в GooglePlay Game Service!");
    		onError();
    	}
    }

    // вызывается, если неожиданно разорвано соединение с GameService
    @Override
    public void onConnectionSuspended(int cause)
    {
    }

    // извлечение данных об аккаунтах друзей в G+
    @Override
    public void onResult(People.LoadPeopleResult result)
    {
    	// Converts the loaded Person buffer into an array of Google+ ids for native code.
    	PersonBuffer friends = result.getPersonBuffer();
    	if (friends != null)
    	{
    		LOG.INFO("Получены друзья с GooglePlus, количество: " + friends.getCount());
    		// Sized to the full person count, while index advances only for non-null ids. Any
    		// skipped people therefore leave the last slots unfilled.
    		String[] friends_userids = new String[friends.getCount()];
    		{
    			int index = 0;
    			for (Person friend : friends)
    			{
        			if (friend != null)
        			{
        				String userid = friend.getId();
        				if (userid != null)
        				{
        					friends_userids[index] = userid;
        					++ index;
        				}
        			}
        		}
    		}
    		// The buffer is closed after the ids are copied into plain Strings, so the posted
    		// runnable does not touch it.
    		friends.close();
    		// Length is zero only when the buffer held no people. In that case nativeSetFriends is
    		// not called.
    		if (friends_userids.length != 0)
    		{
    			final String[] friends_userids_final = friends_userids;
    			SQActivity.safePostToGLThread
    			(
    				new Runnable()
    				{
	    				@Override
	    				public void run()
	    				{
	    					nativeSetFriends(friends_userids_final);
	    				}
    				}
    			);
    		}
    	}
    }

    // обработка результата, полученного от activity
    public void handleActivityResult(int request_code, int result_code, Intent intent)
    {

    	// пришел результат логина
    	if (request_code == LOGIN_REQUEST)
    	{
    		// RESULT_OK starts a new connect, which ends in onConnected. Any other code, such as a
    		// cancelled sign-in, goes through onError and reports a failed login.
    		if (result_code == Activity.RESULT_OK)
    		{
    			LOG.INFO("Получен успешный intent о логине в GooglePlay Game Service");
    			if (m_client != null)
    			{
    				m_client.connect();
    			}

    		}
    		else
    		{
    			LOG.WARN("Получен неудачный intent о логине в GooglePlay Game Service: " + result_code);
    			onError();
    		}
    	}

    	// пришел результат от активити достижений и рейтингов
    	else if (request_code == ACHIEVE_LEADERBOARD_REQUEST)
		{
			LOG.INFO("Получен результат от activity ачивок / рейтингов: " + result_code);
			// A user signing out from the Games UI arrives here. It is handled like an error, so
			// the client disconnects and native code sees a login failure.
			if (result_code == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED)
			{
				LOG.INFO("Пользователь выполнил выход из google play через окно ачивок / лидербордов.");
				onError();
			}
		}

    	// пришел результат от отправки запросов
    	else if (request_code == REQUEST_SEND_REQUEST)
		{
			LOG.INFO("Получен результат от activity отправки запроса G+: " + result_code);
			// A failed send is only logged. Connection state and native code are not affected.
			if (result_code == GamesActivityResultCodes.RESULT_SEND_REQUEST_FAILED)
			{
				LOG.INFO("Отправка запроса не удалась!");
			}
		}

    }

    // выполнить выход из gameService
    public void logout()
    {
    	LOG.INFO("Выполняется выход из GooglePlayGameServices");
    	// Disconnects and clears the flag but does not notify native code. onError adds the
    	// nativeOnLoginFailed callback.
    	m_client.disconnect();
    	m_logged_in = false;
    }

    // обработка ошибок
    private void onError()
    {
    	// Shared failure path: disconnect first, then post the failure to the GL thread so native
    	// code learns of it on its own thread.
    	logout();
    	SQActivity.safePostToGLThread
    	(
    		new Runnable()
    		{
				@Override
				public void run()
				{
			    	nativeOnLoginFailed();
				}
			}
    	);
    }

    // **** функции, вызываемые из С++

    // инициализация клиента
    public static void initializeFromNative()
    {
    	// Native calls can arrive off the UI thread, so each wrapper posts its work and returns
    	// before that work runs. Native code learns outcomes only through the native callbacks.
    	SQActivity.safeRunOnUiThread
    	(
    		new Runnable()
    		{
				@Override
				public void run()
				{
					SQActivity.getInstance().game_service().initialize();
				}
			}
    	);
    }

    // залогинен ли первичный аккаунт в GP Game Services
    public static boolean isLoggedInFromNative()
    {
    	SQActivity context = SQActivity.getInstance();
    	// Reads the flag directly on the caller's thread and returns false when no activity
    	// instance exists.
    	return context == null ? false : context.game_service().isLoggedIn();
    }

    // доступны ли GP Game Services
    public static boolean isAvailableFromNative()
    {
    	SQActivity context = SQActivity.getInstance();
    	// Same pattern as isLoggedInFromNative: a synchronous read of m_available, with false when
    	// there is no activity.
    	return context == null ? false : context.game_service().isAvailable();
    }

    // открыть панель с достижениями и рейтингами
    public static void openDashboardFromNative()
    {
    	SQActivity.safeRunOnUiThread
    	(
    		new Runnable()
    		{
    			@Override
				public void run()
				{
    				SQActivity.getInstance().game_service().openDashboard();
				}
			}
    	);
    }

    // запросить список друзей в G+
    public static void getFriendsFromNative()
    {
    	SQActivity.safeRunOnUiThread
    	(
    		new Runnable()
    		{
    			@Override
				public void run()
				{
	    			SQActivity.getInstance().game_service().getFriends();
				}
			}
    	);
    }

    // разблокировать ачивку
    public static void unlockAchievementFromNative(final String achieve_id)
    {
    	SQActivity.safeRunOnUiThread
    	(
    		new Runnable()
    		{
    			@Override
				public void run()
				{
    				SQActivity.getInstance().game_service().unlockAchievement(achieve_id);
				}
			}
    	);
    }

    // отправить на лидерборд значение
    public static void submitScoreFromNative(final String score_id, final long value)
    {
    	SQActivity.safeRunOnUiThread
    	(
    		new Runnable()
    		{
    			@Override
				public void run()
				{
    				SQActivity.getInstance().game_service().submitScore(score_id, value);
				}
			}
    	);
    }

    // открыть окно G+ для отправки приглашения другу
    public static void openInviteSendFromNative(final String user_id)
    {
    	SQActivity.safeRunOnUiThread
    	(
    		new Runnable()
    		{
    			@Override
				public void run()
				{
	    			SQActivity.getInstance().game_service().openInviteSend(user_id);
				}
			}
    	);
    }

    // открыть окно G+ для отправки пожелания другу
    public static void openWishSendFromNative(final String user_id)
    {
    	SQActivity.safeRunOnUiThread
    	(
    		new Runnable()
    		{
    			@Override
				public void run()
				{
    					SQActivity.getInstance().game_service().openWishSend(user_id);
				}
			}
    	);
    }

    // **** результирующие функции С++
    private static native void nativeOnLoginFailed();
    /**
     * Implemented in C++ and invoked only from runnables posted to the GL thread.
     */
    private static native void nativeOnLogin(String userid);
    private static native void nativeSetFriends(String[] ref_social_uids);
    private static native void nativeOnInvitesReceived(String[] invitors_ids);
    private static native void nativeOnWishesReceived(String[] invitors_ids);

    // **** константы
    private static final int
    	LOGIN_REQUEST = 50,
		ACHIEVE_LEADERBOARD_REQUEST = 60,
		REQUEST_SEND_REQUEST = 70;
    /**
     * Shared by the send methods, which prepend these prefixes, and by onConnected, which strips
     * them. Changing either prefix breaks recognition of requests sent earlier.
     */
    private final static String
    	INVITE_PAYLOAD_PREFIX = "__INVITE__",
    	WISH_PAYLOAD_PREFIX = "__WISH__";


}

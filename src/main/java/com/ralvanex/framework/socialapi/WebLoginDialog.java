package com.ralvanex.framework.socialapi;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvanex.framework.R;
import com.ralvanex.framework.SQActivity;
import com.ralvanex.framework.utils.LOG;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/** ***************************************************************************
 Диалоговое окно для авторизации в OAuth.
 *************************************************************************** */
abstract class WebLoginDialog extends Dialog {

	private LoginView m_loginview;
	protected LoginView loginview() { return m_loginview; }

	protected abstract String[] domains(); 	// Все домены, которые мы трогаем при авторизации в соцсети. Их кукисы не восстанавливаются после успешной авторизации.
	protected abstract String loginUrl(); 	// Страница авторизации, сюда браузер будет редиректить пользователя.
	protected abstract boolean check_auth(WebView loginview, Uri url); 	// После завершения открытия здесь анализируется содержимое страницы и урл, чтобы выяснить таки авторизовался ли пользователь.

	
	/** ***************************************************************************
	 WebView для страницы авторизации
	 *************************************************************************** */
	class LoginView extends WebView {
		private HashMap<String, String> m_cookies_backup; // Резервная копия кукисов

		class LoginViewClient extends WebViewClient {
			private boolean m_redirect;  // Признак перенаправления браузера

			public LoginViewClient(){
				m_redirect = false;
			}

			// признак перенаправления
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				m_redirect = true;
				// Loading the URL here and returning true keeps redirects inside this WebView
				// instead of handing them to an outside browser.
				view.loadUrl(url);
				return (true);
			}

			// Начало загрузки
			@Override
			public void onPageStarted(WebView view, String url,	Bitmap favicon) {
				LOG.INFO("WEB_START: " + url);
				super.onPageStarted(view, url, favicon);	
			}

			// Обработка ответа Web-сервиса
			@Override
			public void onPageFinished(final WebView view, final String url) {
				LOG.INFO("WEB_FINISH: " + url);
				// The whole handler, including the auth check, is skipped when no activity
				// instance exists.
				if (SQActivity.getInstance() != null){
					// Возьмем признак перенаправления и сбросим его
					boolean redirect = m_redirect;
					m_redirect = false;

					// Запоминаем урл, если для него есть куки
					String cookies = CookieManager.getInstance().getCookie(url);
					// Every finished page that carries cookies has its URL added to a preferences
					// file named after the package plus "cookies". The file persists across runs
					// and is the list clearCookies backs up.
					if (cookies != null) {
						LoginView.this.saveUrlForCookie(url);
					}

					// Разбираем URL
					Uri uri = Uri.parse(url);

					// проверим, не авторизовались ли мы уже?
					WebLoginDialog.this.check_auth(view, uri);

					// check_auth runs on every finished page, including intermediate redirects,
					// and its result is not used here; the subclass acts on a detected login
					// itself.
					super.onPageFinished(view, url);
				}
			}


			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				if (SQActivity.getInstance() != null){
					// The prompt cannot be dismissed by back; the user must pick one. Cancel closes
					// the login, which restores every cookie through on_cancel; retry loads the
					// failing page again.
					AlertDialog dialog = new AlertDialog.Builder(SQActivity.getInstance())
							.setMessage(description)
							.setCancelable(false)
							.setNegativeButton(R.string.auth_cancel, new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface di, int i) {
									WebLoginDialog.this.cancel();
								}
							})
							.setPositiveButton(R.string.auth_retry, new AlertDialog.OnClickListener() {
								@Override
								public void onClick(DialogInterface di, int i) {
									LoginView.this.loadUrl(failingUrl);
								}
							})
							.create();
					dialog.show();
				}
			}
		}



		/** ***************************************************************************
		 Инициализация WebView для внутреннего использования Login диалога
		 *************************************************************************** */
		@SuppressLint("SetJavaScriptEnabled")
		public LoginView() {
			super(SQActivity.getInstance());
			this.m_cookies_backup = new HashMap<String, String>();

			requestFocusFromTouch();
			setBackgroundColor(0xffffffff); // Заливаем белым цветом фон на всякий случай

			WebSettings webSettings = getSettings();
			webSettings.setJavaScriptEnabled(true);
			// Bypasses the cache so each login attempt fetches the page from the server.
			webSettings.setCacheMode( WebSettings.LOAD_NO_CACHE );
			webSettings.setBuiltInZoomControls(true);
			setWebViewClient(new LoginViewClient()); 
		}


		/** ***************************************************************************
		 Сохраняет урл для куков
		 *************************************************************************** */
		private void saveUrlForCookie(String url) {
			if(SQActivity.getInstance() != null) {
				SharedPreferences settings = SQActivity.getInstance().getSharedPreferences(SQActivity.getInstance().getPackageName()+"cookies", 0);
				SharedPreferences.Editor editor = settings.edit();
				// Only the key matters; the value stays empty. commit writes synchronously.
				editor.putString(url, "");
				editor.commit();
			}
		}

		/** ***************************************************************************
		 Сохраняет резервную копию куков и удаляет все куки
		 *************************************************************************** */
		public void clearCookies() {
			if(SQActivity.getInstance() != null) {
				LOG.INFO("Очищаем cookies");
				
				// Надо получить для начала список доменов, которые надо сохранить
				SharedPreferences settings = SQActivity.getInstance().getSharedPreferences(SQActivity.getInstance().getPackageName()+"cookies", 0);
				Set<String> domains = settings.getAll().keySet();

				// Теперь для каждого из них сохраняем куки
				CookieManager cookieManager = CookieManager.getInstance();
				// Only URLs recorded earlier by saveUrlForCookie are backed up; cookies of any
				// other site are removed below and never restored.
				for (String domain : domains) {
					// По каждому из доменов забираем значение куков
					String cooks = cookieManager.getCookie(domain);
					if (cooks != null) {
						m_cookies_backup.put(domain, cooks);
					}
				}
				// Теперь уже можно удалить все куки которые есть
				cookieManager.removeAllCookie();
			}
		}

		/** ***************************************************************************
		 Восстанавливает куки.
		 Входной параметр позволяет исключить эту процедуру для ряда доменов.
		 null - восстановить все
		 *************************************************************************** */
		public void restoreCookies(String[] excluding_domains) {
			LOG.INFO("Восстанавливаем cookies " + (excluding_domains==null?"полностью":"частично") );
			CookieManager cookieManager = CookieManager.getInstance();
			for (Map.Entry<String, String> entry : m_cookies_backup.entrySet()) {
				// Проверим, не надо ли исключить этот домен из восстановления
				if (excluding_domains != null) {
					boolean domain_is_excluded = false;
					for (String excl : excluding_domains) {
						if (entry.getKey().contains(excl)) {
							domain_is_excluded = true;
							break;
						}
					}
					if (domain_is_excluded) {
						// Этот домен нельзя восстанавливать
						continue;
					}
				}
				// getCookie returns pairs joined by "; " while setCookie takes one pair per call,
				// so "a=1; b=2" becomes two calls.
				String[] cooks = entry.getValue().split("; ");
				for (String cook : cooks) {
					cookieManager.setCookie(entry.getKey(), cook);
				}
			}

			// The backup is used once; a second restore without a new clear sets nothing.
			m_cookies_backup.clear();

			CookieSyncManager.getInstance().sync();

		}
	}



	/** ***************************************************************************
	 инициализация страницы авторизации
	 *************************************************************************** */
	public WebLoginDialog() {
		super(SQActivity.getInstance(), android.R.style.Theme_Translucent_NoTitleBar);

		m_loginview = new LoginView();
		setContentView(m_loginview);

		// При отмене диалога восстанавливаем куки
		setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				WebLoginDialog.this.on_cancel();
			}
		});

		loginview().setVerticalScrollBarEnabled(false);
	}


	/** ***************************************************************************
	 Грузит страничку авторизации. Если куков еще нет, вылетит окошко авторизации OAuth
	 *************************************************************************** */
	public void login(boolean use_saved_cookies) {
		// Счас будет грузиться страничка и появится окошко
		show();
		
		// Without saved cookies the current ones are backed up and all are wiped, so the login
		// page starts with no session; on_success or on_cancel puts the backup back. With saved
		// cookies nothing is backed up by this call, so a later restore has nothing from it to put
		// back.
		if(!use_saved_cookies) {
			m_loginview.clearCookies();
		}
		
		m_loginview.loadUrl(loginUrl());
	}



	/** ***************************************************************************
	 Действия в случае успешного завершениия процесса авторизации
	 *************************************************************************** */
	protected void on_success() {
		// Восстанавливаем куки, кроме доменов соцсети, а то пользователь не сможет нигде авторизоваться
		m_loginview.restoreCookies(domains());
		CookieSyncManager.getInstance().sync();

		this.dismiss();
	}


	/** ***************************************************************************
	 Действия в случае отказа от авторизации
	 *************************************************************************** */
	protected void on_cancel() {
		// Надо восстановить все куки, а то пользователь не сможет нигде авторизоваться
		m_loginview.restoreCookies(null);
	}


	/** ***************************************************************************
	 Разбирает запрос и формирует хэш аргументов.
	 *************************************************************************** */
	public static final HashMap<String, String> parse_query(String query) {
		HashMap<String, String> params = new HashMap<String, String>();

		if (query != null) {
			String[] query_params = query.split("&");
			for (int n = 0; n < query_params.length; n++) {		
				// Pairs without "=" or with an empty value are dropped, a later duplicate key
				// overwrites an earlier one, values are not URL-decoded, and only the text up to a
				// second "=" is kept: "a=1&b&c=x=y&d=" gives {a=1, c=x}.
				String[] param = query_params[n].split("=");
				if(param.length >= 2) {
					params.put(param[0], param[1]);
				}
			}
		}

		return params;
	}
}

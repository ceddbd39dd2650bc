package com.ralvanex.framework;

public interface Config {

	/**
	 * The old and new settings keys are different strings, so a value stored under one is not
	 * found under the other.
	 */
	public static final String SAVED_PAYMENTS_SETTINGS_KEY_OLD = "SAVED_PAYMENTS";
	public static final String SAVED_PAYMENTS_SETTINGS_KEY_NEW = "SAVED_PAYMENTS_NEW";

	public static interface IntentAction {
		static final String GCM_REGISTRATION_COMPLETE = "com.ralvanex.framework.gcm.REGISTRATION_COMPLETE"; // ключи
																													// для
																													// GCM
	};

	// Коды результирующей активити
	public static interface IntentRequestCodes {

		/**
		 * These codes come back in onActivityResult, and handlers tell results apart only by these
		 * numbers.
		 */
		static final int IMAGEPICK_CAMERA = 30; // из фотокамеры
		static final int IMAGEPICK_LIBRARY = 40; // из библиотеки картинок
		static final int GAMESERVICE = 50; // ГЕПОСЕРВИСЫ
		static final int GAMESERVICE_ACHIEVES_LEADERBOARDS = 60; // ГЕПОСЕРВИСЫ
																	// ЛИДЕРЫБОРД,
																	// достижения
		static final int GAMESERVICE_REQUEST_SEND = 70; // ГЕПОСЕРВИСЫ отправка
														// запроса

		static final int GP_SERVICES_RESOLUTION_REQUEST = 80; // безопасность
																// Google Play
																// Services
	};

};

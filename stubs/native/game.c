/*
 * Stand-in for the native game engine: the natives of the game's chat, Play Games, billing,
 * rewarded video, support and login classes. Each one logs its call.
 */
#include <stdio.h>
#include <string.h>

#include "engine.h"
#include "com_ralvanex_framework_billing_SQBilling.h"
#include "com_ralvanex_game_HelpShiftImpl.h"
#include "com_ralvanex_game_ad_FyberImpl.h"
#include "com_ralvanex_game_chat_ChatDialog.h"
#include "com_ralvanex_game_gameservice_GameService.h"
#include "com_ralvanex_game_socialapi_LocalLogin.h"

#define CHAT(method) JNIEXPORT void JNICALL Java_com_ralvanex_game_chat_ChatDialog_##method
#define GAMES(method) JNIEXPORT void JNICALL Java_com_ralvanex_game_gameservice_GameService_##method
#define BILLING(method) JNIEXPORT void JNICALL Java_com_ralvanex_framework_billing_SQBilling_##method
#define FYBER(method) JNIEXPORT void JNICALL Java_com_ralvanex_game_ad_FyberImpl_##method(JNIEnv *env, jclass c) { engine_call(env, "FyberImpl." #method, ""); }

CHAT(nativeSendChatMessage)(JNIEnv *env, jobject o, jstring m, jboolean enter) { engine_call(env, "ChatDialog.nativeSendChatMessage", "sz", m, enter); }
CHAT(nativeOnChatOpen)(JNIEnv *env, jobject o) { engine_call(env, "ChatDialog.nativeOnChatOpen", ""); }
CHAT(nativeOnChatClose)(JNIEnv *env, jobject o) { engine_call(env, "ChatDialog.nativeOnChatClose", ""); }

GAMES(nativeSetFriends)(JNIEnv *env, jclass c, jobjectArray ids) { engine_call(env, "GameService.nativeSetFriends", "S", ids); }
GAMES(nativeOnLogin)(JNIEnv *env, jclass c, jstring id) { engine_call(env, "GameService.nativeOnLogin", "s", id); }
GAMES(nativeOnLoginFailed)(JNIEnv *env, jclass c) { engine_call(env, "GameService.nativeOnLoginFailed", ""); }
GAMES(nativeOnInvitesReceived)(JNIEnv *env, jclass c, jobjectArray ids) { engine_call(env, "GameService.nativeOnInvitesReceived", "S", ids); }
GAMES(nativeOnWishesReceived)(JNIEnv *env, jclass c, jobjectArray ids) { engine_call(env, "GameService.nativeOnWishesReceived", "S", ids); }

/* a product is logged as "sku price_micros currency", as the engine reads it */
static void product_text(JNIEnv *env, jobject product, char *out, size_t size)
{
    if (product == NULL) { snprintf(out, size, "null"); return; }
    jclass cls = (*env)->GetObjectClass(env, product);
    jstring sku = (jstring)(*env)->CallObjectMethod(env, product, (*env)->GetMethodID(env, cls, "getSku", "()Ljava/lang/String;"));
    jlong micros = (*env)->CallLongMethod(env, product, (*env)->GetMethodID(env, cls, "getPriceAmountMicros", "()J"));
    jstring currency = (jstring)(*env)->CallObjectMethod(env, product, (*env)->GetMethodID(env, cls, "getCurrencyCode", "()Ljava/lang/String;"));
    const char *sku_chars = sku ? (*env)->GetStringUTFChars(env, sku, NULL) : "null";
    const char *currency_chars = currency ? (*env)->GetStringUTFChars(env, currency, NULL) : "null";
    snprintf(out, size, "%s %lld %s", sku_chars, (long long)micros, currency_chars);
    if (sku) (*env)->ReleaseStringUTFChars(env, sku, sku_chars);
    if (currency) (*env)->ReleaseStringUTFChars(env, currency, currency_chars);
}

BILLING(nativeCheckSignedData)(JNIEnv *env, jobject o, jstring data, jstring prices) { engine_call(env, "SQBilling.nativeCheckSignedData", "ss", data, prices); }
BILLING(nativeOnBillingSupported)(JNIEnv *env, jobject o, jboolean a) { engine_call(env, "SQBilling.nativeOnBillingSupported", "z", a); }
BILLING(nativeOnLoadPrices)(JNIEnv *env, jobject o, jobjectArray products)
{
    char line[4096], item[512];
    jsize n = products ? (*env)->GetArrayLength(env, products) : 0;
    snprintf(line, sizeof line, "SQBilling.nativeOnLoadPrices([");
    for (jsize i = 0; i < n; i++) {
        jobject product = (*env)->GetObjectArrayElement(env, products, i);
        product_text(env, product, item, sizeof item);
        snprintf(line + strlen(line), sizeof line - strlen(line), "%s%s", i ? ", " : "", item);
        (*env)->DeleteLocalRef(env, product);
    }
    snprintf(line + strlen(line), sizeof line - strlen(line), "])");
    engine_line(line);
}
BILLING(nativeOnPaymentFinish)(JNIEnv *env, jobject o, jobject product, jint result)
{
    char line[1024], item[512];
    product_text(env, product, item, sizeof item);
    snprintf(line, sizeof line, "SQBilling.nativeOnPaymentFinish(%s, %d)", item, result);
    engine_line(line);
}

FYBER(nativeInitialized)
FYBER(nativeVideoAvailable)
FYBER(nativeVideoUnavailable)
FYBER(nativeVideoStarted)
FYBER(nativeVideoEnded)
FYBER(nativeVideoPlaybackSucceded)
FYBER(nativeVideoPlaybackAborted)
FYBER(nativeVideoPlaybackFailed)

/* the engine's support settings: [domain, app id] as it would give them; none here */
JNIEXPORT jobjectArray JNICALL Java_com_ralvanex_game_HelpShiftImpl_nativeInstallParams(JNIEnv *env, jclass c)
{
    engine_call(env, "HelpShiftImpl.nativeInstallParams", "");
    return engine_empty_strings(env, 2);
}
JNIEXPORT jobject JNICALL Java_com_ralvanex_game_HelpShiftImpl_nativePrepareIssue(JNIEnv *env, jclass c)
{
    engine_call(env, "HelpShiftImpl.nativePrepareIssue", "");
    jclass bundle = (*env)->FindClass(env, "android/os/Bundle");
    return (*env)->NewObject(env, bundle, (*env)->GetMethodID(env, bundle, "<init>", "()V"));
}

JNIEXPORT jstring JNICALL Java_com_ralvanex_game_socialapi_LocalLogin_nativeAppId(JNIEnv *env, jclass c)
{
    engine_call(env, "LocalLogin.nativeAppId", "");
    return engine_empty_string(env);
}

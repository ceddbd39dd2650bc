/*
 * Stand-in for the native game engine: the natives of the activity, the application, the GL
 * view, text input, callbacks, statistics and the platform services. Each one logs its call.
 */
#include "engine.h"
#include "com_ralvanex_framework_SQActivity.h"
#include "com_ralvanex_framework_SQApplication.h"
#include "com_ralvanex_framework_graphics_SQGLSurfaceView.h"
#include "com_ralvanex_framework_graphics_SQInputConnection.h"
#include "com_ralvanex_framework_network_SQHttpRequest.h"
#include "com_ralvanex_framework_utils_CallbackProxy.h"
#include "com_ralvanex_game_PokerActivity.h"
#include "com_ralvanex_game_statistics_Statistics.h"

#define ACTIVITY(method) JNIEXPORT void JNICALL Java_com_ralvanex_framework_SQActivity_##method
#define POKER(method) JNIEXPORT void JNICALL Java_com_ralvanex_game_PokerActivity_##method
#define VIEW(type, method) JNIEXPORT type JNICALL Java_com_ralvanex_framework_graphics_SQGLSurfaceView_##method
#define CALLBACK(suffix) JNIEXPORT void JNICALL Java_com_ralvanex_framework_utils_CallbackProxy_nativeRunCallback__##suffix

/* the app starts: a new log */
JNIEXPORT void JNICALL Java_com_ralvanex_framework_SQApplication_onReady(JNIEnv *env, jclass c) { engine_new_log(); engine_call(env, "SQApplication.onReady", ""); }

ACTIVITY(nativeOnCreate)(JNIEnv *env, jobject o) { engine_call(env, "SQActivity.nativeOnCreate", ""); }
ACTIVITY(nativeOnStart)(JNIEnv *env, jobject o) { engine_call(env, "SQActivity.nativeOnStart", ""); }
ACTIVITY(nativeOnPause)(JNIEnv *env, jobject o) { engine_call(env, "SQActivity.nativeOnPause", ""); }
ACTIVITY(nativeOnReferral)(JNIEnv *env, jobject o, jstring a) { engine_call(env, "SQActivity.nativeOnReferral", "s", a); }
ACTIVITY(nativeOnResume)(JNIEnv *env, jobject o) { engine_call(env, "SQActivity.nativeOnResume", ""); }
ACTIVITY(nativeOnStop)(JNIEnv *env, jobject o) { engine_call(env, "SQActivity.nativeOnStop", ""); }
ACTIVITY(nativeProcessPushNotification)(JNIEnv *env, jobject o, jstring a) { engine_call(env, "SQActivity.nativeProcessPushNotification", "s", a); }
ACTIVITY(nativeHandleUrl)(JNIEnv *env, jobject o, jstring a) { engine_call(env, "SQActivity.nativeHandleUrl", "s", a); }
ACTIVITY(nativeSetIdentifiers)(JNIEnv *env, jobject o, jstring a, jstring b) { engine_call(env, "SQActivity.nativeSetIdentifiers", "ss", a, b); }
ACTIVITY(nativeSetOpenUDID)(JNIEnv *env, jobject o, jstring a) { engine_call(env, "SQActivity.nativeSetOpenUDID", "s", a); }
ACTIVITY(nativeSetAdvId)(JNIEnv *env, jobject o, jstring a) { engine_call(env, "SQActivity.nativeSetAdvId", "s", a); }
ACTIVITY(nativeSetOsVersion)(JNIEnv *env, jobject o, jstring a, jstring b, jstring c, jstring d, jstring e) { engine_call(env, "SQActivity.nativeSetOsVersion", "sssss", a, b, c, d, e); }
ACTIVITY(nativeSendMobileRegid)(JNIEnv *env, jobject o, jstring a) { engine_call(env, "SQActivity.nativeSendMobileRegid", "s", a); }

POKER(nativeOnCreate)(JNIEnv *env, jobject o, jboolean a) { engine_call(env, "PokerActivity.nativeOnCreate", "z", a); }
POKER(nativeOnDestroy)(JNIEnv *env, jobject o) { engine_call(env, "PokerActivity.nativeOnDestroy", ""); }
POKER(nativeSetRotation)(JNIEnv *env, jobject o, jfloat x, jfloat y, jfloat z) { engine_call(env, "PokerActivity.nativeSetRotation", "fff", (double)x, (double)y, (double)z); }
POKER(nativeSetGyroscopeSensor)(JNIEnv *env, jobject o, jboolean a, jboolean b) { engine_call(env, "PokerActivity.nativeSetGyroscopeSensor", "zz", a, b); }
POKER(nativeOnLowMemory)(JNIEnv *env, jobject o) { engine_call(env, "PokerActivity.nativeOnLowMemory", ""); }
POKER(nativePlayClickSound)(JNIEnv *env, jobject o) { engine_call(env, "PokerActivity.nativePlayClickSound", ""); }

VIEW(void, nativeCreateRenderer)(JNIEnv *env, jclass c) { engine_call(env, "SQGLSurfaceView.nativeCreateRenderer", ""); }
VIEW(void, nativeDestroyRenderer)(JNIEnv *env, jclass c) { engine_call(env, "SQGLSurfaceView.nativeDestroyRenderer", ""); }
VIEW(void, nativeOnSurfaceChanged)(JNIEnv *env, jclass c, jint w, jint h, jboolean large) { engine_call(env, "SQGLSurfaceView.nativeOnSurfaceChanged", "iiz", w, h, large); }
VIEW(void, nativeOnTouchEvent)(JNIEnv *env, jclass c, jint a, jfloat x, jfloat y) { engine_call(env, "SQGLSurfaceView.nativeOnTouchEvent", "iff", a, (double)x, (double)y); }
/* ticks and frames come sixty times a second: not logged */
VIEW(void, nativeOnTick)(JNIEnv *env, jclass c) { }
VIEW(void, nativeOnDrawFrame)(JNIEnv *env, jclass c) { }
VIEW(jboolean, nativeIsValid)(JNIEnv *env, jclass c) { return JNI_FALSE; }
VIEW(jboolean, nativeOnKeyDown)(JNIEnv *env, jclass c, jint code) { engine_call(env, "SQGLSurfaceView.nativeOnKeyDown", "i", code); return JNI_FALSE; }

JNIEXPORT void JNICALL Java_com_ralvanex_framework_graphics_SQInputConnection_nativeStopInput(JNIEnv *env, jclass c) { engine_call(env, "SQInputConnection.nativeStopInput", ""); }
JNIEXPORT void JNICALL Java_com_ralvanex_framework_graphics_SQInputConnection_nativeSetText(JNIEnv *env, jclass c, jstring a) { engine_call(env, "SQInputConnection.nativeSetText", "s", a); }

JNIEXPORT void JNICALL Java_com_ralvanex_framework_network_SQHttpRequest_runProgressCallback(JNIEnv *env, jclass c, jlong p, jint total, jint done) { engine_call(env, "SQHttpRequest.runProgressCallback", "jii", p, total, done); }

CALLBACK(I)(JNIEnv *env, jclass c, jint id) { engine_call(env, "CallbackProxy.nativeRunCallback", "i", id); }
CALLBACK(II)(JNIEnv *env, jclass c, jint id, jint a) { engine_call(env, "CallbackProxy.nativeRunCallback", "ii", id, a); }
CALLBACK(III)(JNIEnv *env, jclass c, jint id, jint a, jint b) { engine_call(env, "CallbackProxy.nativeRunCallback", "iii", id, a, b); }
CALLBACK(IZ)(JNIEnv *env, jclass c, jint id, jboolean a) { engine_call(env, "CallbackProxy.nativeRunCallback", "iz", id, a); }
CALLBACK(ILjava_lang_String_2)(JNIEnv *env, jclass c, jint id, jstring a) { engine_call(env, "CallbackProxy.nativeRunCallback", "is", id, a); }
CALLBACK(ILjava_lang_String_2I)(JNIEnv *env, jclass c, jint id, jstring a, jint b) { engine_call(env, "CallbackProxy.nativeRunCallback", "isi", id, a, b); }
CALLBACK(ILjava_lang_String_2Ljava_lang_String_2)(JNIEnv *env, jclass c, jint id, jstring a, jstring b) { engine_call(env, "CallbackProxy.nativeRunCallback", "iss", id, a, b); }
CALLBACK(ILjava_lang_String_2Ljava_lang_String_2I)(JNIEnv *env, jclass c, jint id, jstring a, jstring b, jint d) { engine_call(env, "CallbackProxy.nativeRunCallback", "issi", id, a, b, d); }
CALLBACK(ILjava_lang_String_2Ljava_lang_String_2Z)(JNIEnv *env, jclass c, jint id, jstring a, jstring b, jboolean d) { engine_call(env, "CallbackProxy.nativeRunCallback", "issz", id, a, b, d); }
CALLBACK(ILjava_lang_String_2Ljava_lang_String_2IZ)(JNIEnv *env, jclass c, jint id, jstring a, jstring b, jint d, jboolean e) { engine_call(env, "CallbackProxy.nativeRunCallback", "issiz", id, a, b, d, e); }
CALLBACK(ILjava_lang_String_2Ljava_lang_String_2ZZ)(JNIEnv *env, jclass c, jint id, jstring a, jstring b, jboolean d, jboolean e) { engine_call(env, "CallbackProxy.nativeRunCallback", "isszz", id, a, b, d, e); }
CALLBACK(I_3Ljava_lang_String_2)(JNIEnv *env, jclass c, jint id, jobjectArray a) { engine_call(env, "CallbackProxy.nativeRunCallback", "iS", id, a); }
CALLBACK(ILjava_lang_String_2Ljava_lang_String_2Ljava_lang_String_2I)(JNIEnv *env, jclass c, jint id, jstring a, jstring b, jstring d, jint e) { engine_call(env, "CallbackProxy.nativeRunCallback", "isssi", id, a, b, d, e); }
JNIEXPORT void JNICALL Java_com_ralvanex_framework_utils_CallbackProxy_nativeDropCallback(JNIEnv *env, jclass c, jint id) { engine_call(env, "CallbackProxy.nativeDropCallback", "i", id); }

JNIEXPORT void JNICALL Java_com_ralvanex_game_statistics_Statistics_nativeSendCustomEvent(JNIEnv *env, jclass c, jstring event, jint count, jint value, jstring category, jstring action, jstring label)
{
    engine_call(env, "Statistics.nativeSendCustomEvent", "siisss", event, count, value, category, action, label);
}

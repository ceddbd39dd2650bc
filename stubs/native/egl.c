/*
 * Stand-in for the device's EGL driver, which the host (Robolectric, no GPU) lacks. The GL
 * view's fields set up EGL's classes, whose class set-up is native; under the host those
 * classes come from the system class loader, so the no-op is registered there when this
 * library loads. No surface is ever created under the host, so no other EGL call follows.
 */
#include <jni.h>

static void egl_class_init(JNIEnv *env, jclass c)
{
}

static void register_class_init(JNIEnv *env, jobject loader, jmethodID load_class, const char *class_name)
{
    jstring name = (*env)->NewStringUTF(env, class_name);
    jclass cls = (jclass)(*env)->CallObjectMethod(env, loader, load_class, name);
    if (!(*env)->ExceptionCheck(env)) {
        JNINativeMethod init = { "_nativeClassInit", "()V", (void *)egl_class_init };
        (*env)->RegisterNatives(env, cls, &init, 1);
    }
    if ((*env)->ExceptionCheck(env))
        (*env)->ExceptionClear(env);
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved)
{
    JNIEnv *env;
    if ((*vm)->GetEnv(vm, (void **)&env, JNI_VERSION_1_6) != JNI_OK)
        return JNI_VERSION_1_6;
    jclass loader_class = (*env)->FindClass(env, "java/lang/ClassLoader");
    jobject loader = (*env)->CallStaticObjectMethod(env, loader_class,
        (*env)->GetStaticMethodID(env, loader_class, "getSystemClassLoader", "()Ljava/lang/ClassLoader;"));
    jmethodID load_class = (*env)->GetMethodID(env, loader_class, "loadClass", "(Ljava/lang/String;)Ljava/lang/Class;");
    register_class_init(env, loader, load_class, "com.google.android.gles_jni.EGLImpl");
    register_class_init(env, loader, load_class, "com.google.android.gles_jni.GLImpl");
    return JNI_VERSION_1_6;
}

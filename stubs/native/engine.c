/*
 * Stand-in for the native game engine: the native log, and LOG's and DLOG's natives.
 * Lines that come before the log folder is known are kept and written once it is.
 */
#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#include "engine.h"
#include "com_ralvanex_framework_utils_LOG.h"
#include "com_ralvanex_framework_utils_DLOG.h"

static pthread_mutex_t m_lock = PTHREAD_MUTEX_INITIALIZER;
static FILE *m_file = NULL;
static char *m_dir = NULL;
static char *m_pending = NULL;
static size_t m_pending_size = 0;

typedef struct { char *data; size_t size; size_t capacity; } text;

static void text_add(text *t, const char *s, size_t n)
{
    if (t->size + n + 1 > t->capacity) {
        t->capacity = (t->size + n + 1) * 2;
        t->data = realloc(t->data, t->capacity);
    }
    memcpy(t->data + t->size, s, n);
    t->size += n;
    t->data[t->size] = 0;
}

static void text_str(text *t, const char *s) { text_add(t, s, strlen(s)); }

static void text_java_string(JNIEnv *env, text *t, jstring s)
{
    if (s == NULL) { text_str(t, "null"); return; }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    text_str(t, "\"");
    text_str(t, chars);
    text_str(t, "\"");
    (*env)->ReleaseStringUTFChars(env, s, chars);
}

static void text_object(JNIEnv *env, text *t, jobject o)
{
    if (o == NULL) { text_str(t, "null"); return; }
    jclass object_class = (*env)->FindClass(env, "java/lang/Object");
    jmethodID to_string = (*env)->GetMethodID(env, object_class, "toString", "()Ljava/lang/String;");
    jstring s = (jstring)(*env)->CallObjectMethod(env, o, to_string);
    text_java_string(env, t, s);
    (*env)->DeleteLocalRef(env, s);
    (*env)->DeleteLocalRef(env, object_class);
}

static void text_array(JNIEnv *env, text *t, jobjectArray a)
{
    if (a == NULL) { text_str(t, "null"); return; }
    jsize n = (*env)->GetArrayLength(env, a);
    text_str(t, "[");
    for (jsize i = 0; i < n; i++) {
        jobject item = (*env)->GetObjectArrayElement(env, a, i);
        if (i > 0) text_str(t, ", ");
        text_object(env, t, item);
        (*env)->DeleteLocalRef(env, item);
    }
    text_str(t, "]");
}

static void write_locked(const char *line)
{
    if (m_file != NULL) {
        fputs(line, m_file);
        fputc('\n', m_file);
    } else {
        size_t n = strlen(line);
        m_pending = realloc(m_pending, m_pending_size + n + 2);
        memcpy(m_pending + m_pending_size, line, n);
        m_pending[m_pending_size + n] = '\n';
        m_pending_size += n + 1;
        m_pending[m_pending_size] = 0;
    }
}

void engine_new_log(void)
{
    pthread_mutex_lock(&m_lock);
    if (m_file != NULL) fclose(m_file);
    m_file = NULL;
    free(m_dir);
    m_dir = NULL;
    pthread_mutex_unlock(&m_lock);
}

void engine_line(const char *line)
{
    pthread_mutex_lock(&m_lock);
    write_locked(line);
    pthread_mutex_unlock(&m_lock);
}

void engine_call(JNIEnv *env, const char *name, const char *types, ...)
{
    text t = { NULL, 0, 0 };
    char number[64];
    va_list args;
    va_start(args, types);
    text_str(&t, name);
    text_str(&t, "(");
    for (const char *c = types; *c; c++) {
        if (c != types) text_str(&t, ", ");
        switch (*c) {
        case 's': text_java_string(env, &t, va_arg(args, jstring)); break;
        case 'i': snprintf(number, sizeof number, "%d", va_arg(args, int)); text_str(&t, number); break;
        case 'z': text_str(&t, va_arg(args, int) ? "true" : "false"); break;
        case 'f': snprintf(number, sizeof number, "%g", va_arg(args, double)); text_str(&t, number); break;
        case 'j': snprintf(number, sizeof number, "%lld", (long long)va_arg(args, jlong)); text_str(&t, number); break;
        case 'O': text_object(env, &t, va_arg(args, jobject)); break;
        case 'S':
        case 'A': text_array(env, &t, va_arg(args, jobjectArray)); break;
        }
    }
    va_end(args);
    text_str(&t, ")");
    engine_line(t.data);
    free(t.data);
}

jstring engine_empty_string(JNIEnv *env)
{
    return (*env)->NewStringUTF(env, "");
}

jobjectArray engine_empty_strings(JNIEnv *env, int count)
{
    jclass string_class = (*env)->FindClass(env, "java/lang/String");
    jobjectArray result = (*env)->NewObjectArray(env, count, string_class, NULL);
    for (int i = 0; i < count; i++) {
        jstring empty = engine_empty_string(env);
        (*env)->SetObjectArrayElement(env, result, i, empty);
        (*env)->DeleteLocalRef(env, empty);
    }
    return result;
}

jboolean engine_property(JNIEnv *env, const char *key)
{
    jclass system_class = (*env)->FindClass(env, "java/lang/System");
    jmethodID get_property = (*env)->GetStaticMethodID(env, system_class, "getProperty",
                                                       "(Ljava/lang/String;)Ljava/lang/String;");
    jstring java_key = (*env)->NewStringUTF(env, key);
    jstring value = (jstring)(*env)->CallStaticObjectMethod(env, system_class, get_property, java_key);
    jboolean result = JNI_FALSE;
    if (value != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
        result = strcmp(chars, "true") == 0;
        (*env)->ReleaseStringUTFChars(env, value, chars);
    }
    return result;
}

JNIEXPORT void JNICALL Java_com_ralvanex_framework_utils_LOG_nativeSetLogDirectoryPath(JNIEnv *env, jclass cls, jstring path)
{
    const char *chars = (*env)->GetStringUTFChars(env, path, NULL);
    pthread_mutex_lock(&m_lock);
    if (m_dir == NULL || strcmp(m_dir, chars) != 0) {
        /* a new folder starts a new log */
        if (m_file != NULL) fclose(m_file);
        free(m_dir);
        m_dir = strdup(chars);
        size_t n = strlen(m_dir) + sizeof "native.log" + 1;
        char *file_path = malloc(n);
        snprintf(file_path, n, "%s%snative.log", m_dir,
                 (*m_dir && m_dir[strlen(m_dir) - 1] == '/') ? "" : "/");
        m_file = fopen(file_path, "w");
        free(file_path);
        if (m_file != NULL && m_pending != NULL) {
            fputs(m_pending, m_file);
            free(m_pending);
            m_pending = NULL;
            m_pending_size = 0;
        }
    }
    pthread_mutex_unlock(&m_lock);
    (*env)->ReleaseStringUTFChars(env, path, chars);
    engine_call(env, "LOG.nativeSetLogDirectoryPath", "s", path);
}

JNIEXPORT void JNICALL Java_com_ralvanex_framework_utils_LOG_nativeCreateLogFile(JNIEnv *env, jclass cls)
{
    engine_call(env, "LOG.nativeCreateLogFile", "");
}

JNIEXPORT void JNICALL Java_com_ralvanex_framework_utils_LOG_nativeFlushLogFile(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&m_lock);
    if (m_file != NULL) fflush(m_file);
    pthread_mutex_unlock(&m_lock);
}

JNIEXPORT void JNICALL Java_com_ralvanex_framework_utils_LOG_nativeWrite(JNIEnv *env, jclass cls, jint severity, jstring message)
{
    static const char *names[] = { "INFO", "WARN", "ERROR", "FATAL" };
    const char *chars = message ? (*env)->GetStringUTFChars(env, message, NULL) : "null";
    const char *name = (severity >= 0 && severity < 4) ? names[severity] : "?";
    size_t n = strlen(chars) + 16;
    char *line = malloc(n);
    snprintf(line, n, "[%s] %s", name, chars);
    engine_line(line);
    free(line);
    if (message) (*env)->ReleaseStringUTFChars(env, message, chars);
}

/* Debug logging is on when the system property pokerjet.log_debug is "true". */
JNIEXPORT jboolean JNICALL Java_com_ralvanex_framework_utils_DLOG_nativeLogDebug(JNIEnv *env, jclass cls)
{
    jboolean on = engine_property(env, "pokerjet.log_debug");
    engine_call(env, "DLOG.nativeLogDebug", "");
    return on;
}

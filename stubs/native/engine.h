/*
 * Stand-in for the native game engine (libpokerjet.so), which is not part of this project.
 * It implements the Java classes' native methods and does nothing of the game itself: each
 * call writes one line with its arguments to the native log and returns a neutral value.
 * The log file is "native.log" in the folder LOG.nativeSetLogDirectoryPath names.
 */
#ifndef POKERJET_ENGINE_H
#define POKERJET_ENGINE_H

#include <jni.h>

/*
 * Writes "name(arg, ...)" to the native log. Each character of types takes one argument:
 * s jstring, i jint, z jboolean, f jfloat or jdouble, j jlong, S jobjectArray of strings,
 * O jobject (its toString()), A jobjectArray of objects (each toString()).
 */
void engine_call(JNIEnv *env, const char *name, const char *types, ...);

/* Starts a new log: lines wait until LOG.nativeSetLogDirectoryPath names the folder. */
void engine_new_log(void);

/* Writes one line as it is. */
void engine_line(const char *line);

/* A String[] of count empty strings. */
jobjectArray engine_empty_strings(JNIEnv *env, int count);

/* "" as a Java string. */
jstring engine_empty_string(JNIEnv *env);

/* True when the Java system property is "true". */
jboolean engine_property(JNIEnv *env, const char *key);

#endif

/* Stand-in for the native game library appLibrary (a game engine, not rebuilt here): each entry
 * point of NativeBridge writes one line with its arguments to the Android log under the tag
 * appLibrary and returns 0. It draws nothing and calls nothing back. */
#include <jni.h>
#include <stdio.h>

static void logLine(JNIEnv *env, const char *line) {
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "appLibrary"), (*env)->NewStringUTF(env, line));
}

JNIEXPORT jint JNICALL Java_com_android_org_app_NativeBridge_G(JNIEnv *env, jclass cls, jint api, jint width, jint height, jobject bitmap, jobject bridge) {
	char line[64];
	snprintf(line, sizeof line, "G %d %d %d", api, width, height);
	logLine(env, line);
	return 0;
}

JNIEXPORT jint JNICALL Java_com_android_org_app_NativeBridge_M(JNIEnv *env, jclass cls, jint type, jint arg1, jint arg2) {
	char line[64];
	snprintf(line, sizeof line, "M %d %d %d", type, arg1, arg2);
	logLine(env, line);
	return 0;
}

JNIEXPORT void JNICALL Java_com_android_org_app_NativeBridge_C(JNIEnv *env, jclass cls) {
	logLine(env, "C");
}

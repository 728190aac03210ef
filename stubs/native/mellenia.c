/*
 * Stand-in for the maker's native library "mellenia" (libmellenia.so) behind
 * com.mellenia.android.jni.JLAuth. It returns fixed placeholder test values, not real keys;
 * the stand-in server accepts token/appKey, and accPwdKey is the DES key of MobileXJ.result
 * (8 ASCII bytes; it must never change, or stored rows can no longer be decrypted).
 */
#include <jni.h>

JNIEXPORT jstring JNICALL Java_com_mellenia_android_jni_JLAuth_appKey(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "stub-app-key");
}

JNIEXPORT jstring JNICALL Java_com_mellenia_android_jni_JLAuth_accPwdKey(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "stubkey1");
}

JNIEXPORT jstring JNICALL Java_com_mellenia_android_jni_JLAuth_token(JNIEnv *env, jclass cls)
{
	return (*env)->NewStringUTF(env, "stub-token");
}

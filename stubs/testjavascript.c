/*
 * Stand-in for the cocos2d-x engine's native library "testjavascript". The real one runs the
 * game's script; this one only stands in for evalJS: it hands the JavaScript it is given to
 * android.util.Log.d under the tag "evalJS", so a run shows every answer the script would get,
 * and returns 0.
 */
#include <jni.h>

JNIEXPORT jint JNICALL Java_kr_zenvavo_cookies2_CookieMasters_evalJS(JNIEnv *env, jclass cls, jstring jsCode)
{
	jclass log = (*env)->FindClass(env, "android/util/Log");
	jmethodID d = (*env)->GetStaticMethodID(env, log, "d", "(Ljava/lang/String;Ljava/lang/String;)I");
	(*env)->CallStaticIntMethod(env, log, d, (*env)->NewStringUTF(env, "evalJS"), jsCode);
	return 0;
}

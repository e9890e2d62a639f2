/*
 * Stand-in for the app's missing native library "ruscollector" (not the product's code).
 * Each of the three native methods returns its argument unchanged; it recovers nothing.
 */
#include <jni.h>

JNIEXPORT jstring JNICALL
Java_an_osintsev_ruscollector_BoneApplication_stringFromJNI(JNIEnv *env, jobject self, jstring s) {
    return s;
}

JNIEXPORT jstring JNICALL
Java_an_osintsev_ruscollector_BoneApplication_stringServerFromJNI(JNIEnv *env, jobject self, jstring s) {
    return s;
}

JNIEXPORT jstring JNICALL
Java_an_osintsev_ruscollector_DeCode_GoKey(JNIEnv *env, jclass cls, jstring key_code) {
    return key_code;
}

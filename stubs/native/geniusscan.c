/*
 * Stand-in for the GeniusScan native library (libgeniusscanlibrary-jni) that GeniusScanLibrary
 * loads: the real one is a device binary that can't be had here. Each native method hands its
 * arguments to com.thegrizzlylabs.geniusscan.sdk.GeniusScanStandIn (stubs/android), which does the
 * image work through android.graphics.
 */
#include <jni.h>

static jmethodID method(JNIEnv *env, jclass *cls, const char *name, const char *sig) {
    *cls = (*env)->FindClass(env, "com/thegrizzlylabs/geniusscan/sdk/GeniusScanStandIn");
    return *cls ? (*env)->GetStaticMethodID(env, *cls, name, sig) : NULL;
}

JNIEXPORT void JNICALL Java_com_thegrizzlylabs_geniusscan_sdk_GeniusScanLibrary_GSLDetectFrame(
        JNIEnv *env, jclass self, jstring path, jfloatArray out) {
    jclass cls;
    jmethodID m = method(env, &cls, "detectFrame", "(Ljava/lang/String;[F)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, path, out);
}

JNIEXPORT jint JNICALL Java_com_thegrizzlylabs_geniusscan_sdk_GeniusScanLibrary_GSLDetectImageSharpness(
        JNIEnv *env, jclass self, jstring path) {
    jclass cls;
    jmethodID m = method(env, &cls, "detectImageSharpness", "(Ljava/lang/String;)I");
    return m ? (*env)->CallStaticIntMethod(env, cls, m, path) : 0;
}

JNIEXPORT void JNICALL Java_com_thegrizzlylabs_geniusscan_sdk_GeniusScanLibrary_GSLEnhanceImage(
        JNIEnv *env, jclass self, jstring in, jstring out, jint type, jint darkness) {
    jclass cls;
    jmethodID m = method(env, &cls, "enhanceImage", "(Ljava/lang/String;Ljava/lang/String;II)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, in, out, type, darkness);
}

JNIEXPORT void JNICALL Java_com_thegrizzlylabs_geniusscan_sdk_GeniusScanLibrary_GSLRotateImage(
        JNIEnv *env, jclass self, jstring in, jstring out, jint angle, jboolean processed) {
    jclass cls;
    jmethodID m = method(env, &cls, "rotateImage", "(Ljava/lang/String;Ljava/lang/String;I)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, in, out, angle);
}

JNIEXPORT void JNICALL Java_com_thegrizzlylabs_geniusscan_sdk_GeniusScanLibrary_GSLWarpImage(
        JNIEnv *env, jclass self, jstring in, jstring out, jfloatArray frame) {
    jclass cls;
    jmethodID m = method(env, &cls, "warpImage", "(Ljava/lang/String;Ljava/lang/String;[F)V");
    if (m) (*env)->CallStaticVoidMethod(env, cls, m, in, out, frame);
}

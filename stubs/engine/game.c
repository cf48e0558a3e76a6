/*
 * Stand-in for the game's native library (libgame.so), whose engine these machines lack.
 * It implements the toolkit's native callbacks, and each one only logs its own name through
 * android.util.Log under the tag "Game", so a run shows what the game heard.
 */
#include <jni.h>

static void heard(JNIEnv *env, const char *callback)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "Game"), (*env)->NewStringUTF(env, callback));
}

JNIEXPORT void JNICALL Java_cn_fenvotor_toolkit_FunctionLibrary_onBannerShow(JNIEnv *env, jclass cls)
{
    heard(env, "onBannerShow");
}

JNIEXPORT void JNICALL Java_cn_fenvotor_toolkit_RewardedAdsLibrary_onRewardedAdViewed(JNIEnv *env, jclass cls)
{
    heard(env, "onRewardedAdViewed");
}

JNIEXPORT void JNICALL Java_cn_fenvotor_toolkit_RewardedAdsLibrary_onRewardedAdClicked(JNIEnv *env, jclass cls)
{
    heard(env, "onRewardedAdClicked");
}

JNIEXPORT void JNICALL Java_cn_fenvotor_toolkit_RewardedAdsLibrary_onRewardedAdCanceled(JNIEnv *env, jclass cls)
{
    heard(env, "onRewardedAdCanceled");
}

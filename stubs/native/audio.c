/*
 * Stand-in for the player's audio mixer, behind the gain and panning controls
 * (com.philips.bluray.media.controls: GainControlImpl, GainControlAuxiliaryImpl,
 * InteractiveAudioGainControlImpl, PanningControlImpl, InteractiveAudioPanningControlImpl).
 *
 * The mixer keeps the gain in dB (0 dB at most, MIN_DB is the lowest it tells) and the mute of the
 * movie's primary (stream type 2) and secondary (3) audio, the panning of the movie's audio, and
 * for each sound (interactive-audio) player its gain, mute and panning. Positions go from -1.0 to
 * +1.0 on each axis. Each change is confirmed with the native event that carries the value set,
 * raised through NativeEventHandler on the caller's thread. A sound player is known by its id: an
 * unknown id is refused with -982, panning a stereo sound with -984, any other wrong value with
 * -1000.
 */
#include "standin.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>

#define MIN_DB -60.0f
#define MAX_PLAYERS 32

#define INVALID_PLAYER -982
#define STEREO -984
#define OTHER_ERROR -1000

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

/* The movie's audio: index 0 the primary, 1 the secondary stream. */
static float gain[2];
static jboolean mute[2];
static float panLR, panFR;

/* The sound players, by id. */
struct player {
    int used;
    int stereo;
    float gain;
    jboolean mute;
    float lr, fr;
};
static struct player players[MAX_PLAYERS];

/* Raises a new event of the controls' package (its class name and constructor signature). */
static void raise(JNIEnv *env, const char *name, const char *signature, ...)
{
    char className[128];
    snprintf(className, sizeof className, "com/philips/bluray/media/controls/%s", name);
    jclass eventClass = (*env)->FindClass(env, className);
    jclass handler = (*env)->FindClass(env, "com/philips/util/nativeevents/NativeEventHandler");
    if (eventClass == NULL || handler == NULL) {
        return;
    }
    va_list args;
    va_start(args, signature);
    jobject event = (*env)->NewObjectV(env, eventClass, (*env)->GetMethodID(env, eventClass, "<init>", signature), args);
    va_end(args);
    jmethodID handle = (*env)->GetStaticMethodID(env, handler, "handleEvent", "(Lcom/philips/util/nativeevents/NativeEvent;)V");
    (*env)->CallStaticVoidMethod(env, handler, handle, event);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, event);
    (*env)->DeleteLocalRef(env, eventClass);
    (*env)->DeleteLocalRef(env, handler);
}

static int inRange(float position)
{
    return position >= -1.0f && position <= 1.0f;
}

/* The player of the id, or NULL. Called with the lock held. */
static struct player *playerOf(jint id)
{
    return (id >= 0 && id < MAX_PLAYERS && players[id].used) ? &players[id] : NULL;
}

/* --- The movie's audio --- */

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_controls_GainControlImpl_nativeGetGainDBTreshold(JNIEnv *env, jobject c,
    jfloatArray limits)
{
    jfloat values[2] = { MIN_DB, 0.0f };
    (*env)->SetFloatArrayRegion(env, limits, 0, 2, values);
    return 0;
}

#define GAIN(name) Java_com_philips_bluray_media_controls_GainControlAuxiliaryImpl_##name

JNIEXPORT jint JNICALL GAIN(nativeSetGainDB)(JNIEnv *env, jobject c, jint type, jfloat dB)
{
    if ((type != 2 && type != 3) || !(dB <= 0.0f)) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    gain[type - 2] = dB;
    pthread_mutex_unlock(&lock);
    raise(env, "GainDBChangeNativeEvent", "(IF)V", type, dB);
    return 0;
}

JNIEXPORT jfloat JNICALL GAIN(nativeGetGainDB)(JNIEnv *env, jobject c, jint type)
{
    pthread_mutex_lock(&lock);
    jfloat dB = (type == 2 || type == 3) ? gain[type - 2] : 0.0f;
    pthread_mutex_unlock(&lock);
    return dB;
}

JNIEXPORT jint JNICALL GAIN(nativeSetMute)(JNIEnv *env, jobject c, jint type, jboolean on)
{
    if (type != 2 && type != 3) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    mute[type - 2] = on;
    pthread_mutex_unlock(&lock);
    raise(env, "MuteChangeNativeEvent", "(IZ)V", type, on);
    return 0;
}

JNIEXPORT jboolean JNICALL GAIN(nativeGetMute)(JNIEnv *env, jobject c, jint type)
{
    pthread_mutex_lock(&lock);
    jboolean on = (type == 2 || type == 3) ? mute[type - 2] : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    return on;
}

/* Sets the positions not kept when both are then in range (NaN is not), and confirms both. */
static void setPanning(JNIEnv *env, float lr, float fr, int keepLR, int keepFR)
{
    pthread_mutex_lock(&lock);
    float newLR = keepLR ? panLR : lr;
    float newFR = keepFR ? panFR : fr;
    int ok = inRange(newLR) && inRange(newFR);
    if (ok) {
        panLR = newLR;
        panFR = newFR;
    }
    pthread_mutex_unlock(&lock);
    if (ok) {
        raise(env, "PanningChangeNativeEvent", "(FF)V", newLR, newFR);
    }
}

#define PAN(name) Java_com_philips_bluray_media_controls_PanningControlImpl_##name

JNIEXPORT void JNICALL PAN(nativeSetPanningLeftRight)(JNIEnv *env, jobject c, jfloat lr)
{
    setPanning(env, lr, 0, 0, 1);
}

JNIEXPORT void JNICALL PAN(nativeSetPanningFrontRear)(JNIEnv *env, jobject c, jfloat fr)
{
    setPanning(env, 0, fr, 1, 0);
}

JNIEXPORT void JNICALL PAN(nativeSetPanningPosition)(JNIEnv *env, jobject c, jfloat lr, jfloat fr)
{
    setPanning(env, lr, fr, 0, 0);
}

JNIEXPORT jfloat JNICALL PAN(nativeGetPanningLeftRight)(JNIEnv *env, jobject c)
{
    pthread_mutex_lock(&lock);
    jfloat lr = panLR;
    pthread_mutex_unlock(&lock);
    return lr;
}

JNIEXPORT jfloat JNICALL PAN(nativeGetPanningFrontRear)(JNIEnv *env, jobject c)
{
    pthread_mutex_lock(&lock);
    jfloat fr = panFR;
    pthread_mutex_unlock(&lock);
    return fr;
}

/* --- The sound players --- */

#define IAGAIN(name) Java_com_philips_bluray_media_controls_InteractiveAudioGainControlImpl_##name

JNIEXPORT jint JNICALL IAGAIN(nativeSetInteractiveAudioGainDB)(JNIEnv *env, jobject c, jfloat dB, jint id)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    int result = (p == NULL) ? INVALID_PLAYER : (dB <= 0.0f ? 0 : OTHER_ERROR);
    if (result == 0) {
        p->gain = dB;
    }
    pthread_mutex_unlock(&lock);
    if (result == 0) {
        raise(env, "InteractiveAudioGainChangeNativeEvent", "(IF)V", id, dB);
    }
    return result;
}

JNIEXPORT jint JNICALL IAGAIN(nativeSetInteractiveMute)(JNIEnv *env, jobject c, jboolean on, jint id)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    if (p != NULL) {
        p->mute = on;
    }
    pthread_mutex_unlock(&lock);
    if (p == NULL) {
        return INVALID_PLAYER;
    }
    raise(env, "InteractiveMuteChangeNativeEvent", "(IZ)V", id, on);
    return 0;
}

JNIEXPORT jint JNICALL IAGAIN(nativeGetInteractiveMute)(JNIEnv *env, jobject c, jbooleanArray result, jint id)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    jboolean on = (p != NULL) ? p->mute : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    if (p == NULL) {
        return INVALID_PLAYER;
    }
    (*env)->SetBooleanArrayRegion(env, result, 0, 1, &on);
    return 0;
}

/* As setPanning, for a mono sound of a sound player. */
static jint setInteractivePanning(JNIEnv *env, jint id, float lr, float fr, int keepLR, int keepFR)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    jint result = (p == NULL) ? INVALID_PLAYER : (p->stereo ? STEREO : 0);
    float newLR = 0, newFR = 0;
    if (result == 0) {
        newLR = keepLR ? p->lr : lr;
        newFR = keepFR ? p->fr : fr;
        if (inRange(newLR) && inRange(newFR)) {
            p->lr = newLR;
            p->fr = newFR;
        } else {
            result = OTHER_ERROR;
        }
    }
    pthread_mutex_unlock(&lock);
    if (result == 0) {
        raise(env, "InteractiveAudioPanningChangeNativeEvent", "(IFF)V", id, newLR, newFR);
    }
    return result;
}

#define IAPAN(name) Java_com_philips_bluray_media_controls_InteractiveAudioPanningControlImpl_##name

JNIEXPORT jint JNICALL IAPAN(nativeSetInteractiveLeftRight)(JNIEnv *env, jobject c, jfloat lr, jint id)
{
    return setInteractivePanning(env, id, lr, 0, 0, 1);
}

JNIEXPORT jint JNICALL IAPAN(nativeSetInteractiveFrontRear)(JNIEnv *env, jobject c, jfloat fr, jint id)
{
    return setInteractivePanning(env, id, 0, fr, 1, 0);
}

JNIEXPORT jint JNICALL IAPAN(nativeSetInteractivePanningPosition)(JNIEnv *env, jobject c, jfloat lr, jfloat fr, jint id)
{
    return setInteractivePanning(env, id, lr, fr, 0, 0);
}

JNIEXPORT jfloat JNICALL IAPAN(nativeGetInteractiveLeftRight)(JNIEnv *env, jobject c, jint id)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    jfloat lr = (p != NULL) ? p->lr : 0.0f;
    pthread_mutex_unlock(&lock);
    return lr;
}

JNIEXPORT jfloat JNICALL IAPAN(nativeGetInteractiveFrontRear)(JNIEnv *env, jobject c, jint id)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    jfloat fr = (p != NULL) ? p->fr : 0.0f;
    pthread_mutex_unlock(&lock);
    return fr;
}

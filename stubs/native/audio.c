/*
 * Stand-in for the player's audio mixer, behind the gain and panning controls
 * (com.philips.bluray.media.controls: GainControlImpl, GainControlAuxiliaryImpl,
 * InteractiveAudioGainControlImpl, PanningControlImpl, InteractiveAudioPanningControlImpl) and
 * the sound players (com.philips.bluray.media.player.content.AudioPcmPlayerContext).
 *
 * The mixer keeps the gain in dB (0 dB at most, MIN_DB is the lowest it tells) and the mute of the
 * movie's primary (stream type 2) and secondary (3) audio, the panning of the movie's audio, and
 * for each sound (interactive-audio) player its gain, mute and panning. Positions go from -1.0 to
 * +1.0 on each axis. Each change is confirmed with the native event that carries the value set,
 * raised through NativeEventHandler on the caller's thread. A sound player is known by its id: an
 * unknown id is refused with -982, panning a stereo sound with -984, any other wrong value with
 * -1000.
 *
 * A sound player belongs to one player context from its creation until it is closed. It holds one
 * sound: sound n of the disc's BDMV/AUXDATA/sound.bdmv, or the first sound of bytes laid out the
 * same way (see readSound). It plays its sound from a media time at a rate, as long as its number
 * of frames at its sampling frequency gives; a thread of the mixer follows the players that play
 * and calls the context back (onEndOfMedia) at the end of the sound. Stopping ends it before.
 */
#include "standin.h"

#include <pthread.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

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

/* The sound players, by id: the mixer's settings, the sound and how it plays (times in ms). */
struct player {
    int used;
    jobject context;
    int stereo;
    float gain;
    jboolean mute;
    float lr, fr;
    jlong duration;
    int playing;
    float rate;
    jlong startMedia;
    double startWall;
    jlong pausedMedia;
};
static struct player players[MAX_PLAYERS];

static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;
static JavaVM *vm = NULL;
static jmethodID onEndOfMedia;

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

/* --- The sound players (AudioPcmPlayerContext) --- */

/*
 * Reads sound n of data laid out as BD-ROM's sound.bdmv: "BCLK", version, the start of the sound
 * data (u32 at 8), the start of the extension data (u32 at 12), reserved bytes up to 40; then the
 * sound index: u32 length, a reserved byte, the number of sounds (u8), and for each sound the
 * channel configuration (4 bits: 1 mono, 3 stereo), sampling frequency (4 bits: 1 48 kHz, 4 96 kHz,
 * 5 192 kHz), bits per sample (2 bits: 1 16 bits), 6 reserved bits, the start of its samples in the
 * sound data (u32) and its number of frames (u32). Samples are interleaved, big endian.
 * Returns the duration in milliseconds, or -1 when there is no such sound or its samples are not
 * all there.
 */
static jlong readSound(const unsigned char *d, long size, int n, int *stereo)
{
    if (d == NULL || size < 46 || memcmp(d, "BCLK", 4) != 0 || n < 0 || n >= d[45] || 46 + (n + 1) * 10 > size) {
        return -1;
    }
    const unsigned char *s = d + 46 + n * 10;
    int channels = (s[0] >> 4) == 1 ? 1 : ((s[0] >> 4) == 3 ? 2 : 0);
    long rates[16] = { [1] = 48000, [4] = 96000, [5] = 192000 };
    long rate = rates[s[0] & 15];
    unsigned long long frames = standin_u32(s + 6);
    unsigned long long end = (unsigned long long) standin_u32(d + 8) + standin_u32(s + 2) + frames * channels * 2;
    if (channels == 0 || rate == 0 || (s[1] >> 6) != 1 || end > (unsigned long long) size) {
        return -1;
    }
    *stereo = channels == 2;
    return (jlong) (frames * 1000 / rate);
}

/* Puts the sound read into the player; returns its duration or -1. */
static jlong load(jint id, const unsigned char *d, long size, int n)
{
    int stereo = 0;
    jlong duration = readSound(d, size, n, &stereo);
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    if (p != NULL && duration >= 0) {
        p->stereo = stereo;
        p->duration = duration;
        p->playing = 0;
        p->pausedMedia = 0;
    }
    pthread_mutex_unlock(&lock);
    return (p != NULL) ? duration : -1;
}

/* The media time of the player. Called with the lock held. */
static jlong mediaTime(const struct player *p)
{
    return p->playing ? standin_media_time(p->startMedia, p->startWall, p->rate, p->duration) : p->pausedMedia;
}

/*
 * Follows the players that play: a player at the end of its sound (or at its start, backwards)
 * stops and its context is told, without the lock. Otherwise it waits until the next end.
 */
static void *followPlayers(void *unused)
{
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    pthread_mutex_lock(&lock);
    for (;;) {
        jobject ended[MAX_PLAYERS];
        int nEnded = 0;
        double next = -1;
        for (int id = 0; id < MAX_PLAYERS; id++) {
            struct player *p = &players[id];
            if (!p->used || !p->playing || p->rate == 0) {
                continue;
            }
            jlong t = mediaTime(p);
            jlong end = p->rate > 0 ? p->duration : 0;
            if (t == end) {
                p->playing = 0;
                p->pausedMedia = end;
                ended[nEnded++] = (*env)->NewLocalRef(env, p->context);
            } else {
                double left = (p->rate > 0 ? end - t : t) / (p->rate > 0 ? p->rate : -p->rate);
                next = (next < 0 || left < next) ? left : next;
            }
        }
        if (nEnded > 0) {
            pthread_mutex_unlock(&lock);
            for (int i = 0; i < nEnded; i++) {
                (*env)->CallVoidMethod(env, ended[i], onEndOfMedia);
                if ((*env)->ExceptionCheck(env)) {
                    (*env)->ExceptionDescribe(env);
                    (*env)->ExceptionClear(env);
                }
                (*env)->DeleteLocalRef(env, ended[i]);
            }
            pthread_mutex_lock(&lock);
        } else if (next < 0) {
            pthread_cond_wait(&wake, &lock);
        } else {
            struct timespec until;
            clock_gettime(CLOCK_REALTIME, &until);
            long long nanos = until.tv_nsec + (long long) ((next + 1) * 1e6);
            until.tv_sec += nanos / 1000000000;
            until.tv_nsec = nanos % 1000000000;
            pthread_cond_timedwait(&wake, &lock, &until);
        }
    }
    return NULL;
}

#define PCM(name) Java_com_philips_bluray_media_player_content_AudioPcmPlayerContext_##name

JNIEXPORT jint JNICALL PCM(nativeCreatePlayer)(JNIEnv *env, jobject ctx)
{
    pthread_mutex_lock(&lock);
    if (vm == NULL) {
        jclass cls = (*env)->FindClass(env, "com/philips/bluray/media/player/PlayerContext");
        onEndOfMedia = (*env)->GetMethodID(env, cls, "onEndOfMedia", "()V");
        (*env)->GetJavaVM(env, &vm);
        pthread_t thread;
        pthread_create(&thread, NULL, followPlayers, NULL);
        pthread_detach(thread);
    }
    jint id = 0;
    while (id < MAX_PLAYERS && players[id].used) {
        id++;
    }
    if (id < MAX_PLAYERS) {
        memset(&players[id], 0, sizeof players[id]);
        players[id].used = 1;
        players[id].context = (*env)->NewGlobalRef(env, ctx);
        players[id].duration = -1;
        players[id].rate = 1.0f;
    }
    pthread_mutex_unlock(&lock);
    return id < MAX_PLAYERS ? id : -1;
}

JNIEXPORT void JNICALL PCM(nativeClosePlayer)(JNIEnv *env, jobject ctx, jint id)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    if (p != NULL) {
        (*env)->DeleteGlobalRef(env, p->context);
        memset(p, 0, sizeof *p);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL PCM(nativeLoadSound)(JNIEnv *env, jobject ctx, jint id, jint n)
{
    long size = 0;
    unsigned char *d = standin_read_disc_file(env, "BDMV/AUXDATA/sound.bdmv", &size);
    jlong duration = load(id, d, size, n);
    free(d);
    return duration;
}

JNIEXPORT jlong JNICALL PCM(nativeLoadData)(JNIEnv *env, jobject ctx, jint id, jbyteArray data)
{
    if (data == NULL) {
        return -1;
    }
    jsize size = (*env)->GetArrayLength(env, data);
    jbyte *d = (*env)->GetByteArrayElements(env, data, NULL);
    jlong duration = load(id, (const unsigned char *) d, size, 0);
    (*env)->ReleaseByteArrayElements(env, data, d, JNI_ABORT);
    return duration;
}

JNIEXPORT jboolean JNICALL PCM(nativeIsStereo)(JNIEnv *env, jobject ctx, jint id)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    jboolean stereo = p != NULL && p->stereo;
    pthread_mutex_unlock(&lock);
    return stereo;
}

JNIEXPORT void JNICALL PCM(nativeStart)(JNIEnv *env, jobject ctx, jint id, jlong from, jfloat rate)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    if (p != NULL && p->duration >= 0) {
        p->startMedia = standin_clamp(from, p->duration);
        p->startWall = standin_wall_millis();
        p->rate = rate;
        p->playing = 1;
        pthread_cond_broadcast(&wake);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL PCM(nativeStop)(JNIEnv *env, jobject ctx, jint id)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    jlong now = 0;
    if (p != NULL) {
        now = p->pausedMedia = mediaTime(p);
        p->playing = 0;
    }
    pthread_mutex_unlock(&lock);
    return now;
}

JNIEXPORT jlong JNICALL PCM(nativeGetMediaTime)(JNIEnv *env, jobject ctx, jint id)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    jlong now = (p != NULL) ? mediaTime(p) : 0;
    pthread_mutex_unlock(&lock);
    return now;
}

JNIEXPORT void JNICALL PCM(nativeSetMediaTime)(JNIEnv *env, jobject ctx, jint id, jlong to)
{
    pthread_mutex_lock(&lock);
    struct player *p = playerOf(id);
    if (p != NULL) {
        to = standin_clamp(to, p->duration);
        if (p->playing) {
            p->startMedia = to;
            p->startWall = standin_wall_millis();
            pthread_cond_broadcast(&wake);
        } else {
            p->pausedMedia = to;
        }
    }
    pthread_mutex_unlock(&lock);
}

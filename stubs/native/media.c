/*
 * Stand-in for the player's video decoder and presentation, behind the playlist player
 * (com.philips.bluray.media.player.content.PlayListPlayerContext), the media controls
 * (DVBMediaSelectControlImpl, BackgroundVideoPresentationControlImpl), MediaNativeLayer and
 * NativeEventHandler.
 *
 * The decoder plays one playlist of the disc (BDMV/PLAYLIST, read by title.c) at a time, for the
 * player that prefetched it last. Its clock is the media time of the playlist: the play items one
 * after the other, each as long as its OUT_time less its IN_time (45 kHz ticks); while playing,
 * it runs on with real time at the player's rate. A thread of the decoder follows the clock: it
 * sets the current play item in PSR 7, raises a MediaTimeNativeEvent for each registered media time
 * the clock passes, and calls the player back at its stop time or at the end of the playlist.
 *
 * The streams: for each stream type (0 primary video, 1 secondary video, 2 primary audio, 3
 * secondary audio, 4 subtitles) the selected stream number, checked against the stream table of
 * the current play item, and whether it is on; the numbers are kept in PSR 1, 2 and 14. A change
 * of a stream's state is confirmed with a MediaSelectNativeEvent on the caller's thread.
 *
 * The video: the source size and aspect ratio come from the first primary video stream of the
 * current play item (1920x1080, 16:9 without one), the output size from the video plane
 * (planes.c); the clip and destination rectangles are kept as set, within the source and within
 * the scaling range the decoder has, until the next playlist is loaded.
 */
#include "standin.h"

#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define TYPES 5
#define TYPE_V1 0
#define TYPE_V2 1
#define TYPE_A1 2
#define TYPE_A2 3
#define TYPE_P 4

/* Where each stream type's count is in a stream table, and its number for "none". */
static const int STN_INDEX[TYPES] = { 0, 5, 1, 4, 2 };
static const int NONE[TYPES] = { 0, 255, 255, 255, 4095 };

/* The decoder's scaling: any factor in [MIN_SCALE, MAX_SCALE], and these in particular. */
#define MIN_SCALE 0.25f
#define MAX_SCALE 2.0f
static const float FACTORS[] = { 0.25f, 0.5f, 1.0f, 1.5f, 2.0f };
#define NFACTORS ((int) (sizeof FACTORS / sizeof FACTORS[0]))

/* Also held while the registers are set, so that they follow the changes in order. */
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t wake = PTHREAD_COND_INITIALIZER;

/* The decoder: the player holding it, its playlist and clock. */
static jobject owner = NULL;
static struct playlist pl;
static jlong duration = 0;
static int playing = 0;
static float rate = 1.0f;
static jlong startMedia = 0;
static double startWall = 0;
static jlong pausedMedia = 0;
static jlong stopAt = -1;
static jlong lastChecked = 0;
static int item = 0;
static int clockThread = 0;

/* The streams. */
static jboolean enabled[TYPES];
static int number[TYPES] = { 1, 255, 255, 255, 4095 };

/* The media-time registrations. */
struct registration {
    jint id;
    jlong millis;
};
static struct registration *registrations = NULL;
static int nRegistrations = 0;

/* The video presentation; the rectangles are x, y, width, height. */
static int clip[4];
static int dest[4];
static int clipSet = 0;
static int destSet = 0;

/* The platform's classes and methods the decoder calls. */
static JavaVM *vm;
static jclass handlerClass, selectEventClass, timeEventClass;
static jmethodID handleEvent, newSelectEvent, newTimeEvent, onEndOfMedia, onStopTimeReached;
static pthread_mutex_t idsLock = PTHREAD_MUTEX_INITIALIZER;

static jclass globalClass(JNIEnv *env, const char *name)
{
    jclass local = (*env)->FindClass(env, name);
    jclass global = (*env)->NewGlobalRef(env, local);
    (*env)->DeleteLocalRef(env, local);
    return global;
}

static void initIds(JNIEnv *env)
{
    pthread_mutex_lock(&idsLock);
    if (vm == NULL) {
        handlerClass = globalClass(env, "com/philips/util/nativeevents/NativeEventHandler");
        handleEvent = (*env)->GetStaticMethodID(env, handlerClass, "handleEvent", "(Lcom/philips/util/nativeevents/NativeEvent;)V");
        selectEventClass = globalClass(env, "com/philips/bluray/media/controls/MediaSelectNativeEvent");
        newSelectEvent = (*env)->GetMethodID(env, selectEventClass, "<init>", "(IZ)V");
        timeEventClass = globalClass(env, "com/philips/bluray/media/controls/MediaTimeNativeEvent");
        newTimeEvent = (*env)->GetMethodID(env, timeEventClass, "<init>", "(IJ)V");
        jclass context = (*env)->FindClass(env, "com/philips/bluray/media/player/PlayerContext");
        onEndOfMedia = (*env)->GetMethodID(env, context, "onEndOfMedia", "()V");
        onStopTimeReached = (*env)->GetMethodID(env, context, "onStopTimeReached", "()V");
        (*env)->GetJavaVM(env, &vm);
    }
    pthread_mutex_unlock(&idsLock);
}

/* Hands an event to the platform; an exception of its listeners is reported and cleared. */
static void raise(JNIEnv *env, jobject event)
{
    (*env)->CallStaticVoidMethod(env, handlerClass, handleEvent, event);
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionDescribe(env);
        (*env)->ExceptionClear(env);
    }
    (*env)->DeleteLocalRef(env, event);
}

/*
 * PSR 1, 2 and 14 from the streams; the top bits of PSR 2 and 14 tell subtitles and PiP shown.
 * Called with the lock held.
 */
static void publishStreams(void)
{
    standin_set_psr(1, number[TYPE_A1]);
    standin_set_psr(2, number[TYPE_P] | (enabled[TYPE_P] ? (int) 0x80000000 : 0));
    standin_set_psr(14, number[TYPE_A2] | (number[TYPE_V2] << 8) | (enabled[TYPE_V2] ? (int) 0x80000000 : 0));
}

static jlong itemMillis(const struct playitem *it)
{
    return (it->outTime - it->inTime) / 45;
}

/* The media time, in milliseconds, within the playlist. Called with the lock held. */
static jlong mediaTime(void)
{
    return playing ? standin_media_time(startMedia, startWall, rate, duration) : pausedMedia;
}

/* The play item the media time is in. Called with the lock held. */
static int itemAt(jlong t)
{
    int i = 0;
    while (i + 1 < pl.nItems && t >= itemMillis(&pl.items[i])) {
        t -= itemMillis(&pl.items[i++]);
    }
    return i;
}

static const struct playitem *currentItem(void)
{
    return (owner != NULL && item < pl.nItems) ? &pl.items[item] : NULL;
}

static int streamCount(const struct playitem *it, int type)
{
    return (it == NULL) ? 0 : it->streams[STN_INDEX[type]];
}

/*
 * Follows the clock while the decoder plays. Each round takes what happened since the last one
 * (registered media times passed, a new play item, the stop time or the end reached) under the
 * lock, and sets PSR 7 there; then it raises the events and calls the player back without it.
 */
static void *followClock(void *unused)
{
    JNIEnv *env;
    (*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, NULL);
    pthread_mutex_lock(&lock);
    for (;;) {
        if (!playing) {
            pthread_cond_wait(&wake, &lock);
            continue;
        }
        jlong now = mediaTime();
        int stopped = stopAt >= 0 && (rate > 0 ? now >= stopAt : now <= stopAt);
        int ended = !stopped && (rate > 0 ? now >= duration : now <= 0);
        if (stopped) {
            now = stopAt;
        }
        struct registration *passed = malloc((nRegistrations + 1) * sizeof *passed);
        int nPassed = 0;
        for (int i = 0; i < nRegistrations; i++) {
            jlong t = registrations[i].millis;
            if ((lastChecked < t && t <= now) || (now <= t && t < lastChecked)) {
                passed[nPassed++] = registrations[i];
            }
        }
        lastChecked = now;
        int newItem = itemAt(now);
        if (newItem != item) {
            item = newItem;
            standin_set_psr(7, item);
        }
        jobject player = NULL;
        if (stopped || ended) {
            playing = 0;
            pausedMedia = now;
            stopAt = -1;
            player = (owner != NULL) ? (*env)->NewLocalRef(env, owner) : NULL;
        }
        pthread_mutex_unlock(&lock);

        for (int i = 0; i < nPassed; i++) {
            raise(env, (*env)->NewObject(env, timeEventClass, newTimeEvent, passed[i].id, passed[i].millis));
        }
        free(passed);
        if (player != NULL) {
            (*env)->CallVoidMethod(env, player, stopped ? onStopTimeReached : onEndOfMedia);
            if ((*env)->ExceptionCheck(env)) {
                (*env)->ExceptionDescribe(env);
                (*env)->ExceptionClear(env);
            }
            (*env)->DeleteLocalRef(env, player);
        }

        pthread_mutex_lock(&lock);
        if (playing) {
            struct timespec until;
            clock_gettime(CLOCK_REALTIME, &until);
            until.tv_nsec += 10 * 1000000;
            if (until.tv_nsec >= 1000000000) {
                until.tv_sec++;
                until.tv_nsec -= 1000000000;
            }
            pthread_cond_timedwait(&wake, &lock, &until);
        }
    }
    return NULL;
}

/* --- The playlist player (PlayListPlayerContext) --- */

JNIEXPORT jlong JNICALL Java_com_philips_bluray_media_player_content_PlayListPlayerContext_nativeGetDuration(JNIEnv *env, jobject ctx,
    jint id)
{
    struct playlist p;
    if (standin_read_playlist(env, id, &p) != 0) {
        return -1;
    }
    jlong total = 0;
    for (int i = 0; i < p.nItems; i++) {
        total += itemMillis(&p.items[i]);
    }
    free(p.items);
    return total;
}

/* Loads the playlist for the player from the media time: the streams are checked against its first play item. */
JNIEXPORT jint JNICALL Java_com_philips_bluray_media_player_content_PlayListPlayerContext_nativePrefetch(JNIEnv *env, jobject ctx,
    jint id, jlong from)
{
    initIds(env);
    struct playlist p;
    if (standin_read_playlist(env, id, &p) != 0) {
        return -1;
    }
    pthread_mutex_lock(&lock);
    if (owner != NULL) {
        (*env)->DeleteGlobalRef(env, owner);
    }
    free(pl.items);
    owner = (*env)->NewGlobalRef(env, ctx);
    pl = p;
    duration = 0;
    for (int i = 0; i < pl.nItems; i++) {
        duration += itemMillis(&pl.items[i]);
    }
    playing = 0;
    stopAt = -1;
    pausedMedia = lastChecked = standin_clamp(from, duration);
    item = itemAt(pausedMedia);
    nRegistrations = 0;
    clipSet = destSet = 0;
    for (int type = 0; type < TYPES; type++) {
        int count = streamCount(currentItem(), type);
        if (number[type] < 1 || number[type] > count) {
            number[type] = (count > 0 && (type == TYPE_V1 || type == TYPE_A1 || type == TYPE_P)) ? 1 : NONE[type];
        }
        enabled[type] = (type == TYPE_V1 || type == TYPE_A1) && number[type] != NONE[type];
    }
    standin_set_psr(6, id);
    standin_set_psr(7, item);
    publishStreams();
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT void JNICALL Java_com_philips_bluray_media_player_content_PlayListPlayerContext_nativeStart(JNIEnv *env, jobject ctx,
    jlong from, jfloat newRate)
{
    pthread_mutex_lock(&lock);
    startMedia = lastChecked = standin_clamp(from, duration);
    startWall = standin_wall_millis();
    rate = newRate;
    playing = 1;
    item = itemAt(startMedia);
    standin_set_psr(7, item);
    if (!clockThread) {
        pthread_t thread;
        clockThread = pthread_create(&thread, NULL, followClock, NULL) == 0;
    }
    pthread_cond_broadcast(&wake);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jlong JNICALL Java_com_philips_bluray_media_player_content_PlayListPlayerContext_nativeStop(JNIEnv *env, jobject ctx)
{
    pthread_mutex_lock(&lock);
    jlong now = mediaTime();
    playing = 0;
    pausedMedia = lastChecked = now;
    pthread_mutex_unlock(&lock);
    return now;
}

JNIEXPORT jlong JNICALL Java_com_philips_bluray_media_player_content_PlayListPlayerContext_nativeGetMediaTime(JNIEnv *env, jobject ctx)
{
    pthread_mutex_lock(&lock);
    jlong now = mediaTime();
    pthread_mutex_unlock(&lock);
    return now;
}

JNIEXPORT void JNICALL Java_com_philips_bluray_media_player_content_PlayListPlayerContext_nativeSetMediaTime(JNIEnv *env, jobject ctx,
    jlong to)
{
    pthread_mutex_lock(&lock);
    to = standin_clamp(to, duration);
    if (playing) {
        startMedia = to;
        startWall = standin_wall_millis();
    } else {
        pausedMedia = to;
    }
    lastChecked = to;
    item = itemAt(to);
    standin_set_psr(7, item);
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_philips_bluray_media_player_content_PlayListPlayerContext_nativeSetStopTime(JNIEnv *env, jobject ctx,
    jlong at)
{
    pthread_mutex_lock(&lock);
    stopAt = at;
    pthread_mutex_unlock(&lock);
}

/* The player gives the decoder back: playback and its streams stop, the registrations go. */
JNIEXPORT void JNICALL Java_com_philips_bluray_media_player_content_PlayListPlayerContext_nativeDeallocate(JNIEnv *env, jobject ctx)
{
    pthread_mutex_lock(&lock);
    int mine = owner != NULL && (*env)->IsSameObject(env, owner, ctx);
    if (mine) {
        playing = 0;
        nRegistrations = 0;
        memset(enabled, 0, sizeof enabled);
        (*env)->DeleteGlobalRef(env, owner);
        owner = NULL;
        publishStreams();
    }
    pthread_mutex_unlock(&lock);
}

/* --- The streams --- */

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_controls_DVBMediaSelectControlImpl_nativeSetStreamState(JNIEnv *env, jobject control,
    jint type, jboolean selected)
{
    initIds(env);
    int valid = type >= 0 && type < TYPES;
    if (valid) {
        pthread_mutex_lock(&lock);
        enabled[type] = selected;
        publishStreams();
        pthread_mutex_unlock(&lock);
    }
    raise(env, (*env)->NewObject(env, selectEventClass, newSelectEvent, type, (jboolean) valid));
    return valid ? 0 : -1;
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_media_controls_DVBMediaSelectControlImpl_nativeGetStreamState(JNIEnv *env, jobject control,
    jint type)
{
    pthread_mutex_lock(&lock);
    jboolean on = (type >= 0 && type < TYPES) ? enabled[type] : JNI_FALSE;
    pthread_mutex_unlock(&lock);
    return on;
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_util_MediaNativeLayer_selectStreamNumber(JNIEnv *env, jclass cls,
    jint type, jint n)
{
    initIds(env);
    pthread_mutex_lock(&lock);
    int ok = owner != NULL && type >= 0 && type < TYPES
        && ((n >= 1 && n <= streamCount(currentItem(), type)) || (type == TYPE_V2 && n == NONE[TYPE_V2]));
    if (ok) {
        number[type] = n;
        publishStreams();
    }
    pthread_mutex_unlock(&lock);
    return ok ? 0 : -1;
}

JNIEXPORT void JNICALL Java_com_philips_bluray_media_util_MediaNativeLayer_selectDefaultStream(JNIEnv *env, jclass cls, jint type)
{
    initIds(env);
    if (type < 0 || type >= TYPES) {
        return;
    }
    pthread_mutex_lock(&lock);
    number[type] = (streamCount(currentItem(), type) > 0) ? 1 : NONE[type];
    publishStreams();
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_media_util_MediaNativeLayer_getNumberOfStreams(JNIEnv *env, jclass cls,
    jint id, jint itemId, jint type)
{
    struct playlist p;
    if (type < 0 || type >= TYPES || standin_read_playlist(env, id, &p) != 0) {
        return -1;
    }
    int count = (itemId >= 0 && itemId < p.nItems) ? p.items[itemId].streams[STN_INDEX[type]] : -1;
    free(p.items);
    return count;
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_media_util_MediaNativeLayer_isSecondaryVideoPresent(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    jboolean present = enabled[TYPE_V2] && number[TYPE_V2] != NONE[TYPE_V2];
    pthread_mutex_unlock(&lock);
    return present;
}

/* --- Media-time registrations --- */

JNIEXPORT void JNICALL Java_com_philips_bluray_media_util_MediaNativeLayer_registerMediaTimeEvent(JNIEnv *env, jclass cls,
    jint id, jlong millis)
{
    initIds(env);
    pthread_mutex_lock(&lock);
    int i = 0;
    while (i < nRegistrations && registrations[i].id != id) {
        i++;
    }
    if (i == nRegistrations) {
        registrations = realloc(registrations, (nRegistrations + 1) * sizeof *registrations);
        nRegistrations++;
    }
    registrations[i].id = id;
    registrations[i].millis = millis;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_philips_util_nativeevents_NativeEventHandler_destroy(JNIEnv *env, jclass cls)
{
    pthread_mutex_lock(&lock);
    nRegistrations = 0;
    pthread_mutex_unlock(&lock);
}

/* --- The video presentation (BackgroundVideoPresentationControlImpl) --- */

/* The size of the decoded video, from the video format of the current play item. */
static void sourceSize(int size[2])
{
    static const int widths[] = { 1920, 720, 720, 720, 1920, 1280, 1920, 720 };
    static const int heights[] = { 1080, 480, 576, 480, 1080, 720, 1080, 576 };
    const struct playitem *it = currentItem();
    int format = (it != NULL && it->videoFormat >= 1 && it->videoFormat <= 7) ? it->videoFormat : 0;
    size[0] = widths[format];
    size[1] = heights[format];
}

static void clipOf(int r[4])
{
    int size[2];
    sourceSize(size);
    if (clipSet) {
        memcpy(r, clip, sizeof clip);
    } else {
        r[0] = r[1] = 0;
        r[2] = size[0];
        r[3] = size[1];
    }
}

static void putInts(JNIEnv *env, jintArray array, const int *values, int n)
{
    jint v[4];
    for (int i = 0; i < n; i++) {
        v[i] = values[i];
    }
    (*env)->SetIntArrayRegion(env, array, 0, n, v);
}

/* The clip within the source: 0 when it is, and the nearest that is in r. */
static int fitClip(jint x, jint y, jint w, jint h, int r[4])
{
    int size[2];
    sourceSize(size);
    r[0] = x < 0 ? 0 : (x >= size[0] ? size[0] - 1 : x);
    r[1] = y < 0 ? 0 : (y >= size[1] ? size[1] - 1 : y);
    r[2] = w < 1 ? 1 : (w > size[0] - r[0] ? size[0] - r[0] : w);
    r[3] = h < 1 ? 1 : (h > size[1] - r[1] ? size[1] - r[1] : h);
    return (r[0] == x && r[1] == y && r[2] == w && r[3] == h) ? 0 : -1;
}

static int scaled(int length, int clipLength)
{
    float factor = (float) length / clipLength;
    if (factor < MIN_SCALE) {
        return (int) (clipLength * MIN_SCALE + 0.5f);
    }
    return (factor > MAX_SCALE) ? (int) (clipLength * MAX_SCALE) : length;
}

/* The destination of clip c within the scaling range (no size: unscaled): 0 when it is, and the nearest in r. */
static int fitDestinationOf(const int c[4], jint x, jint y, jint w, jint h, int r[4])
{
    r[0] = x;
    r[1] = y;
    r[2] = (w <= 0) ? c[2] : scaled(w, c[2]);
    r[3] = (h <= 0) ? c[3] : scaled(h, c[3]);
    return ((w <= 0 || r[2] == w) && (h <= 0 || r[3] == h)) ? 0 : -1;
}

/* The destination of the current clip. */
static int fitDestination(jint x, jint y, jint w, jint h, int r[4])
{
    int c[4];
    clipOf(c);
    return fitDestinationOf(c, x, y, w, h, r);
}

/* The closest match checks a clip, then its destination: the checked clip is kept for that. */
static int checkedClip[4];

static int fitCheckedClip(jint x, jint y, jint w, jint h, int r[4])
{
    int error = fitClip(x, y, w, h, r);
    memcpy(checkedClip, r, sizeof checkedClip);
    return error;
}

static int fitCheckedDestination(jint x, jint y, jint w, jint h, int r[4])
{
    return fitDestinationOf(checkedClip, x, y, w, h, r);
}

/* Keeps the rectangle when fit takes it as it is (0); else nothing changes (-1). */
static jint keepRect(int (*fit)(jint, jint, jint, jint, int[4]), int kept[4], int *set, jint x, jint y, jint w, jint h)
{
    int r[4];
    pthread_mutex_lock(&lock);
    int error = fit(x, y, w, h, r);
    if (error == 0) {
        memcpy(kept, r, sizeof r);
        *set = 1;
    }
    pthread_mutex_unlock(&lock);
    return error;
}

/* The nearest rectangle fit takes, into result. */
static jint checkRect(JNIEnv *env, int (*fit)(jint, jint, jint, jint, int[4]), jint x, jint y, jint w, jint h, jintArray result)
{
    int r[4];
    pthread_mutex_lock(&lock);
    fit(x, y, w, h, r);
    pthread_mutex_unlock(&lock);
    putInts(env, result, r, 4);
    return 0;
}

#define BVPC(name) Java_com_philips_bluray_media_controls_BackgroundVideoPresentationControlImpl_##name

JNIEXPORT jint JNICALL BVPC(nativeSetClipRectangle)(JNIEnv *env, jobject c, jint x, jint y, jint w, jint h)
{
    return keepRect(fitClip, clip, &clipSet, x, y, w, h);
}

JNIEXPORT jint JNICALL BVPC(nativeCheckClipRectangle)(JNIEnv *env, jobject c, jint x, jint y, jint w, jint h, jintArray result)
{
    return checkRect(env, fitCheckedClip, x, y, w, h, result);
}

JNIEXPORT jint JNICALL BVPC(nativeGetClipRectangle)(JNIEnv *env, jobject c, jintArray result)
{
    int r[4];
    pthread_mutex_lock(&lock);
    clipOf(r);
    pthread_mutex_unlock(&lock);
    putInts(env, result, r, 4);
    return 0;
}

JNIEXPORT jint JNICALL BVPC(nativeSetDestinationRectangle)(JNIEnv *env, jobject c, jint x, jint y, jint w, jint h)
{
    return keepRect(fitDestination, dest, &destSet, x, y, w, h);
}

JNIEXPORT jint JNICALL BVPC(nativeCheckDestinationRectangle)(JNIEnv *env, jobject c, jint x, jint y, jint w, jint h, jintArray result)
{
    return checkRect(env, fitCheckedDestination, x, y, w, h, result);
}

JNIEXPORT jint JNICALL BVPC(nativeGetDestinationRectangle)(JNIEnv *env, jobject c, jintArray result)
{
    jint r[4] = { 0, 0, 0, 0 };
    pthread_mutex_lock(&lock);
    int set = destSet;
    for (int i = 0; i < 4; i++) {
        r[i] = dest[i];
    }
    pthread_mutex_unlock(&lock);
    if (!set) {
        /* The whole video plane. */
        r[0] = r[1] = 0;
        standin_video_plane_size(&r[2], &r[3]);
    }
    (*env)->SetIntArrayRegion(env, result, 0, 4, r);
    return 0;
}

JNIEXPORT jint JNICALL BVPC(nativeGetSourceSize)(JNIEnv *env, jobject c, jintArray result)
{
    int size[2];
    pthread_mutex_lock(&lock);
    sourceSize(size);
    pthread_mutex_unlock(&lock);
    putInts(env, result, size, 2);
    return 0;
}

JNIEXPORT jint JNICALL BVPC(nativeGetOutputResolution)(JNIEnv *env, jobject c, jintArray result)
{
    jint size[2];
    standin_video_plane_size(&size[0], &size[1]);
    (*env)->SetIntArrayRegion(env, result, 0, 2, size);
    return 0;
}

JNIEXPORT jboolean JNICALL BVPC(nativeSupportsClipping)(JNIEnv *env, jobject c)
{
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL BVPC(nativeSupportsArbitraryHorizontalScaling)(JNIEnv *env, jobject c, jfloatArray result)
{
    jfloat range[2] = { MIN_SCALE, MAX_SCALE };
    (*env)->SetFloatArrayRegion(env, result, 0, 2, range);
    return 0;
}

JNIEXPORT jint JNICALL BVPC(nativeSupportsArbitraryVerticalScaling)(JNIEnv *env, jobject c, jfloatArray result)
{
    return BVPC(nativeSupportsArbitraryHorizontalScaling)(env, c, result);
}

JNIEXPORT jint JNICALL BVPC(nativeGetNrOfScalingFactors)(JNIEnv *env, jobject c, jintArray result)
{
    jint counts[2] = { NFACTORS, NFACTORS };
    (*env)->SetIntArrayRegion(env, result, 0, 2, counts);
    return 0;
}

static jint copyFactors(JNIEnv *env, jfloatArray buffer, jint size, jintArray filled)
{
    jint n = size < NFACTORS ? size : NFACTORS;
    if (n > 0) {
        (*env)->SetFloatArrayRegion(env, buffer, 0, n, FACTORS);
    }
    (*env)->SetIntArrayRegion(env, filled, 0, 1, &n);
    return 0;
}

JNIEXPORT jint JNICALL BVPC(nativeGetHorizontalScalingFactors)(JNIEnv *env, jobject c, jfloatArray buffer, jint size, jintArray filled)
{
    return copyFactors(env, buffer, size, filled);
}

JNIEXPORT jint JNICALL BVPC(nativeGetVerticalScalingFactors)(JNIEnv *env, jobject c, jfloatArray buffer, jint size, jintArray filled)
{
    return copyFactors(env, buffer, size, filled);
}

/* Any position: VideoPresentationControl.POS_CAP_FULL. */
JNIEXPORT jbyte JNICALL BVPC(nativeGetPositioningCapability)(JNIEnv *env, jobject c)
{
    return 0;
}

/* The format conversions: the decoder's own rectangles again. 0: done. */
JNIEXPORT jint JNICALL BVPC(nativeSetPanAndScanMode)(JNIEnv *env, jobject c)
{
    pthread_mutex_lock(&lock);
    clipSet = destSet = 0;
    pthread_mutex_unlock(&lock);
    return 0;
}

JNIEXPORT jint JNICALL BVPC(nativeSetPlatformManagedMode)(JNIEnv *env, jobject c)
{
    return BVPC(nativeSetPanAndScanMode)(env, c);
}

/* The aspect ratio code of the current play item's video: 2 for 4:3, 3 for 16:9. */
JNIEXPORT jint JNICALL BVPC(nativeGetAspectRatio)(JNIEnv *env, jobject c)
{
    pthread_mutex_lock(&lock);
    const struct playitem *it = currentItem();
    jint code = (it != NULL && it->aspectRatio != 0) ? it->aspectRatio : 3;
    pthread_mutex_unlock(&lock);
    return code;
}

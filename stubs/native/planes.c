/*
 * Stand-in for the player's video output planes (graphics, video and background), behind
 * com.philips.bluray.graphics.devices.BDJDeviceManager and BDJDeviceConfig.
 *
 * It keeps the plane configuration the player runs with: the resolution type of each plane
 * (1 1920x1080, 2 1280x720, 4 720x576, 5 720x480, 6 960x540 for graphics only), interlaced,
 * still image background and keep graphics resolution. A set call checks the request, updates
 * the configuration as the planes follow one another, and reports the change to
 * BDJDeviceManager.processConfigurationChange(old video resolution) before it returns, as the
 * player does.
 */
#include "standin.h"

#include <pthread.h>

struct planes {
    jint graphics, video, background;
    jboolean interlaced, still, keep;
};

static const struct planes DEFAULT_PLANES = { 1, 1, 1, JNI_FALSE, JNI_FALSE, JNI_FALSE };

static struct planes current = { 1, 1, 1, JNI_FALSE, JNI_FALSE, JNI_FALSE };
static pthread_mutex_t planesLock = PTHREAD_MUTEX_INITIALIZER;

static jclass managerClass;
static jmethodID processConfigurationChange;

static int isVideoResolution(jint r)
{
    return r == 1 || r == 2 || r == 4 || r == 5;
}

static int samePlanes(const struct planes *a, const struct planes *b)
{
    return a->graphics == b->graphics && a->video == b->video && a->background == b->background
        && a->interlaced == b->interlaced && a->still == b->still && a->keep == b->keep;
}

/* Takes the new configuration and, if it differs, tells the platform (outside the lock). */
static void apply(JNIEnv *env, const struct planes *next)
{
    pthread_mutex_lock(&planesLock);
    jint oldVideo = current.video;
    int changed = !samePlanes(&current, next);
    current = *next;
    pthread_mutex_unlock(&planesLock);
    if (changed) {
        (*env)->CallStaticVoidMethod(env, managerClass, processConfigurationChange, oldVideo);
    }
}

static struct planes get(void)
{
    pthread_mutex_lock(&planesLock);
    struct planes p = current;
    pthread_mutex_unlock(&planesLock);
    return p;
}

void standin_video_plane_size(jint *width, jint *height)
{
    static const jint widths[] = { 1920, 1920, 1280, 1920, 720, 720 };
    static const jint heights[] = { 1080, 1080, 720, 1080, 576, 480 };
    jint r = get().video;
    *width = widths[r >= 1 && r <= 5 ? r : 1];
    *height = heights[r >= 1 && r <= 5 ? r : 1];
}

JNIEXPORT void JNICALL Java_com_philips_bluray_graphics_devices_BDJDeviceManager_initIDs(JNIEnv *env, jclass cls)
{
    managerClass = (*env)->NewGlobalRef(env, cls);
    processConfigurationChange = (*env)->GetStaticMethodID(env, cls, "processConfigurationChange", "(I)V");
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_graphics_devices_BDJDeviceManager_nativeSetGraphicsDevice(JNIEnv *env, jclass cls,
    jint resolution, jboolean interlaced)
{
    if (!isVideoResolution(resolution) && resolution != 6) {
        return JNI_FALSE;
    }
    struct planes next = get();
    next.graphics = resolution;
    next.interlaced = interlaced;
    if (!next.keep) {
        next.video = next.background = (resolution == 6) ? 1 : resolution;
    }
    apply(env, &next);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_graphics_devices_BDJDeviceManager_nativeSetVideoDevice(JNIEnv *env, jclass cls,
    jint resolution, jboolean interlaced, jboolean keepGraphicsResolution)
{
    if (!isVideoResolution(resolution)) {
        return JNI_FALSE;
    }
    struct planes next = get();
    next.video = next.background = resolution;
    next.interlaced = interlaced;
    next.keep = keepGraphicsResolution;
    if (!(resolution == 1 && next.graphics == 6)) {
        next.graphics = resolution;
    }
    apply(env, &next);
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_graphics_devices_BDJDeviceManager_nativeSetBackgroundDevice(JNIEnv *env, jclass cls,
    jint resolution, jboolean interlaced, jboolean stillImage)
{
    if (!isVideoResolution(resolution)) {
        return JNI_FALSE;
    }
    struct planes next = get();
    next.background = resolution;
    next.interlaced = interlaced;
    next.still = stillImage;
    if (!next.keep) {
        next.graphics = next.video = resolution;
    }
    apply(env, &next);
    return JNI_TRUE;
}

/* The fields of a BDJDeviceConfig object. */
static void fields(JNIEnv *env, jobject config, jfieldID ids[6])
{
    jclass cls = (*env)->GetObjectClass(env, config);
    ids[0] = (*env)->GetFieldID(env, cls, "graphicsResolution", "I");
    ids[1] = (*env)->GetFieldID(env, cls, "videoResolution", "I");
    ids[2] = (*env)->GetFieldID(env, cls, "backgroundResolution", "I");
    ids[3] = (*env)->GetFieldID(env, cls, "interlacedDisplay", "Z");
    ids[4] = (*env)->GetFieldID(env, cls, "backgroundStillImage", "Z");
    ids[5] = (*env)->GetFieldID(env, cls, "keepResolution", "Z");
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_graphics_devices_BDJDeviceConfig_nativeSetConfiguration(JNIEnv *env, jobject config)
{
    jclass cls = (*env)->GetObjectClass(env, config);
    jmethodID isValid = (*env)->GetMethodID(env, cls, "isValidConfiguration", "()Z");
    if (!(*env)->CallBooleanMethod(env, config, isValid)) {
        return JNI_FALSE;
    }
    jfieldID ids[6];
    fields(env, config, ids);
    struct planes next;
    next.graphics = (*env)->GetIntField(env, config, ids[0]);
    next.video = (*env)->GetIntField(env, config, ids[1]);
    next.background = (*env)->GetIntField(env, config, ids[2]);
    next.interlaced = (*env)->GetBooleanField(env, config, ids[3]);
    next.still = (*env)->GetBooleanField(env, config, ids[4]);
    next.keep = (*env)->GetBooleanField(env, config, ids[5]);
    apply(env, &next);
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_philips_bluray_graphics_devices_BDJDeviceConfig_nativeGetConfiguration(JNIEnv *env, jobject config)
{
    jfieldID ids[6];
    fields(env, config, ids);
    struct planes p = get();
    (*env)->SetIntField(env, config, ids[0], p.graphics);
    (*env)->SetIntField(env, config, ids[1], p.video);
    (*env)->SetIntField(env, config, ids[2], p.background);
    (*env)->SetBooleanField(env, config, ids[3], p.interlaced);
    (*env)->SetBooleanField(env, config, ids[4], p.still);
    (*env)->SetBooleanField(env, config, ids[5], p.keep);
}

JNIEXPORT void JNICALL Java_com_philips_bluray_graphics_devices_BDJDeviceConfig_nativeReset(JNIEnv *env, jobject config)
{
    pthread_mutex_lock(&planesLock);
    current = DEFAULT_PLANES;
    pthread_mutex_unlock(&planesLock);
}

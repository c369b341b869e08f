/*
 * Stand-in for the player's title control (its navigation), behind
 * com.philips.bluray.application.lifecycle.BDJManager.
 *
 * It keeps the lifecycle states the platform reports (0 no title, 3 title n runs, 13 the disc
 * is out and applications not bound to it run) and the title requests of the applications.
 * A request for another title, or for the running one again, of a BD-J title of the disc (one
 * with BDMV/BDJO/nnnnn.bdjo) is answered as the player does: on a thread of its own, it plays
 * that title through BDJManager.startTitle(n); a request to stop the title stops the BD-J title
 * through BDJManager.stopTitle(). A request for title 65534 (stop the content only) is recorded
 * and not acted on: the playlist player goes on. Only the tests read the records (through
 * player.Launcher).
 *
 * The player sets its title registers, PSR 4 and its copy PSR 36, to the title it plays, before
 * the platform starts the title: here for the applications' requests, through
 * Launcher.setTitleRegisters for the launcher's commands.
 */
#include "standin.h"

#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>

#define MAX_RECORDS 512

/* pairs: (state, title) reported, and (title, restart) requested, title -1 for a stop */
struct records {
    jint values[MAX_RECORDS * 2];
    int count;
};

static struct records states;
static struct records requests;
static jint lastState = 0;
static jint lastTitle = -1;
static pthread_mutex_t playerLock = PTHREAD_MUTEX_INITIALIZER;

static JavaVM *vm;
static jclass managerClass;

struct call {
    const char *method;
    jint title;
};

/* Adds a pair; the oldest half is dropped when the records are full. */
static void record(struct records *r, jint a, jint b)
{
    if (r->count == MAX_RECORDS) {
        memmove(r->values, r->values + MAX_RECORDS, MAX_RECORDS * sizeof(jint));
        r->count = MAX_RECORDS / 2;
    }
    r->values[2 * r->count] = a;
    r->values[2 * r->count + 1] = b;
    r->count++;
}

static void keepClass(JNIEnv *env, jclass cls)
{
    if (managerClass == NULL) {
        (*env)->GetJavaVM(env, &vm);
        managerClass = (jclass) (*env)->NewGlobalRef(env, cls);
    }
}

static void setTitleRegisters(jint title)
{
    standin_set_psr(4, title);
    standin_set_psr(36, title);
}

/* The player's thread: calls BDJManager.getInstance().<method>(title), or <method>() for a
 * negative title. */
static void *navigate(void *arg)
{
    struct call *call = (struct call *) arg;
    JNIEnv *env;
    JavaVMAttachArgs args = { JNI_VERSION_1_8, "j-PlayerNavigation", NULL };
    if ((*vm)->AttachCurrentThreadAsDaemon(vm, (void **) &env, &args) == JNI_OK) {
        jmethodID getInstance = (*env)->GetStaticMethodID(env, managerClass, "getInstance",
            "()Lcom/philips/bluray/application/lifecycle/BDJManager;");
        jobject manager = (*env)->CallStaticObjectMethod(env, managerClass, getInstance);
        if (call->title >= 0) {
            setTitleRegisters(call->title);
            jmethodID method = (*env)->GetMethodID(env, managerClass, call->method, "(I)V");
            (*env)->CallVoidMethod(env, manager, method, call->title);
        } else {
            jmethodID method = (*env)->GetMethodID(env, managerClass, call->method, "()V");
            (*env)->CallVoidMethod(env, manager, method);
        }
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*vm)->DetachCurrentThread(vm);
    }
    free(call);
    return NULL;
}

static void startNavigation(const char *method, jint title)
{
    struct call *call = malloc(sizeof(struct call));
    call->method = method;
    call->title = title;
    pthread_t thread;
    if (pthread_create(&thread, NULL, navigate, call) == 0) {
        pthread_detach(thread);
    } else {
        free(call);
    }
}

/* Whether title n is a BD-J title of the disc: the disc has its BDJO. */
static int isBdjTitle(JNIEnv *env, jint title)
{
    if (title < 0 || title > STANDIN_MAX_TITLE) {
        return 0;
    }
    char rel[32];
    snprintf(rel, sizeof rel, "BDMV/BDJO/%05d.bdjo", (int) title);
    char *path = standin_disc_path(env, rel);
    int found = path != NULL && access(path, R_OK) == 0;
    free(path);
    return found;
}

JNIEXPORT void JNICALL Java_com_philips_bluray_application_lifecycle_BDJManager_nativeStateChange(JNIEnv *env, jclass cls,
    jint state, jint title)
{
    pthread_mutex_lock(&playerLock);
    record(&states, state, title);
    lastState = state;
    lastTitle = title;
    pthread_mutex_unlock(&playerLock);
}

JNIEXPORT void JNICALL Java_com_philips_bluray_application_lifecycle_BDJManager_nativeRequestTitleChange(JNIEnv *env,
    jclass cls, jint title, jboolean restart)
{
    keepClass(env, cls);
    pthread_mutex_lock(&playerLock);
    record(&requests, title, restart ? 1 : 0);
    int running = (lastState == 3 && lastTitle == title);
    pthread_mutex_unlock(&playerLock);
    if (title == 65534 || (running && !restart) || !isBdjTitle(env, title)) {
        return;
    }
    startNavigation("startTitle", title);
}

JNIEXPORT void JNICALL Java_com_philips_bluray_application_lifecycle_BDJManager_nativeRequestTitleStop(JNIEnv *env,
    jclass cls)
{
    keepClass(env, cls);
    pthread_mutex_lock(&playerLock);
    record(&requests, -1, 0);
    int stopped = (lastState == 0);
    pthread_mutex_unlock(&playerLock);
    if (!stopped) {
        startNavigation("stopTitle", -1);
    }
}

static jintArray copy(JNIEnv *env, struct records *r)
{
    pthread_mutex_lock(&playerLock);
    jintArray array = (*env)->NewIntArray(env, 2 * r->count);
    if (array != NULL) {
        (*env)->SetIntArrayRegion(env, array, 0, 2 * r->count, r->values);
    }
    pthread_mutex_unlock(&playerLock);
    return array;
}

JNIEXPORT jintArray JNICALL Java_player_Launcher_reportedStates(JNIEnv *env, jclass cls)
{
    return copy(env, &states);
}

JNIEXPORT jintArray JNICALL Java_player_Launcher_requestedTitles(JNIEnv *env, jclass cls)
{
    return copy(env, &requests);
}

JNIEXPORT void JNICALL Java_player_Launcher_setTitleRegisters(JNIEnv *env, jclass cls, jint title)
{
    setTitleRegisters(title);
}

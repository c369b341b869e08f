/*
 * Stand-in for the player's DSM-CC object loader (the disc drive side of org.dvb.dsmcc.DSMCCObject).
 * A load reads the object's file from the mounted disc JAR into the object's dataPointer; an
 * abort stops a load that is reading.
 */
#include "standin.h"

#include <errno.h>
#include <fcntl.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <unistd.h>

static jfieldID dataPointerID;

/* The loads in progress: the object loading and whether it is to be aborted. */
struct load {
    jobject object;
    int aborted;
    struct load *next;
};

static struct load *loads = NULL;
static pthread_mutex_t loadsLock = PTHREAD_MUTEX_INITIALIZER;

static int isAborted(struct load *load)
{
    pthread_mutex_lock(&loadsLock);
    int aborted = load->aborted;
    pthread_mutex_unlock(&loadsLock);
    return aborted;
}

static void endLoad(JNIEnv *env, struct load *load)
{
    pthread_mutex_lock(&loadsLock);
    for (struct load **p = &loads; *p != NULL; p = &(*p)->next) {
        if (*p == load) {
            *p = load->next;
            break;
        }
    }
    pthread_mutex_unlock(&loadsLock);
    (*env)->DeleteGlobalRef(env, load->object);
    free(load);
}

JNIEXPORT void JNICALL Java_org_dvb_dsmcc_DSMCCObject_initIDs(JNIEnv *env, jclass cls)
{
    dataPointerID = (*env)->GetFieldID(env, cls, "dataPointer", "[B");
}

JNIEXPORT void JNICALL Java_org_dvb_dsmcc_DSMCCObject_nLoad(JNIEnv *env, jobject obj, jstring jpath)
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char message[4200];
    struct stat st;

    if (stat(path, &st) != 0 || access(path, R_OK) != 0) {
        snprintf(message, sizeof message, "Object '%s' cannot be read", path);
        (*env)->ReleaseStringUTFChars(env, jpath, path);
        standin_throw(env, "org/dvb/dsmcc/InvalidPathNameException", message);
        return;
    }

    struct load *load = calloc(1, sizeof *load);
    load->object = (*env)->NewGlobalRef(env, obj);
    pthread_mutex_lock(&loadsLock);
    load->next = loads;
    loads = load;
    pthread_mutex_unlock(&loadsLock);

    jbyteArray data = NULL;
    int failed = 0;
    if (S_ISREG(st.st_mode)) {
        int fd = open(path, O_RDONLY);
        char *buffer = malloc(st.st_size > 0 ? st.st_size : 1);
        off_t done = 0;
        ssize_t n = 1;
        failed = (fd < 0);
        while (!failed && n > 0 && !isAborted(load)) {
            size_t chunk = (st.st_size - done > 65536) ? 65536 : (size_t) (st.st_size - done);
            n = (chunk > 0) ? read(fd, buffer + done, chunk) : 0;
            failed = (n < 0);
            done += (n > 0) ? n : 0;
        }
        if (fd >= 0) {
            close(fd);
        }
        if (!failed && !isAborted(load)) {
            data = (*env)->NewByteArray(env, (jsize) done);
            (*env)->SetByteArrayRegion(env, data, 0, (jsize) done, (const jbyte *) buffer);
        }
        free(buffer);
    }

    int aborted = isAborted(load);
    endLoad(env, load);
    if (aborted) {
        standin_throw(env, "java/io/InterruptedIOException", "Loading aborted");
    } else if (failed) {
        snprintf(message, sizeof message, "Object '%s' cannot be read: %s", path, strerror(errno));
        standin_throw(env, "org/dvb/dsmcc/InvalidPathNameException", message);
    } else {
        (*env)->SetObjectField(env, obj, dataPointerID, data);
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
}

JNIEXPORT void JNICALL Java_org_dvb_dsmcc_DSMCCObject_nAbort(JNIEnv *env, jobject obj)
{
    int found = 0;
    pthread_mutex_lock(&loadsLock);
    for (struct load *load = loads; load != NULL; load = load->next) {
        if ((*env)->IsSameObject(env, load->object, obj)) {
            load->aborted = 1;
            found = 1;
        }
    }
    pthread_mutex_unlock(&loadsLock);
    if (!found) {
        standin_throw(env, "org/dvb/dsmcc/NothingToAbortException", "No loading in progress");
    }
}

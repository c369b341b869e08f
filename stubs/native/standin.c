/*
 * Stand-in for the player's native layer: helpers shared by its source files (see standin.h).
 */
#include "standin.h"

#include <errno.h>
#include <pthread.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

void standin_throw(JNIEnv *env, const char *className, const char *message)
{
    jclass cls = (*env)->FindClass(env, className);
    if (cls != NULL) {
        (*env)->ThrowNew(env, cls, message);
    }
}

char *standin_property(JNIEnv *env, const char *name)
{
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID get = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, get, (*env)->NewStringUTF(env, name));
    if (value == NULL) {
        return NULL;
    }
    const char *chars = (*env)->GetStringUTFChars(env, value, NULL);
    char *copy = (chars[0] != '\0') ? strdup(chars) : NULL;
    (*env)->ReleaseStringUTFChars(env, value, chars);
    return copy;
}

int standin_mkdirs(const char *path)
{
    char *copy = strdup(path);
    struct stat st;
    for (char *p = copy + 1; ; p++) {
        if (*p == '/' || *p == '\0') {
            char c = *p;
            *p = '\0';
            if (mkdir(copy, 0755) != 0 && errno != EEXIST) {
                int err = errno;
                free(copy);
                return err;
            }
            *p = c;
            if (c == '\0') {
                break;
            }
        }
    }
    free(copy);
    return (stat(path, &st) == 0 && S_ISDIR(st.st_mode)) ? 0 : ENOTDIR;
}

/* The player status registers. */
static jint psrs[128];
static pthread_mutex_t psrLock = PTHREAD_MUTEX_INITIALIZER;

void standin_set_psr(int num, jint value)
{
    pthread_mutex_lock(&psrLock);
    psrs[num] = value;
    pthread_mutex_unlock(&psrLock);
}

JNIEXPORT jint JNICALL Java_org_bluray_system_RegisterAccess_getPSR(JNIEnv *env, jobject registers, jint num)
{
    if (num < 0 || num >= 128) {
        standin_throw(env, "java/lang/ArrayIndexOutOfBoundsException", "no such register");
        return 0;
    }
    pthread_mutex_lock(&psrLock);
    jint value = psrs[num];
    pthread_mutex_unlock(&psrLock);
    return value;
}

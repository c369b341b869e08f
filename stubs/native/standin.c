/*
 * Stand-in for the player's native layer: helpers shared by its source files, and the player status
 * registers (see standin.h).
 */
#include "standin.h"

#include <errno.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>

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

char *standin_disc_path(JNIEnv *env, const char *rel)
{
    char *root = standin_property(env, "bluray.vfs.root");
    if (root == NULL) {
        return NULL;
    }
    char *path = malloc(strlen(root) + strlen(rel) + 2);
    sprintf(path, "%s/%s", root, rel);
    free(root);
    return path;
}

unsigned char *standin_read_disc_file(JNIEnv *env, const char *rel, long *size)
{
    char *path = standin_disc_path(env, rel);
    FILE *f = (path != NULL) ? fopen(path, "rb") : NULL;
    free(path);
    if (f == NULL) {
        return NULL;
    }
    fseek(f, 0, SEEK_END);
    *size = ftell(f);
    fseek(f, 0, SEEK_SET);
    unsigned char *data = malloc(*size > 0 ? *size : 1);
    if (fread(data, 1, *size, f) != (size_t) *size) {
        free(data);
        data = NULL;
    }
    fclose(f);
    return data;
}

unsigned long standin_u32(const unsigned char *p)
{
    return ((unsigned long) p[0] << 24) | ((unsigned long) p[1] << 16) | ((unsigned long) p[2] << 8) | p[3];
}

double standin_wall_millis(void)
{
    struct timespec now;
    clock_gettime(CLOCK_MONOTONIC, &now);
    return now.tv_sec * 1000.0 + now.tv_nsec / 1e6;
}

jlong standin_clamp(jlong t, jlong duration)
{
    return t < 0 ? 0 : (t > duration ? duration : t);
}

jlong standin_media_time(jlong startMedia, double startWall, float rate, jlong duration)
{
    return standin_clamp(startMedia + (jlong) ((standin_wall_millis() - startWall) * rate), duration);
}

/* The player status registers. PSR 18, the menu language, holds the player's setting: "eng", one
 * byte a letter, the first in bits 23-16. */
static jint psrs[128] = { [18] = ('e' << 16) | ('n' << 8) | 'g' };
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

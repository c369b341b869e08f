/*
 * Stand-in for the player's local storage (the storage device behind
 * com.philips.bluray.io.dvb.PersistentDataArea and com.philips.bluray.io.bnd.BindingunitDataArea).
 *
 * The platform names storage in a native name space, "/<root digest>/<org>/<app or disc>/...".
 * The stand-in keeps it in the directories the platform's Java side sees: the Application Data
 * Area under the property dvb.persistent.root and the Binding Unit Data Area under
 * bluray.bindingunit.root, each without the root digest segment.
 *
 * Application Data Area: every directory or file made through the natives records its owner
 * (organisation, application; 0, 0 is the platform). A path belongs to the owner recorded for
 * it or for its nearest ancestor. The owner's organisation may read it and the owner may write
 * it; the platform's directories may be read by all and written by none.
 * Binding Unit Data Area: a path belongs to the organisation of its second segment.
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

struct owner {
    char *path;
    int org;
    int app;
    struct owner *next;
};

static struct owner *owners = NULL;
static pthread_mutex_t ownersLock = PTHREAD_MUTEX_INITIALIZER;

/* The file of a native path under the root of the property, malloc'ed; NULL if the root is not set. */
static char *mapPath(JNIEnv *env, const char *property, jstring jpath)
{
    char *root = standin_property(env, property);
    if (root == NULL) {
        return NULL;
    }
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *rest = strchr(path + (path[0] == '/'), '/');   /* drops the root digest segment */
    if (rest == NULL) {
        rest = "";
    }
    char *file = malloc(strlen(root) + strlen(rest) + 1);
    strcpy(file, root);
    strcat(file, rest);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    free(root);
    return file;
}

static void setOwner(JNIEnv *env, jstring jpath, int org, int app)
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    pthread_mutex_lock(&ownersLock);
    struct owner *o = owners;
    while (o != NULL && strcmp(o->path, path) != 0) {
        o = o->next;
    }
    if (o == NULL) {
        o = calloc(1, sizeof *o);
        o->path = strdup(path);
        o->next = owners;
        owners = o;
    }
    o->org = org;
    o->app = app;
    pthread_mutex_unlock(&ownersLock);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
}

/* The owner of the path or of its nearest ancestor with one; 0 when there is none. */
static int findOwner(JNIEnv *env, jstring jpath, int *org, int *app)
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    char *walk = strdup(path);
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    size_t len = strlen(walk);
    while (len > 1 && walk[len - 1] == '/') {
        walk[--len] = '\0';
    }
    int found = 0;
    pthread_mutex_lock(&ownersLock);
    while (!found && walk[0] != '\0') {
        for (struct owner *o = owners; o != NULL; o = o->next) {
            if (strcmp(o->path, walk) == 0) {
                *org = o->org;
                *app = o->app;
                found = 1;
                break;
            }
        }
        char *slash = strrchr(walk, '/');
        if (slash == NULL) {
            break;
        }
        *slash = '\0';
    }
    pthread_mutex_unlock(&ownersLock);
    free(walk);
    return found;
}

static int makeDir(const char *file, jboolean recurse)
{
    if (recurse) {
        return standin_mkdirs(file);
    }
    struct stat st;
    if (mkdir(file, 0755) == 0 || (errno == EEXIST && stat(file, &st) == 0 && S_ISDIR(st.st_mode))) {
        return 0;
    }
    return errno;
}

static jboolean exists(JNIEnv *env, const char *property, jstring jpath)
{
    char *file = mapPath(env, property, jpath);
    struct stat st;
    jboolean result = (file != NULL && stat(file, &st) == 0);
    free(file);
    return result;
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_io_dvb_PersistentDataArea_nCreateDir(JNIEnv *env, jclass cls,
    jstring jpath, jint org, jint app, jboolean recurse)
{
    char *file = mapPath(env, "dvb.persistent.root", jpath);
    int result = (file == NULL) ? ENOENT : makeDir(file, recurse);
    free(file);
    if (result == 0) {
        setOwner(env, jpath, org, app);
    }
    return result;
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_io_dvb_PersistentDataArea_nCreateFile(JNIEnv *env, jclass cls,
    jstring jpath, jint org, jint app, jboolean recurse)
{
    char *file = mapPath(env, "dvb.persistent.root", jpath);
    int result = ENOENT;
    if (file != NULL) {
        char *slash = strrchr(file, '/');
        result = 0;
        if (recurse && slash != NULL && slash != file) {
            *slash = '\0';
            result = standin_mkdirs(file);
            *slash = '/';
        }
        int fd = (result == 0) ? open(file, O_WRONLY | O_CREAT, 0644) : -1;
        if (result == 0 && fd < 0) {
            result = errno;
        }
        if (fd >= 0) {
            close(fd);
        }
    }
    free(file);
    if (result == 0) {
        setOwner(env, jpath, org, app);
    }
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_io_dvb_PersistentDataArea_nCheckReadAccess(JNIEnv *env, jclass cls,
    jstring jpath, jint org, jint app)
{
    int ownerOrg, ownerApp;
    if (!findOwner(env, jpath, &ownerOrg, &ownerApp)) {
        return JNI_FALSE;
    }
    return (ownerOrg == 0 && ownerApp == 0) || ownerOrg == org;
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_io_dvb_PersistentDataArea_nCheckWriteAccess(JNIEnv *env, jclass cls,
    jstring jpath, jint org, jint app)
{
    int ownerOrg, ownerApp;
    if (!findOwner(env, jpath, &ownerOrg, &ownerApp) || (ownerOrg == 0 && ownerApp == 0)) {
        return JNI_FALSE;
    }
    return ownerOrg == org && ownerApp == app;
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_io_dvb_PersistentDataArea_nExists(JNIEnv *env, jclass cls, jstring jpath)
{
    return exists(env, "dvb.persistent.root", jpath);
}

JNIEXPORT jint JNICALL Java_com_philips_bluray_io_bnd_BindingunitDataArea_nCreateDir(JNIEnv *env, jclass cls, jstring jpath)
{
    char *file = mapPath(env, "bluray.bindingunit.root", jpath);
    int result = (file == NULL) ? ENOENT : standin_mkdirs(file);
    free(file);
    return result;
}

/* Whether the second segment of the native path is the organisation, in hex. */
static jboolean isOrgPath(JNIEnv *env, jstring jpath, jint org)
{
    char orgHex[16];
    snprintf(orgHex, sizeof orgHex, "%x", (unsigned int) org);
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const char *segment = strchr(path + (path[0] == '/'), '/');
    size_t len = strlen(orgHex);
    jboolean result = segment != NULL && strncmp(segment + 1, orgHex, len) == 0
        && (segment[1 + len] == '/' || segment[1 + len] == '\0');
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return result;
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_io_bnd_BindingunitDataArea_nCheckReadAccess(JNIEnv *env, jclass cls,
    jstring jpath, jint org)
{
    return isOrgPath(env, jpath, org);
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_io_bnd_BindingunitDataArea_nCheckWriteAccess(JNIEnv *env, jclass cls,
    jstring jpath, jint org)
{
    return isOrgPath(env, jpath, org);
}

JNIEXPORT jboolean JNICALL Java_com_philips_bluray_io_bnd_BindingunitDataArea_nExists(JNIEnv *env, jclass cls, jstring jpath)
{
    return exists(env, "bluray.bindingunit.root", jpath);
}

/*
 * Stand-in for the player's title information (the disc drive side of
 * com.philips.bluray.ti.TIDatabase): the titles, playlists and play items of the disc under the
 * VFS root (property bluray.vfs.root).
 *
 * Title n is the BD-J title whose BDJO is BDMV/BDJO/nnnnn.bdjo (n up to 999, its BDJO number n).
 * The playlists are the files BDMV/PLAYLIST/nnnnn.mpls (n up to 1999), read as BD-ROM playlist
 * files: "MPLS", version, PlayList start address (u32 at 8); AppInfoPlayList at 40 (u32 length,
 * reserved byte, playback type, u16 playback count, 8 bytes UO mask, u16 flags with the random
 * access flag in the top bit); PlayList (u32 length, u16 reserved, u16 number of play items, u16
 * number of sub paths, the play items). A play item: u16 length, clip name (5), codec id (4), u16
 * with the multi-angle flag in bit 4, STC id (u8), IN_time and OUT_time (u32, 45 kHz ticks), UO
 * mask (8), random access flag (u8), still mode (u8), still time (u16), then, when multi-angle, the
 * number of angles (u8) and the other angles' clips, then the stream table (see readStreams).
 * Integers are big endian. standin_read_playlist also serves the video decoder (media.c).
 */
#include "standin.h"

#include <dirent.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define MAX_PLAYLIST 1999

static unsigned long u16(const unsigned char *p)
{
    return ((unsigned long) p[0] << 8) | p[1];
}

/*
 * The stream table of a play item at stn, up to the end of the item: u16 length, 2 reserved bytes,
 * the 7 numbers of streams, 5 reserved bytes, then for each stream a stream entry and its
 * attributes (each a u8 length and that many bytes). For video the attributes are the coding type,
 * then video format and frame rate (4 bits each), then aspect ratio (top 4 bits).
 */
static void readStreams(const unsigned char *d, unsigned long stn, unsigned long end, struct playitem *item)
{
    if (stn + 17 > end) {
        return;
    }
    for (int k = 0; k < 7; k++) {
        item->streams[k] = d[stn + 4 + k];
    }
    unsigned long attributes = stn + 17 + d[stn + 16];
    if (item->streams[0] > 0 && attributes + 4 <= end && d[attributes] >= 3) {
        item->videoFormat = d[attributes + 2] >> 4;
        item->aspectRatio = d[attributes + 3] >> 4;
    }
}

/* Reads BDMV/PLAYLIST/<id>.mpls; 0 on success, -1 when it is missing or not a playlist file. */
int standin_read_playlist(JNIEnv *env, int id, struct playlist *pl)
{
    char rel[32];
    long size = 0;
    snprintf(rel, sizeof rel, "BDMV/PLAYLIST/%05d.mpls", id);
    unsigned char *d = standin_read_disc_file(env, rel, &size);
    if (d == NULL) {
        return -1;
    }
    memset(pl, 0, sizeof *pl);
    unsigned long start = (size >= 58) ? standin_u32(d + 8) : 0;
    if (size < 58 || memcmp(d, "MPLS", 4) != 0 || start < 58 || start + 10 > (unsigned long) size) {
        free(d);
        return -1;
    }
    pl->type = d[45];
    pl->count = (pl->type == 2 || pl->type == 3) ? (int) u16(d + 46) : 1;
    pl->randomAccess = (d[56] & 0x80) != 0;
    pl->nItems = (int) u16(d + start + 6);
    pl->items = calloc(pl->nItems + 1, sizeof *pl->items);
    unsigned long p = start + 10;
    for (int i = 0; i < pl->nItems; i++) {
        if (p + 34 > (unsigned long) size || p + 2 + u16(d + p) > (unsigned long) size) {
            free(pl->items);
            free(d);
            return -1;
        }
        int multiAngle = (u16(d + p + 11) >> 4) & 1;
        pl->items[i].inTime = standin_u32(d + p + 14);
        pl->items[i].outTime = standin_u32(d + p + 18);
        pl->items[i].angles = (multiAngle && p + 35 <= (unsigned long) size) ? d[p + 34] : 1;
        int otherAngles = pl->items[i].angles > 1 ? pl->items[i].angles - 1 : 0;
        readStreams(d, p + 34 + (multiAngle ? 2 + 10 * otherAngles : 0), p + 2 + u16(d + p), &pl->items[i]);
        p += 2 + u16(d + p);
    }
    free(d);
    return 0;
}

/* The id of the current disc (CERTIFICATE/id.bdmv, bytes 44 to 60) as 32 hex digits; NULL without a disc. */
static jstring discId(JNIEnv *env)
{
    long size = 0;
    unsigned char *d = standin_read_disc_file(env, "CERTIFICATE/id.bdmv", &size);
    if (d == NULL || size < 60) {
        free(d);
        return NULL;
    }
    char hex[33];
    for (int i = 0; i < 16; i++) {
        sprintf(hex + 2 * i, "%02x", d[44 + i]);
    }
    free(d);
    return (*env)->NewStringUTF(env, hex);
}

/* The numbers n of the files "nnnnn<suffix>" in the directory, up to max, ascending; their count. */
static int listNumbers(JNIEnv *env, const char *dir, const char *suffix, int max, int *numbers)
{
    char *path = standin_disc_path(env, dir);
    DIR *d = (path != NULL) ? opendir(path) : NULL;
    free(path);
    int count = 0;
    struct dirent *e;
    while (d != NULL && (e = readdir(d)) != NULL) {
        int n = 0;
        int i = 0;
        while (i < 5 && e->d_name[i] >= '0' && e->d_name[i] <= '9') {
            n = n * 10 + (e->d_name[i++] - '0');
        }
        if (i == 5 && strcmp(e->d_name + 5, suffix) == 0 && n <= max) {
            int j = count++;
            while (j > 0 && numbers[j - 1] > n) {
                numbers[j] = numbers[j - 1];
                j--;
            }
            numbers[j] = n;
        }
    }
    if (d != NULL) {
        closedir(d);
    }
    return count;
}

static jobject newPlayListRecord(JNIEnv *env, int id, struct playlist *pl, jstring disc)
{
    jclass cls = (*env)->FindClass(env, "com/philips/bluray/ti/PlayListRecord");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILjava/lang/String;IIZ)V");
    jobject record = (*env)->NewObject(env, cls, init, id, disc, pl->count, pl->type, (jboolean) pl->randomAccess);
    (*env)->DeleteLocalRef(env, cls);
    return record;
}

JNIEXPORT jobjectArray JNICALL Java_com_philips_bluray_ti_TIDatabase_nGetAllTitles(JNIEnv *env, jobject db)
{
    int numbers[STANDIN_MAX_TITLE + 1];
    int count = listNumbers(env, "BDMV/BDJO", ".bdjo", STANDIN_MAX_TITLE, numbers);
    jclass cls = (*env)->FindClass(env, "com/philips/bluray/ti/TitleImpl");
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(ILorg/bluray/ti/TitleType;I)V");
    jclass typeCls = (*env)->FindClass(env, "org/bluray/ti/TitleType");
    jobject type = (*env)->GetStaticObjectField(env, typeCls,
        (*env)->GetStaticFieldID(env, typeCls, "BDJ_MOVIE", "Lorg/bluray/ti/TitleType;"));
    jobjectArray titles = (*env)->NewObjectArray(env, count, cls, NULL);
    for (int i = 0; i < count; i++) {
        jobject title = (*env)->NewObject(env, cls, init, numbers[i], type, numbers[i]);
        (*env)->SetObjectArrayElement(env, titles, i, title);
        (*env)->DeleteLocalRef(env, title);
    }
    return titles;
}

JNIEXPORT jobjectArray JNICALL Java_com_philips_bluray_ti_TIDatabase_nGetAllPlayLists(JNIEnv *env, jobject db)
{
    int numbers[MAX_PLAYLIST + 1];
    int count = listNumbers(env, "BDMV/PLAYLIST", ".mpls", MAX_PLAYLIST, numbers);
    struct playlist *pls = calloc(count + 1, sizeof *pls);
    int n = 0;
    for (int i = 0; i < count; i++) {
        if (standin_read_playlist(env, numbers[i], &pls[n]) == 0) {
            numbers[n++] = numbers[i];
        }
    }
    jstring disc = discId(env);
    jobjectArray array = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "com/philips/bluray/ti/PlayListRecord"), NULL);
    for (int i = 0; i < n; i++) {
        jobject record = newPlayListRecord(env, numbers[i], &pls[i], disc);
        (*env)->SetObjectArrayElement(env, array, i, record);
        (*env)->DeleteLocalRef(env, record);
        free(pls[i].items);
    }
    free(pls);
    return array;
}

JNIEXPORT jobject JNICALL Java_com_philips_bluray_ti_TIDatabase_nGetPlayListById(JNIEnv *env, jobject db, jint id)
{
    struct playlist pl;
    if (id < 0 || id > MAX_PLAYLIST || standin_read_playlist(env, id, &pl) != 0) {
        return NULL;
    }
    jobject record = newPlayListRecord(env, id, &pl, discId(env));
    free(pl.items);
    return record;
}

JNIEXPORT jobjectArray JNICALL Java_com_philips_bluray_ti_TIDatabase_nGetPlayItems(JNIEnv *env, jobject db, jint id)
{
    struct playlist pl;
    jclass cls = (*env)->FindClass(env, "com/philips/bluray/ti/PlayItemRecord");
    if (id < 0 || id > MAX_PLAYLIST || standin_read_playlist(env, id, &pl) != 0) {
        return (*env)->NewObjectArray(env, 0, cls, NULL);
    }
    jmethodID init = (*env)->GetMethodID(env, cls, "<init>", "(IJJI)V");
    jobjectArray items = (*env)->NewObjectArray(env, pl.nItems, cls, NULL);
    for (int i = 0; i < pl.nItems; i++) {
        jobject item = (*env)->NewObject(env, cls, init, i, pl.items[i].inTime, pl.items[i].outTime, pl.items[i].angles);
        (*env)->SetObjectArrayElement(env, items, i, item);
        (*env)->DeleteLocalRef(env, item);
    }
    free(pl.items);
    return items;
}

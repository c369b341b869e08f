/*
 * Stand-in for the player's native layer (a device: disc drive, decoders, planes, local storage).
 * It is not the player's code: it does the device's work on this machine's files, through JNI,
 * for the platform's native methods. Shared helpers of its source files.
 */
#ifndef STANDIN_H
#define STANDIN_H

#include <jni.h>

/* Throws a new exception of the class with the message. */
void standin_throw(JNIEnv *env, const char *className, const char *message);

/* The value of a system property as a malloc'ed string, or NULL when it is not set or empty. */
char *standin_property(JNIEnv *env, const char *name);

/* Creates the directory and its missing parents; 0 on success (also when it exists), else errno. */
int standin_mkdirs(const char *path);

/* Sets a player status register (PSR), 0 to 127; the platform reads them through RegisterAccess. */
void standin_set_psr(int num, jint value);

/*
 * A play item of a playlist: IN_time and OUT_time in 45 kHz ticks, the number of angles, the
 * numbers of streams of its stream table (STN_table: primary video, primary audio, PG and text
 * subtitle, IG, secondary audio, secondary video, PiP PG and text subtitle) and, from the
 * attributes of its first primary video stream, the video format and aspect ratio codes (0 when
 * it has none).
 */
struct playitem {
    jlong inTime;
    jlong outTime;
    int angles;
    int streams[7];
    int videoFormat;
    int aspectRatio;
};

/* A playlist: playback type and count, random access flag, play items. */
struct playlist {
    int type;
    int count;
    int randomAccess;
    int nItems;
    struct playitem *items;
};

/*
 * Reads the playlist BDMV/PLAYLIST/<id>.mpls of the disc (title.c); 0 on success, -1 when it is
 * missing or not a playlist file. The caller frees pl->items.
 */
int standin_read_playlist(JNIEnv *env, int id, struct playlist *pl);

/* The size of the video plane, from its resolution type (planes.c). */
void standin_video_plane_size(jint *width, jint *height);

#endif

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

/* The highest title number: title n is the BD-J title whose BDJO is BDMV/BDJO/nnnnn.bdjo. */
#define STANDIN_MAX_TITLE 999

/* The path of a file of the disc under the VFS root (property bluray.vfs.root), malloc'ed; NULL when the root is not set. */
char *standin_disc_path(JNIEnv *env, const char *rel);

/* The whole file of the disc, malloc'ed, with its size; NULL when it cannot be read. */
unsigned char *standin_read_disc_file(JNIEnv *env, const char *rel, long *size);

/* The big endian 32 bit integer at p. */
unsigned long standin_u32(const unsigned char *p);

/* The time of a monotonic wall clock, in milliseconds. */
double standin_wall_millis(void);

/* t within 0 and duration. */
jlong standin_clamp(jlong t, jlong duration);

/*
 * The media time of a clock that was at startMedia at the wall clock's startWall and runs at the
 * rate since, within 0 and duration.
 */
jlong standin_media_time(jlong startMedia, double startWall, float rate, jlong duration);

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

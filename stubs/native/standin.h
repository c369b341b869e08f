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

#endif

/*
 * Stand-in for the player's user settings (its setup menu), behind
 * org.dvb.user.UserPreferenceManager: the values the player keeps for the user preferences that
 * the platform reads. They are the player's own settings, as a player leaves its factory with them.
 */
#include "standin.h"

/* pairs: a preference's name and its value */
static const char *const settings[] = {
    "Default Font Size", "26",
};

JNIEXPORT jobjectArray JNICALL Java_org_dvb_user_UserPreferenceManager_nativeGetSettings(JNIEnv *env, jclass cls)
{
    int n = sizeof(settings) / sizeof(settings[0]);
    jobjectArray array = (*env)->NewObjectArray(env, n, (*env)->FindClass(env, "java/lang/String"), NULL);
    for (int i = 0; i < n && array != NULL; i++) {
        (*env)->SetObjectArrayElement(env, array, i, (*env)->NewStringUTF(env, settings[i]));
    }
    return array;
}

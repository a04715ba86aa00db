/*
 * Stand-in for the configuration tool's native library (cogconfig_jni), which is not part of
 * this repository. It gives StartupProcessor.SystemFontsDirectoryFinder.getSystemFontsDirectory():
 * the folder where this system keeps its fonts, or null when it has none of the usual ones.
 */
#include <jni.h>
#include <sys/stat.h>
#include <stddef.h>

static const char *FONT_DIRS[] = {
    "/usr/share/fonts",
    "/usr/X11R6/lib/X11/fonts",
    "/usr/openwin/lib/X11/fonts",
    "/Library/Fonts",
    NULL
};

JNIEXPORT jstring JNICALL
Java_com_norbevia_crconfig_data_StartupProcessor_00024SystemFontsDirectoryFinder_getSystemFontsDirectory(JNIEnv *env, jclass cls)
{
    struct stat st;
    int i;
    for (i = 0; FONT_DIRS[i] != NULL; i++) {
        if (stat(FONT_DIRS[i], &st) == 0 && S_ISDIR(st.st_mode)) {
            return (*env)->NewStringUTF(env, FONT_DIRS[i]);
        }
    }
    return NULL;
}

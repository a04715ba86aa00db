/*
 * Stand-in for the logging library's native library (LogIPFConfigure), which is not part of
 * this repository. LogIPFConfigure's static initializer loads it and asks
 * getDispatcherPID(): the id of this process.
 */
#include <jni.h>
#include <unistd.h>

JNIEXPORT jint JNICALL
Java_com_norbevia_indications_LogIPFConfigure_getDispatcherPID(JNIEnv *env, jclass cls)
{
    return (jint) getpid();
}

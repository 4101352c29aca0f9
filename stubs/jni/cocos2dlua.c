/*
 * Stand-in for the native side of the Cocos2d-x Lua engine (libcocos2dlua): the natives that
 * ChannelManager and MessageBox call. A message of key/values is gathered from Begin to End and
 * then handed on to android.util.Log under the tag cocos2dlua, as is the exit request.
 */
#include <jni.h>
#include <stdio.h>

static char message[8192];
static size_t used;

static void report(JNIEnv *env, const char *text)
{
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID info = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, info, (*env)->NewStringUTF(env, "cocos2dlua"),
                                (*env)->NewStringUTF(env, text));
}

static void add(JNIEnv *env, jstring key, const char *value)
{
    const char *k = (*env)->GetStringUTFChars(env, key, NULL);
    used += snprintf(message + used, sizeof message - used, "%s%s=%s", used > 1 ? ", " : "", k, value);
    if (used >= sizeof message)
        used = sizeof message - 1;
    (*env)->ReleaseStringUTFChars(env, key, k);
}

JNIEXPORT void JNICALL Java_com_veldavia_gcld_channel_ChannelManager_nativeMessageBegin(JNIEnv *env, jclass cls)
{
    used = snprintf(message, sizeof message, "{");
}

JNIEXPORT void JNICALL Java_com_veldavia_gcld_channel_ChannelManager_nativeAddBoolean(JNIEnv *env, jclass cls,
                                                                                     jstring key, jboolean value)
{
    add(env, key, value ? "true" : "false");
}

JNIEXPORT void JNICALL Java_com_veldavia_gcld_channel_ChannelManager_nativeAddFloat(JNIEnv *env, jclass cls,
                                                                                   jstring key, jfloat value)
{
    char text[32];
    snprintf(text, sizeof text, "%g", value);
    add(env, key, text);
}

JNIEXPORT void JNICALL Java_com_veldavia_gcld_channel_ChannelManager_nativeAddInt(JNIEnv *env, jclass cls,
                                                                                 jstring key, jint value)
{
    char text[16];
    snprintf(text, sizeof text, "%d", value);
    add(env, key, text);
}

JNIEXPORT void JNICALL Java_com_veldavia_gcld_channel_ChannelManager_nativeAddString(JNIEnv *env, jclass cls,
                                                                                    jstring key, jstring value)
{
    const char *v = value ? (*env)->GetStringUTFChars(env, value, NULL) : NULL;
    add(env, key, v ? v : "null");
    if (v)
        (*env)->ReleaseStringUTFChars(env, value, v);
}

JNIEXPORT void JNICALL Java_com_veldavia_gcld_channel_ChannelManager_nativeMessageEnd(JNIEnv *env, jclass cls)
{
    snprintf(message + used, sizeof message - used, "}");
    report(env, message);
}

JNIEXPORT void JNICALL Java_com_veldavia_gcld_helper_MessageBox_nativeExitApp(JNIEnv *env, jclass cls)
{
    report(env, "exitApp");
}

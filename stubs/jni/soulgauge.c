/*
 * Stand-in for the game's native engine (libsoulgauge), which is not part of the sources.
 * It implements the native methods that the Java side calls; each call logs itself and its
 * arguments through android.util.Log with the tag "engine", as the engine logs to logcat.
 * nativeRender logs nothing. nativeCheckAllCharacterSwitch refuses control characters and
 * UTF-16 surrogates (emoji).
 */
#include <jni.h>
#include <stdarg.h>
#include <stdio.h>

static void engine_log(JNIEnv *env, const char *format, ...)
{
    char message[2048];
    va_list args;
    va_start(args, format);
    vsnprintf(message, sizeof message, format, args);
    va_end(args);
    jclass log = (*env)->FindClass(env, "android/util/Log");
    jmethodID i = (*env)->GetStaticMethodID(env, log, "i", "(Ljava/lang/String;Ljava/lang/String;)I");
    (*env)->CallStaticIntMethod(env, log, i, (*env)->NewStringUTF(env, "engine"),
                                (*env)->NewStringUTF(env, message));
}

/* The bytes as text into out, in the given charset or, when it is NULL, the platform's. */
static const char *text(JNIEnv *env, jbyteArray bytes, const char *charset, char *out, size_t size)
{
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jstring s;
    if (charset == NULL) {
        s = (*env)->NewObject(env, string, (*env)->GetMethodID(env, string, "<init>", "([B)V"), bytes);
    } else {
        s = (*env)->NewObject(env, string,
                              (*env)->GetMethodID(env, string, "<init>", "([BLjava/lang/String;)V"),
                              bytes, (*env)->NewStringUTF(env, charset));
    }
    const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, s, chars);
    return out;
}

JNIEXPORT void JNICALL Java_jp_co_braralio_app_soulgauge_GameRenderer_nativeGLInit(JNIEnv *env, jclass cls)
{
    engine_log(env, "nativeGLInit()");
}

JNIEXPORT void JNICALL Java_jp_co_braralio_app_soulgauge_GameRenderer_nativeInitWithMainTenanace(
    JNIEnv *env, jclass cls, jbyteArray appVersion, jbyteArray loginAuth, jbyteArray jsonVersion)
{
    char app[512], auth[512], json[512];
    engine_log(env, "nativeInitWithMainTenanace(%s, %s, %s)", text(env, appVersion, NULL, app, sizeof app),
               text(env, loginAuth, NULL, auth, sizeof auth), text(env, jsonVersion, NULL, json, sizeof json));
}

JNIEXPORT void JNICALL Java_jp_co_braralio_app_soulgauge_GameRenderer_nativeRender(JNIEnv *env, jclass cls)
{
}

JNIEXPORT void JNICALL Java_jp_co_braralio_app_soulgauge_GameRenderer_nativeResume(JNIEnv *env, jclass cls)
{
    engine_log(env, "nativeResume()");
}

JNIEXPORT void JNICALL Java_jp_co_braralio_app_soulgauge_GameRenderer_nativePause(JNIEnv *env, jclass cls, jint flag, jint frame)
{
    engine_log(env, "nativePause(%d, %d)", flag, frame);
}

JNIEXPORT void JNICALL Java_jp_co_braralio_app_soulgauge_GameRenderer_nativeItemResult(JNIEnv *env, jclass cls, jint index, jint status)
{
    engine_log(env, "nativeItemResult(%d, %d)", index, status);
}

JNIEXPORT jint JNICALL Java_jp_co_braralio_app_soulgauge_soulgauge_nativeCheckAllCharacterSwitch(
    JNIEnv *env, jclass cls, jint type, jbyteArray input)
{
    jsize length = (*env)->GetArrayLength(env, input);
    jbyte *bytes = (*env)->GetByteArrayElements(env, input, NULL);
    jint ok = 1;
    for (jsize i = 0; i + 1 < length; i += 2) {
        unsigned unit = (unsigned char) bytes[i] | (unsigned char) bytes[i + 1] << 8;
        if (unit < 0x20 || (unit >= 0xD800 && unit <= 0xDFFF)) {
            ok = 0;
        }
    }
    (*env)->ReleaseByteArrayElements(env, input, bytes, JNI_ABORT);
    char typed[1024];
    engine_log(env, "nativeCheckAllCharacterSwitch(%d, %s) = %d", type,
               text(env, input, "UTF-16LE", typed, sizeof typed), ok);
    return ok;
}

JNIEXPORT void JNICALL Java_jp_co_braralio_app_soulgauge_soulgauge_nativeString(JNIEnv *env, jclass cls, jint type, jbyteArray input)
{
    char typed[1024];
    engine_log(env, "nativeString(%d, %s)", type, text(env, input, "UTF-16LE", typed, sizeof typed));
}

JNIEXPORT void JNICALL Java_jp_co_braralio_app_soulgauge_soulgauge_nativeBackEdit(JNIEnv *env, jclass cls, jint flag)
{
    engine_log(env, "nativeBackEdit(%d)", flag);
}

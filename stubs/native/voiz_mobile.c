/*
 * Stand-in for the app's native library, voiz_mobile, which is not part of this project. Each JNI
 * function prints one line to standard error, through System.err, saying what it got.
 */
#include <jni.h>
#include <stdio.h>

static void say(JNIEnv *env, const char *line) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jobject err = (*env)->GetStaticObjectField(env, system,
            (*env)->GetStaticFieldID(env, system, "err", "Ljava/io/PrintStream;"));
    jmethodID println = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, err), "println", "(Ljava/lang/String;)V");
    (*env)->CallVoidMethod(env, err, println, (*env)->NewStringUTF(env, line));
}

/* Writes String.valueOf(value) into out. */
static void describe(JNIEnv *env, jobject value, char *out, size_t size) {
    jclass string = (*env)->FindClass(env, "java/lang/String");
    jmethodID valueOf = (*env)->GetStaticMethodID(env, string, "valueOf", "(Ljava/lang/Object;)Ljava/lang/String;");
    jstring text = (*env)->CallStaticObjectMethod(env, string, valueOf, value);
    const char *chars = (*env)->GetStringUTFChars(env, text, NULL);
    snprintf(out, size, "%s", chars);
    (*env)->ReleaseStringUTFChars(env, text, chars);
}

JNIEXPORT void JNICALL Java_app_braveza_mobile_MainActivity_nativeInit(JNIEnv *env, jobject activity, jobject context) {
    char text[256], line[320];
    describe(env, context, text, sizeof text);
    snprintf(line, sizeof line, "voiz_mobile: nativeInit(%s)", text);
    say(env, line);
}

JNIEXPORT void JNICALL Java_app_braveza_mobile_CallAudio_nativeInterrupted(JNIEnv *env, jobject audio, jboolean value) {
    say(env, value ? "voiz_mobile: nativeInterrupted(true)" : "voiz_mobile: nativeInterrupted(false)");
}

JNIEXPORT void JNICALL Java_app_braveza_mobile_VideoTextures_nativeSurface(JNIEnv *env, jobject textures, jlong id, jobject surface) {
    char text[256], line[320];
    describe(env, surface, text, sizeof text);
    snprintf(line, sizeof line, "voiz_mobile: nativeSurface(%lld, %s)", (long long) id, text);
    say(env, line);
}

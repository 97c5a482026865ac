/*
 * Plain stand-in for the app's native library "te" (com.yixia.utils.TinyEncode), which is not
 * part of this project. Sign returns a digest of its four arguments (64-bit FNV-1a over the four
 * strings joined with '|', as 16 hex digits); Decode decodes nothing and returns an empty string,
 * so TinyEncode.DecodeResult keeps the bytes as they are.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>

static uint64_t fnv1a(uint64_t h, const char *s) {
    for (; s && *s; s++) {
        h ^= (unsigned char) *s;
        h *= 1099511628211ULL;
    }
    return h;
}

JNIEXPORT jstring JNICALL Java_com_yixia_utils_TinyEncode_Sign(JNIEnv *env, jclass cls,
        jstring first, jstring second, jstring third, jstring fourth) {
    jstring parts[4] = {first, second, third, fourth};
    uint64_t h = 14695981039346656037ULL;
    char out[17];
    int i;
    for (i = 0; i < 4; i++) {
        if (i > 0) {
            h = fnv1a(h, "|");
        }
        if (parts[i] != NULL) {
            const char *s = (*env)->GetStringUTFChars(env, parts[i], NULL);
            h = fnv1a(h, s);
            (*env)->ReleaseStringUTFChars(env, parts[i], s);
        }
    }
    snprintf(out, sizeof out, "%016llx", (unsigned long long) h);
    return (*env)->NewStringUTF(env, out);
}

JNIEXPORT jstring JNICALL Java_com_yixia_utils_TinyEncode_Decode(JNIEnv *env, jclass cls, jbyteArray bytes) {
    return (*env)->NewStringUTF(env, "");
}

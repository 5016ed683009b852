/*
 * Stand-in for the native key library "line-game-commons-extra" (not available here), loaded by
 * com.linecorp.game.commons.extra.LgEx. The build compiles it with gcc into
 * target/native/libline-game-commons-extra.so.
 *
 * gkex(context, kv): 16 key bytes mixed from the app's package name and kv.
 * g16bkex(seed): 16 ASCII bytes, the seed repeated to 16 characters ("0" repeated for an empty seed).
 */
#include <jni.h>
#include <string.h>

#define KEY_LENGTH 16

JNIEXPORT jbyteArray JNICALL
Java_com_linecorp_game_commons_extra_LgEx_gkex(JNIEnv *env, jclass clazz, jobject context, jint kv)
{
    jclass contextClass = (*env)->GetObjectClass(env, context);
    jmethodID getPackageName = (*env)->GetMethodID(env, contextClass, "getPackageName", "()Ljava/lang/String;");
    jstring packageName = (jstring) (*env)->CallObjectMethod(env, context, getPackageName);
    const char *name = (*env)->GetStringUTFChars(env, packageName, NULL);
    size_t length = strlen(name);
    unsigned char key[KEY_LENGTH];
    unsigned int hash = 2166136261u ^ (unsigned int) kv;
    int i;
    size_t j;

    for (i = 0; i < KEY_LENGTH; i++) {
        for (j = 0; j < length; j++) {
            hash = (hash ^ (unsigned char) name[j]) * 16777619u;
        }
        hash = (hash ^ (unsigned int) (kv >> ((i % 4) * 8)) ^ (unsigned int) i) * 16777619u;
        key[i] = (unsigned char) (hash >> 24);
    }
    (*env)->ReleaseStringUTFChars(env, packageName, name);

    jbyteArray result = (*env)->NewByteArray(env, KEY_LENGTH);
    (*env)->SetByteArrayRegion(env, result, 0, KEY_LENGTH, (const jbyte *) key);
    return result;
}

JNIEXPORT jbyteArray JNICALL
Java_com_linecorp_game_commons_extra_LgEx_g16bkex(JNIEnv *env, jclass clazz, jstring seedStr)
{
    const char *seed = (*env)->GetStringUTFChars(env, seedStr, NULL);
    size_t length = strlen(seed);
    jbyte key[KEY_LENGTH];
    int i;

    for (i = 0; i < KEY_LENGTH; i++) {
        char c = length > 0 ? seed[i % length] : '0';
        /* keep the key ASCII, as callers read it back as UTF-8 text */
        key[i] = (jbyte) ((c & 0x80) ? '0' + ((unsigned char) c % 10) : c);
    }
    (*env)->ReleaseStringUTFChars(env, seedStr, seed);

    jbyteArray result = (*env)->NewByteArray(env, KEY_LENGTH);
    (*env)->SetByteArrayRegion(env, result, 0, KEY_LENGTH, key);
    return result;
}

/*
 * Stand-in for Fresco 0.9.0's native libmemchunk, whose builds in the AAR are for Android only:
 * the NativeMemoryChunk natives, plain heap memory that holds fetched image bytes.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define FN(name) Java_com_facebook_imagepipeline_memory_NativeMemoryChunk_##name

JNIEXPORT jlong JNICALL FN(nativeAllocate)(JNIEnv *env, jclass clazz, jint size) {
    return (jlong) (intptr_t) malloc((size_t) size);
}

JNIEXPORT void JNICALL FN(nativeFree)(JNIEnv *env, jclass clazz, jlong address) {
    free((void *) (intptr_t) address);
}

JNIEXPORT void JNICALL FN(nativeCopyToByteArray)(JNIEnv *env, jclass clazz, jlong address,
                                                 jbyteArray array, jint offset, jint count) {
    (*env)->SetByteArrayRegion(env, array, offset, count, (const jbyte *) (intptr_t) address);
}

JNIEXPORT void JNICALL FN(nativeCopyFromByteArray)(JNIEnv *env, jclass clazz, jlong address,
                                                   jbyteArray array, jint offset, jint count) {
    (*env)->GetByteArrayRegion(env, array, offset, count, (jbyte *) (intptr_t) address);
}

JNIEXPORT void JNICALL FN(nativeMemcpy)(JNIEnv *env, jclass clazz, jlong dst, jlong src, jint count) {
    memcpy((void *) (intptr_t) dst, (const void *) (intptr_t) src, (size_t) count);
}

JNIEXPORT jbyte JNICALL FN(nativeReadByte)(JNIEnv *env, jclass clazz, jlong address) {
    return *(jbyte *) (intptr_t) address;
}

/* native-lib: JNI glue of NativeLib; reads the bound framebuffer and hands it to pixel-math.c. */
#include <jni.h>
#include <stdlib.h>
#include <GLES3/gl3.h>
#include "pixel-math.h"

#define JNI(name) Java_com_cyroza_nightcam_processing_NativeLib_##name

/* the alignment reference kept by firstFrame */
static uint8_t *reference;
static int referenceWidth, referenceHeight;

/* Luminance of the bound framebuffer (an R8 or RGB8 layer), read as RGBA bytes, which ES 3
 * always allows for normalized targets. */
static uint8_t *readLuminance(int width, int height, int format) {
    int count = width * height;
    uint8_t *rgba = calloc(count, 4), *lum = malloc(count);
    glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, rgba);
    for (int i = 0; i < count; i++) {
        const uint8_t *p = rgba + 4 * i;
        lum[i] = format == GL_RED ? p[0] : (uint8_t) ((77 * p[0] + 150 * p[1] + 29 * p[2]) >> 8);
    }
    free(rgba);
    return lum;
}

JNIEXPORT jboolean JNICALL JNI(firstFrame)(JNIEnv *env, jobject self, jint width, jint height, jint format) {
    free(reference);
    reference = readLuminance(width, height, format);
    referenceWidth = width;
    referenceHeight = height;
    return JNI_TRUE;
}

JNIEXPORT jdoubleArray JNICALL JNI(nextFrame)(JNIEnv *env, jobject self, jint width, jint height, jint format) {
    if (reference == NULL || width != referenceWidth || height != referenceHeight)
        return (*env)->NewDoubleArray(env, 0);
    uint8_t *frame = readLuminance(width, height, format);
    int d[2];
    pm_shift(reference, frame, width, height, d);
    free(frame);
    jdouble shift[2] = {d[0], d[1]};
    jdoubleArray result = (*env)->NewDoubleArray(env, 2);
    (*env)->SetDoubleArrayRegion(env, result, 0, 2, shift);
    return result;
}

/* The bound luminance target is R8 (format GL_RED) or R16UI (GL_RED_INTEGER, sums of frames),
 * read in the pair ES 3 always allows for it; only the red channel is kept. */
JNIEXPORT jfloat JNICALL JNI(equalizedHistogramLUT)(JNIEnv *env, jobject self, jint width, jint height,
                                                    jint format, jint levels, jbyteArray lut) {
    int count = width * height;
    uint32_t *values = calloc(count, 4 * sizeof(uint32_t));
    if (format == GL_RED_INTEGER) {
        glReadPixels(0, 0, width, height, GL_RGBA_INTEGER, GL_UNSIGNED_INT, values);
        for (int i = 0; i < count; i++) values[i] = values[4 * i];
    } else {
        uint8_t *rgba = (uint8_t *) values;
        glReadPixels(0, 0, width, height, GL_RGBA, GL_UNSIGNED_BYTE, rgba);
        for (int i = count - 1; i >= 0; i--) values[i] = rgba[4 * i];
    }
    uint8_t *table = lut != NULL ? malloc(levels) : NULL;
    float median = pm_equalize(values, count, levels, table);
    if (table != NULL) (*env)->SetByteArrayRegion(env, lut, 0, levels, (const jbyte *) table);
    free(table);
    free(values);
    return median;
}

JNIEXPORT void JNICALL JNI(cleanup)(JNIEnv *env, jobject self) {
    free(reference);
    reference = NULL;
}

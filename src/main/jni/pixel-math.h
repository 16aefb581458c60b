/* native-lib's pixel math, free of JNI and GL, so that it runs on frames made in memory too. */
#ifndef PIXEL_MATH_H
#define PIXEL_MATH_H

#include <stdint.h>

/* Histograms count values over levels bins (larger values fall in the last one) and returns the
 * median level as 0..1 of the range; a non-NULL lut gets the equalizing table, one byte a level. */
float pm_equalize(const uint32_t *values, int count, int levels, uint8_t *lut);

/* Where the content of ref moved to in cur (w x h luminance frames), in pixels: d[0] along a row,
 * d[1] across the rows; found by matching column and row means within an eighth of the frame. */
void pm_shift(const uint8_t *ref, const uint8_t *cur, int w, int h, int d[2]);

#endif

#include <stdlib.h>
#include <math.h>
#include "pixel-math.h"

float pm_equalize(const uint32_t *values, int count, int levels, uint8_t *lut) {
    uint32_t *hist = calloc(levels, sizeof(uint32_t));
    for (int i = 0; i < count; i++)
        hist[values[i] < (uint32_t) levels ? values[i] : levels - 1]++;

    int median = 0;
    for (uint64_t sum = hist[0]; 2 * sum < (uint64_t) count; sum += hist[++median]) {}

    if (lut) {
        /* cdf - cdf(darkest level present), spread over 0..255 */
        uint64_t cdf = 0, darkest = 0;
        for (int i = 0; i < levels; i++) {
            cdf += hist[i];
            if (darkest == 0) darkest = cdf;
            uint64_t range = count > (int64_t) darkest ? count - darkest : 1;
            lut[i] = (uint8_t) ((255 * (cdf - darkest) + range / 2) / range);
        }
    }
    free(hist);
    return levels > 1 ? (float) median / (levels - 1) : 0.0f;
}

/* Shift d (|d| <= max) with the smallest mean difference between a[i] and b[i + d]; 0 on a tie. */
static int profile_shift(const float *a, const float *b, int n, int max) {
    int best = 0;
    float bestCost = INFINITY;
    for (int k = 0; k <= 2 * max; k++) {
        int d = k % 2 ? (k + 1) / 2 : -k / 2;
        float cost = 0;
        for (int i = d < 0 ? -d : 0; i < n && i + d < n; i++)
            cost += fabsf(a[i] - b[i + d]);
        cost /= n - abs(d);
        if (cost < bestCost) { bestCost = cost; best = d; }
    }
    return best;
}

static void profiles(const uint8_t *lum, int w, int h, float *cols, float *rows) {
    for (int x = 0; x < w; x++) cols[x] = 0;
    for (int y = 0; y < h; y++) {
        rows[y] = 0;
        for (int x = 0; x < w; x++) {
            cols[x] += lum[y * w + x] / (float) h;
            rows[y] += lum[y * w + x] / (float) w;
        }
    }
}

void pm_shift(const uint8_t *ref, const uint8_t *cur, int w, int h, int d[2]) {
    float *p = malloc(sizeof(float) * 2 * (w + h));
    profiles(ref, w, h, p, p + w);
    profiles(cur, w, h, p + w + h, p + 2 * w + h);
    d[0] = profile_shift(p, p + w + h, w, w / 8);
    d[1] = profile_shift(p + w, p + 2 * w + h, h, h / 8);
    free(p);
}

/* Runs native-lib's pixel math on made frames; FrameProcessorTest checks what it prints. */
#include <stdio.h>
#include <string.h>
#include "pixel-math.h"

#define W 64
#define H 48

static void rect(uint8_t *f, int x0, int y0) {
    for (int y = y0; y < y0 + 10; y++) memset(f + y * W + x0, 200, 12);
}

int main(void) {
    uint32_t flat[W * H], twoLevels[W * H];
    uint8_t lut[256], ref[W * H] = {0}, moved[W * H] = {0};
    for (int i = 0; i < W * H; i++) { flat[i] = 128; twoLevels[i] = i < W * H / 2 ? 50 : 200; }
    printf("%.3f", pm_equalize(flat, W * H, 256, NULL));
    pm_equalize(twoLevels, W * H, 256, lut);
    printf(" | %d %d %d %d %d", lut[0], lut[50], lut[199], lut[200], lut[255]);
    rect(ref, 20, 20);
    rect(moved, 23, 18);
    int d[2];
    pm_shift(ref, moved, W, H, d);
    printf(" | %d %d\n", d[0], d[1]);
    return 0;
}

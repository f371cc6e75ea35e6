// Stand-in for the MSP ad SDK's ad size (see com.almevia.prebidadapter.MSP).
package com.almevia.msp.api;

public class AdSize {
    final int width;
    final int height;

    public AdSize(int width, int height, boolean fluid, boolean adaptive) {
        this.width = width;
        this.height = height;
    }
}

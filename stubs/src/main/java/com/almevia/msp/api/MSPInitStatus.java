// Stand-in for the MSP ad SDK's init status (see com.almevia.prebidadapter.MSP).
package com.almevia.msp.api;

public enum MSPInitStatus {SUCCESS, FAILURE}

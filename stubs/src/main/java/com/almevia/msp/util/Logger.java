// Stand-in for the MSP ad SDK's log (see com.almevia.prebidadapter.MSP).
package com.almevia.msp.util;

public class Logger {
    public static final Logger INSTANCE = new Logger();

    public void setLogLevel(int level) {
    }
}

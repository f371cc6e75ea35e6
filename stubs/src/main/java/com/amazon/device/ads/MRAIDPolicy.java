// Stand-in for Amazon Publisher Services (see AdRegistration).
package com.amazon.device.ads;

public enum MRAIDPolicy {CUSTOM, DFP}

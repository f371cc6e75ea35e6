// Stand-in for Amazon Publisher Services' mediation names (see com.amazon.device.ads.AdRegistration).
package com.amazon.aps.ads.model;

public enum ApsAdNetwork {MAX}

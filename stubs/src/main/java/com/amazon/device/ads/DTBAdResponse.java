// Stand-in for Amazon Publisher Services' bid (see AdRegistration); the stand-in gives none.
package com.amazon.device.ads;

public class DTBAdResponse {
}

/*
 * Holds how pushes from the remote service are shown: the display handler, the small icon id and
 * the icon background colour string. Unlike PushConfig, the constructor copies the builder's
 * values, so later builder changes do not affect a built config.
 */
package com.minovex.push.remote;

import android.app.Application;

/** How messages from the push service show: the handler, the small icon and its colour. */
public class RemotePushConfig {
    private final RemotePushDisplay display;
    /**
     * This is 0 unless setSmallIcon was called.
     */
    private final int smallIcon;
    private final String iconBgColor;

    private RemotePushConfig(Builder builder) {
        // With no display set, a default RemotePushDisplay over the builder's application is
        // created, so getDisplay never returns null.
        display = builder.display != null ? builder.display : new RemotePushDisplay(builder.application);
        smallIcon = builder.smallIcon;
        iconBgColor = builder.iconBgColor;
    }

    public RemotePushDisplay getDisplay() {
        return display;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public String getIconBgColor() {
        return iconBgColor;
    }

    public static Builder newBuilder(Application application) {
        return new Builder(application);
    }

    public static class Builder {
        private final Application application;
        private RemotePushDisplay display;
        private int smallIcon;
        private String iconBgColor;

        private Builder(Application application) {
            this.application = application;
        }

        public Builder setDisplay(RemotePushDisplay display) {
            this.display = display;
            return this;
        }

        public Builder setSmallIcon(int smallIcon) {
            this.smallIcon = smallIcon;
            return this;
        }

        public Builder setIconBgColor(String iconBgColor) {
            this.iconBgColor = iconBgColor;
            return this;
        }

        public RemotePushConfig build() {
            return new RemotePushConfig(this);
        }
    }
}

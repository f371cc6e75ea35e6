/*
 * Collects the push SDK's settings through a fluent Builder and exposes them through read-only
 * getters. PushConfig keeps the Builder object itself rather than copying its fields, so each
 * getter reads the builder's current value. The context is fixed when newBuilder is called. Every
 * other setting stays null or false until its setter runs.
 */
package com.minovex.push.notification;

import android.content.Context;
import android.os.Bundle;

import com.minovex.push.remote.RemotePushConfig;

import pushpermission.PermissionDialogConfig;

/** The push SDK's settings: product and keys, the displays, the permission guide, the events. */
public class PushConfig {
    /**
     * This builder is shared, not copied, so a setter called on it after build() changes what this
     * config's getters return.
     */
    private final Builder b;

    private PushConfig(Builder builder) {
        b = builder;
    }

    /**
     * getEventListener returns null unless setEventListener was called, so callers must handle a
     * missing listener.
     */
    public interface EventListener {
        void onEvent(String name, Bundle params);
    }

    public Context getContext() {
        return b.context;
    }

    public boolean isDebug() {
        return b.debug;
    }

    public String getProductId() {
        return b.productId;
    }

    public String getApiKey() {
        return b.apiKey;
    }

    public String getSecret() {
        return b.secret;
    }

    public EventListener getEventListener() {
        return b.eventListener;
    }

    public PushDisplay getLocalDisplay() {
        return b.localDisplay;
    }

    public RemotePushConfig getRemoteConfig() {
        return b.remoteConfig;
    }

    public PermissionDialogConfig getPermissionUi() {
        return b.permissionUi;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        /**
         * This is the only final field. The others start as null or false.
         */
        private final Context context;
        private boolean debug;
        private String productId;
        private String apiKey;
        private String secret;
        private EventListener eventListener;
        private PushDisplay localDisplay;
        private RemotePushConfig remoteConfig;
        private PermissionDialogConfig permissionUi;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public Builder setApiKey(String apiKey) {
            this.apiKey = apiKey;
            return this;
        }

        public Builder setSecret(String secret) {
            this.secret = secret;
            return this;
        }

        public Builder setEventListener(EventListener eventListener) {
            this.eventListener = eventListener;
            return this;
        }

        public Builder setLocalDisplay(PushDisplay localDisplay) {
            this.localDisplay = localDisplay;
            return this;
        }

        /**
         * The remote builder is built here, when the setter is called, so later changes to that
         * builder never reach this config. A null argument throws NullPointerException.
         */
        public Builder setRemoteConfig(RemotePushConfig.Builder remoteConfig) {
            this.remoteConfig = remoteConfig.build();
            return this;
        }

        public Builder setPermissionUi(PermissionDialogConfig permissionUi) {
            this.permissionUi = permissionUi;
            return this;
        }

        /**
         * Each call wraps the same builder, so two configs built from one builder share and
         * reflect the same settings.
         */
        public PushConfig build() {
            return new PushConfig(this);
        }
    }
}

/*
 * Holds one channel's id and the ordered query parameters its handshake carries. The nested
 * Builder collects parameters into an insertion-ordered map. build copies that map before the
 * config wraps it read-only, so builder calls made after build never change a built config.
 */
package com.bytedance.common.wschannel;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A channel's settings: its id and the query parameters its handshake carries.
 */
public final class WsConfig {
    public final int channelId;
    final Map<String, String> params;

    private WsConfig(int channelId, Map<String, String> params) {
        this.channelId = channelId;
        // The read-only wrapper stops callers from editing params; the map it wraps is the fresh
        // copy made in build, which nothing else holds.
        this.params = Collections.unmodifiableMap(params);
    }

    public static final class Builder {
        private final int channelId;
        private final Map<String, String> params = new LinkedHashMap<>();

        private Builder(int channelId) {
            this.channelId = channelId;
        }

        public static Builder create(int channelId) {
            return new Builder(channelId);
        }

        public Builder setDeviceId(String deviceId) {
            return addParam("device_id", deviceId);
        }

        public Builder setAppId(int appId) {
            return addParam("app_id", String.valueOf(appId));
        }

        public Builder setProductId(int productId) {
            return addParam("product_id", String.valueOf(productId));
        }

        public Builder setInstallId(String installId) {
            return addParam("install_id", installId);
        }

        public Builder setSdkVersion(String sdkVersion) {
            return addParam("sdk_version", sdkVersion);
        }

        public Builder setAppVersion(int appVersion) {
            return addParam("app_version", String.valueOf(appVersion));
        }

        public Builder addParam(String key, String value) {
            // A repeated key overwrites the earlier value but keeps its first position, e.g.
            // device_id set twice is sent once, with the later value.
            params.put(key, value);
            return this;
        }

        public Builder setExtras(Map<String, String> extras) {
            if (extras != null) {
                // Extras are added after the earlier parameters and overwrite any with the same
                // key; a null map adds nothing.
                params.putAll(extras);
            }
            return this;
        }

        public WsConfig build() {
            return new WsConfig(channelId, new LinkedHashMap<>(params));
        }
    }
}

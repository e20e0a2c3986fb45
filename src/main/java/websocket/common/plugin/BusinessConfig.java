/*
 * Carries a business id, its SyncScene and a list of SyncItem, assembled through Builder, whose
 * build step rejects negative ids.
 */
package websocket.common.plugin;

import java.util.ArrayList;
import java.util.List;

public class BusinessConfig {

    public static class Builder {

        private final long bizId;
        private SyncScene scene;
        private final List<SyncItem> items;

        public Builder(long bizId) {
            items = new ArrayList<SyncItem>();
            this.bizId = bizId;
        }

        public Builder setScene(SyncScene scene) {
            this.scene = scene;
            return this;
        }

        public Builder addItem(SyncItem item) {
            items.add(item);
            return this;
        }

        /**
         * A bizId of 0 is accepted; only values below zero throw. A missing scene is not checked
         * and stays null.
         */
        public BusinessConfig build() {
            if (bizId < 0) {
                throw new IllegalArgumentException("bizId < 0");
            }
            return new BusinessConfig(this);
        }
    }

    public final long bizId;
    final SyncScene scene;
    final List<SyncItem> items;

    public BusinessConfig(Builder builder) {
        this.bizId = builder.bizId;
        this.scene = builder.scene;
        // The builder's list object itself is kept, so items added to the builder after build also
        // appear here.
        this.items = builder.items;
    }
}

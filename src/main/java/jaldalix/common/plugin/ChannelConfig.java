/*
 * Holds the settings for one channel connection, built only through the nested Builder. The three
 * constructor arguments fix aid, channelId and upStreamServiceId, the setters fill in the rest,
 * and build() checks the required values before copying them into the final fields. All fields are
 * public and final, so a built ChannelConfig cannot be changed, and later builder calls only
 * affect configs built afterwards. build() must come last, after setHost, setCommonParamProvider
 * and setWsService, or it throws.
 */
package jaldalix.common.plugin;

import android.text.TextUtils;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class ChannelConfig {
   public final String aid;
   public final CommonParamProvider commonParamProvider;
   public final WsService wsService;
   public final ChannelStrategy strategy;
   public final int channelId;
   public final int upStreamServiceId;
   public final String host;
   public final String extra;
   public final boolean autoRetry;
   public final boolean autoReconnect;
   public final ChannelListener listener;
   public final boolean debug;

   /**
    * Copies each builder field once. The provider is stored inside a new
    * CommonParamProviderWrapper rather than as given, so commonParamProvider is never the caller's
    * own object. Because the constructor is private, build() is the only way in, and its checks
    * always run first.
    */
   private ChannelConfig(Builder builder) {
      this.aid = builder.aid;
      this.commonParamProvider = new CommonParamProviderWrapper(builder.commonParamProvider);
      this.wsService = builder.wsService;
      this.strategy = builder.strategy;
      this.channelId = builder.channelId;
      this.upStreamServiceId = builder.upStreamServiceId;
      this.host = builder.host;
      this.extra = builder.extra;
      this.autoRetry = builder.autoRetry;
      this.listener = builder.listener;
      this.autoReconnect = builder.autoReconnect;
      this.debug = builder.debug;
   }

   public static final class Builder {

      private final String aid;
      private final int channelId;
      private final int upStreamServiceId;
      private String host;
      private String extra;
      private boolean autoRetry;
      private CommonParamProvider commonParamProvider;
      private WsService wsService;
      private ChannelStrategy strategy;
      public ChannelListener listener;
      private boolean autoReconnect;
      private boolean debug;
      /**
       * For the patched setters and build(), a non-null result from PatchProxy.proxy is returned
       * in place of running the body below.
       */
      public static ChangeQuickRedirect changeQuickRedirect;

      /**
       * Ignores its first argument and delegates to the three-argument constructor.
       */
      @Deprecated
      public Builder(String unused, String aid, int channelId, int upStreamServiceId) {
         this(aid, channelId, upStreamServiceId);
      }

      public Builder(String aid, int channelId, int upStreamServiceId) {
         this.aid = aid;
         this.channelId = channelId;
         this.upStreamServiceId = upStreamServiceId;
      }

      /**
       * Stores the provider as returned by ZeusTransformUtils.wrapperContextForParams. Whether a
       * provider is present is checked only by build().
       */
      public Builder setCommonParamProvider(CommonParamProvider provider) {
         PatchProxyResult result = PatchProxy.proxy(new Object[]{provider}, this, changeQuickRedirect, false, "b8a95be384859e3f5a2e08f746c02876");
         if (result != null) {
            return (Builder) result.result;
         } else {
            this.commonParamProvider = (CommonParamProvider)ZeusTransformUtils.wrapperContextForParams(provider,CommonParamProvider.class,"jaldalix.plugin.common.androidx");
            return this;
         }
      }

      public Builder setWsService(WsService service) {
         PatchProxyResult result = PatchProxy.proxy(new Object[]{service}, this, changeQuickRedirect, false, "84e6ef48de35f71c90a4747960794d15");
         if (result != null) {
            return (Builder) result.result;
         } else {
            this.wsService = (WsService)ZeusTransformUtils.wrapperContextForParams(service,WsService.class,"jaldalix.plugin.common.androidx");
            return this;
         }
      }

      public Builder setStrategy(ChannelStrategy channelStrategy) {
         PatchProxyResult result = PatchProxy.proxy(new Object[]{channelStrategy}, this, changeQuickRedirect, false, "ed4be9db13baffe384944527a720c048");
         if (result != null) {
            return (Builder) result.result;
         } else {
            this.strategy = (ChannelStrategy)ZeusTransformUtils.wrapperContextForParams(channelStrategy,ChannelStrategy.class,"jaldalix.plugin.common.androidx");
            return this;
         }
      }

      /**
       * Host is not checked here; build() rejects both null and the empty string through
       * TextUtils.isEmpty.
       */
      public Builder setHost(String host) {
         this.host = host;
         return this;
      }

      public Builder setExtra(String extra) {
         this.extra = extra;
         return this;
      }

      public Builder setAutoRetry(boolean autoRetry) {
         this.autoRetry = autoRetry;
         return this;
      }

      public Builder setListener(ChannelListener channelListener) {
         PatchProxyResult result = PatchProxy.proxy(new Object[]{channelListener}, this, changeQuickRedirect, false, "451ef688dc3f1b434766b1923be1f562");
         if (result != null) {
            return (Builder) result.result;
         } else {
            this.listener = (ChannelListener)ZeusTransformUtils.wrapperContextForParams(channelListener,ChannelListener.class,"jaldalix.plugin.common.androidx");
            return this;
         }
      }

      public Builder setDebug(boolean debug) {
         this.debug = debug;
         return this;
      }

      public Builder setAutoReconnect(boolean autoReconnect) {
         this.autoReconnect = autoReconnect;
         return this;
      }

      /**
       * Checks run in a fixed order, and the first failure throws IllegalArgumentException: host,
       * aid, upStreamServiceId, commonParamProvider, wsService. For example, a builder made with
       * upStreamServiceId -1 and no host fails on host first, and once host is set it fails on
       * upStreamServiceId. Zero passes, since only negatives are rejected. channelId, extra,
       * listener and the two flags are never checked and default to null or false.
       */
      public ChannelConfig build() {
         PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "762f7430e40e8bde2268158456a492b1");
         if (result != null) {
            return (ChannelConfig) result.result;
         } else if (TextUtils.isEmpty(this.host)) {
            throw new IllegalArgumentException("please set host before build");
         } else if (TextUtils.isEmpty(this.aid)) {
            throw new IllegalArgumentException("please set aid before build");
         } else if (this.upStreamServiceId < 0) {
            throw new IllegalArgumentException("please set upStreamServiceId before build");
         } else if (this.commonParamProvider == null) {
            throw new IllegalArgumentException("please set commonParamProvider before build");
         } else if (this.wsService == null) {
            throw new IllegalArgumentException("please set wsService before build");
         } else {
            // A missing strategy is not an error. DefaultChannelStrategy is stored on the builder
            // itself, so a builder reused for a second build keeps that same instance.
            if (this.strategy == null) {
               this.strategy = new DefaultChannelStrategy();
            }

            return new ChannelConfig(this);
         }
      }
   }
}

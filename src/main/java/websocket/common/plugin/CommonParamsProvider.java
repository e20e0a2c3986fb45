package websocket.common.plugin;

import jaldalix.common.plugin.CommonParamProvider;

/**
 * The app's common request parameters, as handed to the sync SDK.
 */
public interface CommonParamsProvider extends CommonParamProvider, SceneSource {
}

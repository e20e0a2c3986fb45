/*
 * Plugin that supplies a map of common string parameters.
 */
package jaldalix.common.plugin;

import java.util.Map;

public interface CommonParamProvider extends Plugin {
   Map<String, String> getCommonParams();
}

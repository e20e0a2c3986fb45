/*
 * Reports whether the device runs MIUI with a UI version of 12 or above, reading the version
 * property through one shared SystemPropertyReader.
 */
package websocket.common.plugin;

import com.ss.android.common.util.ToolUtils;

public class MiuiVersionChecker {
  private static final SystemPropertyReader sReader =
      new SystemPropertyReader();

  public static final String MIUI_VERSION_PROPERTY = "ro.miui.ui.version.name";

  public static boolean isMiuiV12OrAbove() {
    if (!ToolUtils.isMiui()) {
      return false;
    }

    final String miuiUIVersion = getSystemProperty("ro.miui.ui.version.name");
    try {
      // The first character is dropped before parsing, so "V12" gives 12 and true and "V11" gives
      // false; a null, empty or non-numeric value throws and ends as false.
      int uiVersion = Integer.parseInt(miuiUIVersion.substring(1));
      return uiVersion >= 12;
    } catch (Exception ignored) {
    }
    return false;
  }

  private static String getSystemProperty(String key) {
    return sReader.get(key);
  }
}

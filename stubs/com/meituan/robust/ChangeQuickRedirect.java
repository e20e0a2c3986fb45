/*
 * Stand-in for the Robust hot-fix library's patch hook type. No patch is ever installed, so the
 * fields typed with it stay null.
 */
package com.meituan.robust;

public interface ChangeQuickRedirect {
}

/*
 * Stand-in for the Robust hot-fix library's patch result.
 */
package com.meituan.robust;

public class PatchProxyResult {
    public Object result;
}

/*
 * Stand-in for the Robust hot-fix library's dispatcher. No patch is installed: proxy returns null,
 * so every method runs its own body.
 */
package com.meituan.robust;

public class PatchProxy {
    public static PatchProxyResult proxy(Object[] args, Object self, ChangeQuickRedirect redirect, boolean isStatic, String methodHash) {
        return null;
    }
}

/*
 * Stand-in for the analytics SDK's level of common params (AppLog). Only the level callers name.
 */
package com.bytedance.applog;

public enum Level {
    L0
}

/*
 * Stand-in for TTNet's base class of Cronet dependency adapters.
 */
package com.bytedance.ttnet.cronet;

import com.bytedance.frameworks.baselib.network.http.cronet.ICronetDepend;

public abstract class AbsCronetDependAdapter implements ICronetDepend {
}

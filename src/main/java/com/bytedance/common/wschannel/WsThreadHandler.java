/*
 * Holds one static WeakHandler that runs posted Runnables on a looper thread. initHandler installs
 * a handler on the caller's HandlerThread, but only while none is set. Otherwise the lazily
 * created singleton takes its handler from PushThreadHandlerManager, or starts its own thread
 * named WsHT if that call throws. Because the handler field is static, post and postDelayed use
 * whichever handler was set first.
 */
package com.bytedance.common.wschannel;

import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.ss.android.message.PushThreadHandlerManager;
import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * WS线程回调帮助类
 */
public class WsThreadHandler implements WeakHandler.IHandler {
	private static WsThreadHandler instance;
	public static ChangeQuickRedirect changeQuickRedirect;

	private static WeakHandler mHandler;

	//给WsChannel的使用方用其HandlerThread初始化WsThreadHandler
	public static void initHandler(final HandlerThread handlerThread) {
		if (PatchProxy.proxy(new Object[]{handlerThread}, null, changeQuickRedirect, true,
				"55696990de9c507e3a91434e70092229") != null) {
			return;
		}
		synchronized (WsThreadHandler.class) {
			if (mHandler == null) {
				// This IHandler does nothing with messages; only the posted Runnables do work.
				mHandler = new WeakHandler(handlerThread.getLooper(), new WeakHandler.IHandler() {
					@Override
					public void handleMsg(Message msg) {

					}
				});
			}
		}
	}

	public static WsThreadHandler getInstance() {
		PatchProxyResult result = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true,
				"c1367748072071d1b57263404902fa52");
		if (result != null) {
			return (WsThreadHandler) result.result;
		}
		// Created lazily under the class lock, and the second check inside the lock stops two
		// callers from both constructing it.
		if (instance == null) {
			synchronized (WsThreadHandler.class) {
				if (instance == null) {
					instance = new WsThreadHandler();
				}
			}
		}
		return instance;
	}

	private WsThreadHandler() {
		// Skipped when initHandler has already installed a handler, so the caller's thread takes
		// precedence.
		if (mHandler == null) {
			try {
				mHandler = PushThreadHandlerManager.inst().getHandler();
			} catch (Throwable throwable) {
				HandlerThread handlerThread = new HandlerThread("WsHT");
				handlerThread.start();
				mHandler = new WeakHandler(handlerThread.getLooper(), this);
			}
		}
	}

	public WeakHandler getHandler() {
		return mHandler;
	}

	@Override
	public void handleMsg(Message msg) {
	}

	public void post(final Runnable runnable) {
		if (PatchProxy.proxy(new Object[]{runnable}, this, changeQuickRedirect, false,
				"0c904f0cc046ea8f5e587fab9548569c") != null) {
			return;
		}
		postDelayed((Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class,
				"jaldalix.plugin.common.androidx"), 0L);
	}

	public void postDelayed(final Runnable runnable, final long delay) {
		if (PatchProxy.proxy(new Object[]{runnable, new Long(delay)}, this, changeQuickRedirect, false,
				"08026d33c11d3322e125d210d7b0671b") != null) {
			return;
		}
		Runnable wrappedRunnable = (Runnable) ZeusTransformUtils.wrapperContextForParams(runnable, Runnable.class,
				"jaldalix.plugin.common.androidx");
		// A delay of zero or less posts the Runnable to run as soon as possible, and post always
		// takes this path by passing 0.
		if (delay <= 0) {
			mHandler.post(wrappedRunnable);
		} else {
			mHandler.postDelayed(wrappedRunnable, delay);
		}
	}


}

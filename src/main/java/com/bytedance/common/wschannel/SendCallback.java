/*
 * Told whether a packet passed to WsChannel.send was sent successfully.
 */
package com.bytedance.common.wschannel;

import com.bytedance.common.wschannel.model.WsPacket;

public interface SendCallback {

    void onResult(WsPacket packet, boolean success);
}

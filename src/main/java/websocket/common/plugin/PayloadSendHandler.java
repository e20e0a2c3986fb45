/*
 * Claims report requests whose header type is ACK and hands them to the uploader, which deletes
 * the acknowledged rows. A null header or any other type returns false.
 */
package websocket.common.plugin;

/**
 * Takes the server's ACK of uploaded payloads.
 */
public class PayloadSendHandler implements PackageHandler {
    private final PayloadUploader uploader;

    public PayloadSendHandler(PayloadUploader uploader) {
        this.uploader = uploader;
    }

    @Override
    public boolean handle(ReportRequest data) {
        if (data.header == null || data.header.type != MessageType.ACK) {
            return false;
        }
        uploader.onAck(data);
        return true;
    }
}

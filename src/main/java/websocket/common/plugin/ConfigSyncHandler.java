package websocket.common.plugin;

import java.util.ArrayList;
import java.util.List;

import okio.Buffer;
import okio.ByteString;

/**
 * Takes the server's Config of a sync id: the businesses it serves (extras[Business], ids joined
 * by commas), their bucket and consume type (header), and the server cursor (first time entry).
 * A non-zero extras[ResponseCode] (4-byte little-endian int) drops the local data of the sync id
 * first. The client answers with an ACK of its own cursor, from which the server sends on.
 */
public class ConfigSyncHandler implements PackageHandler {
    private final EventSender sender;

    public ConfigSyncHandler(EventSender sender) {
        this.sender = sender;
    }

    @Override
    public boolean handle(ReportRequest data) {
        MessageHeader header = data.header;
        if (header == null || header.type != MessageType.Config || header.syncId == null) {
            return false;
        }
        SyncRepository repository = PluginRegistry.get(SyncRepository.class);
        try {
            ByteString code = header.extras.get(EventParamKey.ResponseCode.getValue());
            if (code != null && code.size() == 4 && new Buffer().write(code).readIntLe() != 0) {
                repository.clearDownloadSyncId(header.syncId);
            }
            CommandRecord record = repository.queryCursorByKey(String.valueOf(header.syncId));
            if (record == null) {
                record = new CommandRecord();
                record.syncId = header.syncId;
            }
            record.business = header.business;
            record.did = header.did;
            record.userId = header.version;
            if (!data.timeEntries.isEmpty() && data.timeEntries.get(0).time != null) {
                record.serverCursor = data.timeEntries.get(0).time;
            }
            repository.saveBusinessInfo(record, businesses(header));
            sender.sendAck(record);
        } catch (Exception e) {
            Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when save config of " + header.syncId);
        }
        return true;
    }

    private static SyncInfo[] businesses(MessageHeader header) {
        List<SyncInfo> infos = new ArrayList<>();
        ByteString ids = header.extras.get(EventParamKey.Business.getValue());
        for (String id : ids == null ? new String[0] : ids.utf8().split(",")) {
            if (!id.trim().isEmpty()) {
                SyncInfo info = new SyncInfo();
                info.businessId = Long.parseLong(id.trim());
                info.bucket = header.business;
                info.consumeType = header.sourceType == null ? MessageHeader.DEFAULT_SOURCE : header.sourceType;
                infos.add(info);
            }
        }
        return infos.toArray(new SyncInfo[0]);
    }
}

package websocket.common.plugin;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

import okio.ByteString;

/**
 * Handles Data-kind packets. It pairs each cursor with its payload and sorts the pairs by cursor.
 * It checks that they continue from the locally stored cursor, then stores the contiguous part and
 * acks it.
 */
public class SyncLogHandler implements PackageHandler {

    private final Context mContext;
    private final SyncLogStore syncLogStore;
    private final MessagePoster dispatcher;

    public SyncLogHandler(Context context, SyncLogStore syncLogStore, MessagePoster dispatcher) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(
                context, Context.class, "jaldalix.plugin.common.androidx");
        this.syncLogStore = (SyncLogStore) ZeusTransformUtils.wrapperContextForParams(
                syncLogStore, SyncLogStore.class, "jaldalix.plugin.common.androidx");
        this.dispatcher = (MessagePoster) ZeusTransformUtils.wrapperContextForParams(
                dispatcher, MessagePoster.class, "jaldalix.plugin.common.androidx");
        mContext = ZeusTransformUtils.wrapperContext(context, "jaldalix.plugin.common.androidx");
    }

    @Override
    public boolean handle(DataPacket data) {
        if (data == null) {
            Logger.error("data is null");
            return false;
        }

        if (data.header == null) {
            Logger.error("data header is null");
            return false;
        }

        if (data.header.packageType == null) {
            Logger.error("package type in data header is null");
            return false;
        }

        // Non-Data kinds return false so the dispatcher offers the packet to the next handler.
        // From here on every path returns true, so a Data packet is consumed even when it is
        // dropped.
        if (data.header.kind != MessageKind.Data) {
            return false;
        }

        if (data.header.syncId == null) {
            Logger.error("sync_id is null");
            return true;
        }

        if (data.payloads == null || data.payloads.isEmpty()) {
            return true;
        }

        // Cursors and payloads are parallel lists matched by index, so their sizes must agree
        // before pairs can be formed.
        if (data.cursors.size() != data.payloads.size()) {
            Logger.error("cursor size is not equals to payload size");
            return true;
        }

        // Pairing before sorting keeps each payload with its own cursor. For example, cursors [7,
        // 5, 6] with payloads [c, a, b] sort to (5,a), (6,b), (7,c).
        List<Pair<CursorInfo, PayloadData>> sortedPairs = new LinkedList<>();
        for (int i = 0; i < data.payloads.size(); i++) {
            sortedPairs.add(new Pair<>(data.cursors.get(i), data.payloads.get(i)));
        }
        Collections.sort(sortedPairs, new Comparator<Pair<CursorInfo, PayloadData>>() {
            @Override
            public int compare(Pair<CursorInfo, PayloadData> o1, Pair<CursorInfo, PayloadData> o2) {
                return Long.compare(
                        (long) ((CursorInfo) ZeusTransformUtils.preCheckCast(o1.first, CursorInfo.class, "jaldalix.plugin.common.androidx")).cursor,
                        (long) ((CursorInfo) ZeusTransformUtils.preCheckCast(o2.first, CursorInfo.class, "jaldalix.plugin.common.androidx")).cursor
                );
            }
        });

        SyncLogDao syncLogDao = (SyncLogDao) ZeusTransformUtils.preCheckCast(
                PluginRegistry.get(SyncLogDao.class), SyncLogDao.class, "jaldalix.plugin.common.androidx");
        CommandRecord record;
        // If the query fails, the failure is reported and the packet is consumed without storing
        // or acking anything.
        try {
            record = syncLogDao.queryRecord(String.valueOf(data.header.syncId));
        } catch (Exception e) {
            e.printStackTrace();
            Monitor.getDefault().ensureNotReachHere(e, "execute sql failed when queryLocalCursor when receive syncLog");
            return true;
        }
        // With no record for this syncId the local cursor is 0, so the first accepted cursor is 1.
        long localCursor = 0;
        if (record != null) {
            localCursor = record.latestCursor;
        }
        // Only Normal and Merged packets are stored. Other types are logged and still count as
        // handled.
        switch (data.header.packageType) {
            case Normal:
            case Merged: {
                processSyncLogs(data, sortedPairs, localCursor);
            }
            break;
            default:
                Logger.error("not support packageType {" + data.header.packageType + "}");
                break;
        }
        return true;
    }

    /**
     * Expects the pairs sorted ascending by cursor and non-empty, which handle guarantees. Stores
     * only the part that starts exactly at localLatestCursor + 1.
     */
    private void processSyncLogs(DataPacket data,
                                 List<Pair<CursorInfo, PayloadData>> sortedSyncLogs,
                                 long localLatestCursor) {
        sortedSyncLogs = (List<Pair<CursorInfo, PayloadData>>) ZeusTransformUtils.wrapperContextForParams(
                sortedSyncLogs, List.class, "jaldalix.plugin.common.androidx");
        if (sortedSyncLogs != null && sortedSyncLogs.get(0) != null
                && ((Pair<?, ?>) ZeusTransformUtils.preCheckCast(sortedSyncLogs.get(0), Pair.class, "jaldalix.plugin.common.androidx")).first != null
                && ((CursorInfo) ZeusTransformUtils.preCheckCast(((Pair<?, ?>) ZeusTransformUtils.preCheckCast(sortedSyncLogs.get(0), Pair.class, "jaldalix.plugin.common.androidx")).first, CursorInfo.class, "jaldalix.plugin.common.androidx")).cursor != null) {
            long logStartCursor = ((CursorInfo) ZeusTransformUtils.preCheckCast(
                    ((Pair<?, ?>) ZeusTransformUtils.preCheckCast(sortedSyncLogs.get(0), Pair.class, "jaldalix.plugin.common.androidx")).first,
                    CursorInfo.class, "jaldalix.plugin.common.androidx")).cursor;
            // For example, with local 10 the expected cursor is 11. Received [13, 14] leaves 11
            // and 12 missing, so error code 2 is reported and nothing is stored. Received [9, 10,
            // 11, 12] starts storing at 11, because 9 and 10 are already local.
            long expectCursor = localLatestCursor + 1;
            // the received logs leave a gap after the local cursor
            if (logStartCursor > expectCursor) {
                reportSyncError(data.header.syncId, data.header.channel,
                        2, ((CursorInfo) ZeusTransformUtils.preCheckCast(
                        ((Pair<?, ?>) ZeusTransformUtils.preCheckCast(
                                sortedSyncLogs.get(0), Pair.class, "jaldalix.plugin.common.androidx")).first,
                        CursorInfo.class, "jaldalix.plugin.common.androidx")).cursor, localLatestCursor,
                        "expected cursor {" + expectCursor + "}, but receive cursor {" + ((CursorInfo) ZeusTransformUtils.preCheckCast(data.cursors.get(0), CursorInfo.class, "jaldalix.plugin.common.androidx")).cursor + "} when save to synclog table");
                return;
            }

            // Looks for the exact expected cursor. Pairs with a null cursor or payload are
            // skipped.
            int expectStartPos = -1;
            for (int i = 0; i < sortedSyncLogs.size(); i++) {
                Pair<?, ?> dataWithCursor = (Pair<?, ?>) ZeusTransformUtils.preCheckCast(sortedSyncLogs.get(i), Pair.class, "jaldalix.plugin.common.androidx");
                if (dataWithCursor != null && dataWithCursor.first != null && dataWithCursor.second != null) {
                    if (((CursorInfo) ZeusTransformUtils.preCheckCast((dataWithCursor.first), CursorInfo.class, "jaldalix.plugin.common.androidx")).cursor != null && ((CursorInfo) ZeusTransformUtils.preCheckCast((dataWithCursor.first), CursorInfo.class, "jaldalix.plugin.common.androidx")).cursor == expectCursor) {
                        expectStartPos = i;
                        break;
                    }
                }
            }
            // Only the tail from the expected cursor on is stored. The patch request is posted
            // afterwards and runs later on the dispatcher's handler thread.
            if (expectStartPos >= 0) {
                List<Pair<CursorInfo, PayloadData>> expectedPart =
                        sortedSyncLogs.subList(expectStartPos, sortedSyncLogs.size());
                insertSyncLogs(data.header, expectedPart);
                requestPatch(data.header.syncId);
            } else {
                Pair<?, ?> maxSyncLog = (Pair<?, ?>) ZeusTransformUtils.preCheckCast(
                        sortedSyncLogs.get(sortedSyncLogs.size() - 1), Pair.class, "jaldalix.plugin.common.androidx");
                long maxCursor = -1;
                if (maxSyncLog != null) {
                    CursorInfo cursorInfo = (CursorInfo) ZeusTransformUtils.preCheckCast(
                            maxSyncLog.first, CursorInfo.class, "jaldalix.plugin.common.androidx");
                    if (cursorInfo != null && cursorInfo.cursor != null) {
                        maxCursor = cursorInfo.cursor;
                    }
                }
                String errMsg = "expected cursor is {" + expectCursor + "} but got max cursor is {" + maxCursor + "}";
                Logger.error(errMsg);
                Monitor.getDefault().record(data.header.syncId, 1,
                        maxCursor, localLatestCursor, errMsg);

                CommandRecord commandRecord = new CommandRecord();
                commandRecord.syncId = data.header.syncId;
                commandRecord.channel = data.header.channel;
                commandRecord.bizKey = data.header.bizKey;
                commandRecord.extraInfo = data.header.extraInfo;
                // The ack repeats the unchanged local cursor. maxCursor stays -1 if the last pair
                // has no cursor.
                commandRecord.latestCursor = localLatestCursor;
                persistRecord(commandRecord);
            }
        } else {
            reportSyncError(data.header.syncId, data.header.channel,
                    3, -1, localLatestCursor,
                    "expected data is null when deal with synclog");
        }
    }

    /**
     * Records the error to Monitor, logs it, and notifies FailureNotifier with the flag set to
     * true.
     */
    private void reportSyncError(long syncId, ChannelInfo channel, int errorCode, long logStartCursor, long localCursor, String errMsg) {
        Monitor.getDefault().record(syncId, errorCode, logStartCursor, localCursor, errMsg);
        Logger.error("syncId = " + syncId + ": " + errMsg);

        FailureNotifier failureNotifier = (FailureNotifier) ZeusTransformUtils.preCheckCast(
                PluginRegistry.get(FailureNotifier.class), FailureNotifier.class, "jaldalix.plugin.common.androidx");
        failureNotifier.notifyFailure(syncId, channel, errMsg, true);
    }

    /**
     * Only hands the record to syncLogStore.sendAck.
     */
    private void persistRecord(CommandRecord record) {
        syncLogStore.sendAck(record);
    }

    private void requestPatch(long syncId) {
        dispatcher.requestPatch(syncId);
    }

    /**
     * Requires a non-empty list, a header with syncId > 0, and a non-empty bizKey. Otherwise the
     * whole batch is dropped without an ack.
     */
    private void insertSyncLogs(SyncHeader header, List<Pair<CursorInfo, PayloadData>> sortedSyncLogs) {
        sortedSyncLogs = (List<Pair<CursorInfo, PayloadData>>) ZeusTransformUtils.wrapperContextForParams(
                sortedSyncLogs, List.class, "jaldalix.plugin.common.androidx");
        if (sortedSyncLogs == null || sortedSyncLogs.isEmpty()
                || header == null || header.syncId <= 0 || TextUtils.isEmpty(header.bizKey)) {
            Logger.error("data is wrong,throw it");
            return;
        }

        ConfigSettings configSettings = ConfigManager.getInstance(mContext).getConfig();
        FileStore fileStore = (FileStore) ZeusTransformUtils.preCheckCast(
                PluginRegistry.get(FileStore.class), FileStore.class, "jaldalix.plugin.common.androidx");
        List<SyncLogItem> items = new ArrayList<>(sortedSyncLogs.size());
        // Ends up as the cursor of the last item. Because the list is ascending, that is the
        // highest stored cursor.
        long latestCursor = ((CursorInfo) ZeusTransformUtils.preCheckCast(((Pair<?, ?>) ZeusTransformUtils.preCheckCast(sortedSyncLogs.get(0), Pair.class, "jaldalix.plugin.common.androidx")).first, CursorInfo.class, "jaldalix.plugin.common.androidx")).cursor;
        for (Object objCursorData : sortedSyncLogs) {
            Pair<?, ?> cursorData = (Pair<?, ?>) ZeusTransformUtils.preCheckCast(objCursorData, Pair.class, "jaldalix.plugin.common.androidx");
            SyncLogItem item = new SyncLogItem();
            item.syncId = header.syncId;
            item.bizKey = String.valueOf(header.bizKey);
            item.bizVersion = String.valueOf(header.extraInfo);
            item.channel = header.channel;

            item.md5 = ((PayloadData) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadData.class, "jaldalix.plugin.common.androidx")).md5;
            item.originalSize = ((PayloadData) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadData.class, "jaldalix.plugin.common.androidx")).originalSize;
            item.type = ((PayloadData) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadData.class, "jaldalix.plugin.common.androidx")).type;
            item.cursor = ((CursorInfo) ZeusTransformUtils.preCheckCast((cursorData.first), CursorInfo.class, "jaldalix.plugin.common.androidx")).cursor;
            // A null sourceType falls back to SyncHeader.DEFAULT_SOURCE.
            item.sourceType = header.sourceType == null ? SyncHeader.DEFAULT_SOURCE : header.sourceType;
            item.checksum = ((PayloadData) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadData.class, "jaldalix.plugin.common.androidx")).checksum;
            // A null payload is stored inline as an empty byte array.
            if (((PayloadData) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadData.class, "jaldalix.plugin.common.androidx")).payload == null) {
                item.data = ByteString.EMPTY.toByteArray();
                item.storageType = StorageType.ORIGIN;
            } else if (((PayloadData) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadData.class, "jaldalix.plugin.common.androidx")).payload.size() > configSettings.getInlineLimit()) {
                // large payloads are written to a file and only the path is stored
                try {
                    // If saving to a file fails, the whole batch is abandoned: items built so far
                    // are discarded, nothing is inserted, and no ack is sent.
                    String filePath = fileStore.saveData("synclog", header.syncId,
                            item.cursor, ((PayloadData) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadData.class, "jaldalix.plugin.common.androidx")).payload.toByteArray());
                    if (filePath == null) {
                        Logger.error("save data to file failed");
                        return;
                    }
                    // The data field holds the UTF-8 path, and FILE_PATH marks it as a path rather
                    // than content.
                    item.data = filePath.getBytes("UTF-8");
                    item.storageType = StorageType.FILE_PATH;
                } catch (Exception e) {
                    Logger.error("UnsupportedEncodingException when save syncLog data");
                    return;
                }
            } else {
                item.data = ((PayloadData) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadData.class, "jaldalix.plugin.common.androidx")).payload.toByteArray();
                item.storageType = StorageType.ORIGIN;
            }
            items.add(item);
            latestCursor = ((CursorInfo) ZeusTransformUtils.preCheckCast((cursorData.first), CursorInfo.class, "jaldalix.plugin.common.androidx")).cursor;
        }
        if (items.isEmpty()) {
            Logger.error("sync logs is empty,throw it");
            return;
        }
        // The record carries the highest stored cursor and is passed to insertBatch together with
        // the items.
        CommandRecord record = new CommandRecord();
        record.syncId = header.syncId;
        record.channel = header.channel;
        record.bizKey = header.bizKey;
        record.extraInfo = header.extraInfo;
        record.latestCursor = latestCursor;
        SyncLogItem[] syncLogs = new SyncLogItem[items.size()];
        items.toArray(syncLogs);
        try {
            SyncLogDao syncLogDao = (SyncLogDao) ZeusTransformUtils.preCheckCast(
                    PluginRegistry.get(SyncLogDao.class), SyncLogDao.class, "jaldalix.plugin.common.androidx");
            syncLogDao.insertBatch(syncLogs, record);
            // The ack is sent only after insertBatch returns. If it throws, no ack is sent.
            persistRecord(record);
        } catch (Exception e) {
            Monitor.getDefault().ensureNotReachHere(e, "execute sql failed when insertSyncLogAndAck");
            e.printStackTrace();
        }
    }
}

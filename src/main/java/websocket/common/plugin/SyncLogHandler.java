/*
 * Accepts data packages from the handler chain and stores their sync logs only when they continue
 * the locally saved cursor without a gap. handle pairs the time and payload entries by index,
 * sorts the pairs by time and reads the saved cursor for the syncId. processSyncLogs then looks
 * for the first pair whose time is that cursor plus one. From that pair on, insertSyncLogs builds
 * SyncLogItems, saves them with the new cursor and sends an ack, and a patch is then requested
 * through the dispatcher. A gap or a missing expected cursor is instead reported to Monitor.
 */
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

import jaldalix.common.plugin.SettingsManager;
import jaldalix.common.plugin.SyncTarget;
import okio.ByteString;

public class SyncLogHandler implements PackageHandler {

    private final Context mContext;
    /**
     * Used only through sendAck, for the CommandRecord acks sent by persistRecord.
     */
    private final EventSender syncLogStore;
    /**
     * When built by MessageDispatcher this is the dispatcher itself, so requestPatch queues
     * MSG_REQUEST_PATCH on its Handler.
     */
    private final MessagePoster dispatcher;

    public SyncLogHandler(Context context, EventSender syncLogStore, MessagePoster dispatcher) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(
                context, Context.class, "jaldalix.plugin.common.androidx");
        this.syncLogStore = (EventSender) ZeusTransformUtils.wrapperContextForParams(
                syncLogStore, EventSender.class, "jaldalix.plugin.common.androidx");
        this.dispatcher = (MessagePoster) ZeusTransformUtils.wrapperContextForParams(
                dispatcher, MessagePoster.class, "jaldalix.plugin.common.androidx");
        // Kept for reading the SettingsManager config, which decides whether a payload is stored
        // inline or in a file.
        mContext = ZeusTransformUtils.wrapperContext(context, "jaldalix.plugin.common.androidx");
    }

    /**
     * Null data, header or packageType, or a non-Data type, returns false so the next handler in
     * the chain can try the package.
     */
    @Override
    public boolean handle(ReportRequest data) {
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

        if (data.header.type != MessageType.Data) {
            return false;
        }

        // From this check on, the package counts as this handler's own. Every exit returns true,
        // including the error exits, and no later handler sees it.
        if (data.header.syncId == null) {
            Logger.error("sync_id is null");
            return true;
        }

        if (data.payloadEntries == null || data.payloadEntries.isEmpty()) {
            return true;
        }

        // Entries are paired by position, so both lists must line up one to one, and a size
        // mismatch drops the whole package.
        if (data.timeEntries.size() != data.payloadEntries.size()) {
            Logger.error("cursor size is not equals to payload size");
            return true;
        }

        // Sorting by time puts the pairs in cursor order, oldest first. processSyncLogs relies on
        // this, reading the start cursor from the first pair and the maximum from the last; for
        // example, times [7, 5, 6] become [5, 6, 7].
        List<Pair<TimeEntry, PayloadEntry>> sortedPairs = new LinkedList<>();
        for (int i = 0; i < data.payloadEntries.size(); i++) {
            sortedPairs.add(new Pair<>(data.timeEntries.get(i), data.payloadEntries.get(i)));
        }
        Collections.sort(sortedPairs, new Comparator<Pair<TimeEntry, PayloadEntry>>() {
            @Override
            public int compare(Pair<TimeEntry, PayloadEntry> o1, Pair<TimeEntry, PayloadEntry> o2) {
                return Long.compare(
                        (long) ((TimeEntry) ZeusTransformUtils.preCheckCast(o1.first, TimeEntry.class, "jaldalix.plugin.common.androidx")).time,
                        (long) ((TimeEntry) ZeusTransformUtils.preCheckCast(o2.first, TimeEntry.class, "jaldalix.plugin.common.androidx")).time
                );
            }
        });

        SyncRepository syncLogDao = (SyncRepository) ZeusTransformUtils.preCheckCast(
                PluginRegistry.get(SyncRepository.class), SyncRepository.class, "jaldalix.plugin.common.androidx");
        CommandRecord record;
        try {
            // A failed query drops the package but still returns true, after the failure is
            // reported through Monitor.ensureNotReachHere.
            record = syncLogDao.queryCursorByKey(String.valueOf(data.header.syncId));
        } catch (Exception e) {
            e.printStackTrace();
            Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when queryLocalCursor when receive syncLog");
            return true;
        }
        // With no saved record the local cursor stays 0, so the first cursor expected is 1.
        long localCursor = 0;
        if (record != null) {
            localCursor = record.cursor;
        }
        // Only Normal and Merged packages are stored; any other type is logged and still counts as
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
     * localLatestCursor is the last cursor already stored, so the next log must carry exactly that
     * value plus one. With a local cursor of 5 the expected cursor is 6. Logs starting at 8 leave
     * a gap and are rejected with error code 2, while logs [4, 5, 6, 7] are trimmed to [6, 7] and
     * stored.
     */
    private void processSyncLogs(ReportRequest data,
                                 List<Pair<TimeEntry, PayloadEntry>> sortedSyncLogs,
                                 long localLatestCursor) {
        sortedSyncLogs = (List<Pair<TimeEntry, PayloadEntry>>) ZeusTransformUtils.wrapperContextForParams(
                sortedSyncLogs, List.class, "jaldalix.plugin.common.androidx");
        if (sortedSyncLogs != null && sortedSyncLogs.get(0) != null
                && ((Pair<?, ?>) ZeusTransformUtils.preCheckCast(sortedSyncLogs.get(0), Pair.class, "jaldalix.plugin.common.androidx")).first != null
                && ((TimeEntry) ZeusTransformUtils.preCheckCast(((Pair<?, ?>) ZeusTransformUtils.preCheckCast(sortedSyncLogs.get(0), Pair.class, "jaldalix.plugin.common.androidx")).first, TimeEntry.class, "jaldalix.plugin.common.androidx")).time != null) {
            long logStartCursor = ((TimeEntry) ZeusTransformUtils.preCheckCast(
                    ((Pair<?, ?>) ZeusTransformUtils.preCheckCast(sortedSyncLogs.get(0), Pair.class, "jaldalix.plugin.common.androidx")).first,
                    TimeEntry.class, "jaldalix.plugin.common.androidx")).time;
            long expectCursor = localLatestCursor + 1;
            // the received logs leave a gap after the local cursor
            if (logStartCursor > expectCursor) {
                reportSyncError(data.header.syncId, data.header.business,
                        2, ((TimeEntry) ZeusTransformUtils.preCheckCast(
                        ((Pair<?, ?>) ZeusTransformUtils.preCheckCast(
                                sortedSyncLogs.get(0), Pair.class, "jaldalix.plugin.common.androidx")).first,
                        TimeEntry.class, "jaldalix.plugin.common.androidx")).time, localLatestCursor,
                        "expected cursor {" + expectCursor + "}, but receive cursor {" + logStartCursor + "} when save to synclog table");
                return;
            }

            // Logs at or below the local cursor are already stored, so the search passes over them
            // and starts the stored slice at the pair whose time equals the expected cursor.
            int expectStartPos = -1;
            for (int i = 0; i < sortedSyncLogs.size(); i++) {
                Pair<?, ?> dataWithCursor = (Pair<?, ?>) ZeusTransformUtils.preCheckCast(sortedSyncLogs.get(i), Pair.class, "jaldalix.plugin.common.androidx");
                if (dataWithCursor != null && dataWithCursor.first != null && dataWithCursor.second != null) {
                    if (((TimeEntry) ZeusTransformUtils.preCheckCast((dataWithCursor.first), TimeEntry.class, "jaldalix.plugin.common.androidx")).time != null && ((TimeEntry) ZeusTransformUtils.preCheckCast((dataWithCursor.first), TimeEntry.class, "jaldalix.plugin.common.androidx")).time == expectCursor) {
                        expectStartPos = i;
                        break;
                    }
                }
            }
            if (expectStartPos >= 0) {
                List<Pair<TimeEntry, PayloadEntry>> expectedPart =
                        sortedSyncLogs.subList(expectStartPos, sortedSyncLogs.size());
                insertSyncLogs(data.header, expectedPart);
                // The patch request is queued after insertSyncLogs returns, whether or not that
                // call stored anything.
                requestPatch(data.header.syncId);
            } else {
                // No pair carries the expected cursor, for example [3, 4, 5] or [5, 7] with 6
                // expected. Nothing is stored. The largest cursor, or -1 when it can't be read,
                // goes to Monitor with code 1, and an ack is sent that repeats the unchanged local
                // cursor.
                Pair<?, ?> maxSyncLog = (Pair<?, ?>) ZeusTransformUtils.preCheckCast(
                        sortedSyncLogs.get(sortedSyncLogs.size() - 1), Pair.class, "jaldalix.plugin.common.androidx");
                long maxCursor = -1;
                if (maxSyncLog != null) {
                    TimeEntry cursorInfo = (TimeEntry) ZeusTransformUtils.preCheckCast(
                            maxSyncLog.first, TimeEntry.class, "jaldalix.plugin.common.androidx");
                    if (cursorInfo != null && cursorInfo.time != null) {
                        maxCursor = cursorInfo.time;
                    }
                }
                String errMsg = "expected cursor is {" + expectCursor + "} but got max cursor is {" + maxCursor + "}";
                Logger.error(errMsg);
                Monitor.getInstance().record(data.header.syncId, 1,
                        maxCursor, localLatestCursor, errMsg);

                CommandRecord commandRecord = new CommandRecord();
                commandRecord.syncId = data.header.syncId;
                commandRecord.business = data.header.business;
                commandRecord.did = data.header.did;
                commandRecord.userId = data.header.version;
                commandRecord.cursor = localLatestCursor;
                persistRecord(commandRecord);
            }
        } else {
            // Reached when the first pair or its time is null; -1 is passed as the start cursor
            // because none could be read.
            reportSyncError(data.header.syncId, data.header.business,
                    3, -1, localLatestCursor,
                    "expected data is null when deal with synclog");
        }
    }

    /**
     * Records the error with Monitor, logs it and passes it to the FailureNotifier from
     * PluginRegistry; this method itself stores and acks nothing.
     */
    private void reportSyncError(long syncId, SyncTarget channel, int errorCode, long logStartCursor, long localCursor, String errMsg) {
        Monitor.getInstance().record(syncId, errorCode, logStartCursor, localCursor, errMsg);
        Logger.error("syncId = " + syncId + ": " + errMsg);

        FailureNotifier failureNotifier = (FailureNotifier) ZeusTransformUtils.preCheckCast(
                PluginRegistry.get(FailureNotifier.class), FailureNotifier.class, "jaldalix.plugin.common.androidx");
        failureNotifier.notifyFailure(syncId, channel, errMsg, true);
    }

    /**
     * Both the success path and the missing-cursor path send their ack through here.
     */
    private void persistRecord(CommandRecord record) {
        syncLogStore.sendAck(record);
    }

    private void requestPatch(long syncId) {
        dispatcher.requestPatch(syncId);
    }

    /**
     * Builds one SyncLogItem per pair, then saves all items together with a CommandRecord holding
     * the last cursor, and acks only once that save returns. A failure while building or saving
     * leaves the batch unsaved and sends no ack.
     */
    private void insertSyncLogs(MessageHeader header, List<Pair<TimeEntry, PayloadEntry>> sortedSyncLogs) {
        sortedSyncLogs = (List<Pair<TimeEntry, PayloadEntry>>) ZeusTransformUtils.wrapperContextForParams(
                sortedSyncLogs, List.class, "jaldalix.plugin.common.androidx");
        // A null or empty list, a syncId of zero or less, or an empty did drops the batch before
        // any item is built.
        if (sortedSyncLogs == null || sortedSyncLogs.isEmpty()
                || header == null || header.syncId <= 0 || TextUtils.isEmpty(header.did)) {
            Logger.error("data is wrong,throw it");
            return;
        }

        jaldalix.common.plugin.SyncConfig configSettings = SettingsManager.getInstance(mContext).getConfig();
        FileStore fileStore = (FileStore) ZeusTransformUtils.preCheckCast(
                PluginRegistry.get(FileStore.class), FileStore.class, "jaldalix.plugin.common.androidx");
        List<SyncLogItem> items = new ArrayList<>(sortedSyncLogs.size());
        // Ends as the time of the last pair, which after sorting is the highest cursor; for [6, 7]
        // the record gets 7.
        long latestCursor = ((TimeEntry) ZeusTransformUtils.preCheckCast(((Pair<?, ?>) ZeusTransformUtils.preCheckCast(sortedSyncLogs.get(0), Pair.class, "jaldalix.plugin.common.androidx")).first, TimeEntry.class, "jaldalix.plugin.common.androidx")).time;
        for (Object objCursorData : sortedSyncLogs) {
            Pair<?, ?> cursorData = (Pair<?, ?>) ZeusTransformUtils.preCheckCast(objCursorData, Pair.class, "jaldalix.plugin.common.androidx");
            SyncLogItem item = new SyncLogItem();
            item.syncId = header.syncId;
            item.did = String.valueOf(header.did);
            item.version = String.valueOf(header.version);
            item.scope = header.business;

            item.md5 = ((PayloadEntry) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadEntry.class, "jaldalix.plugin.common.androidx")).md5;
            item.businessId = ((PayloadEntry) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadEntry.class, "jaldalix.plugin.common.androidx")).businessId;
            item.status = ((PayloadEntry) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadEntry.class, "jaldalix.plugin.common.androidx")).validity;
            item.cursor = ((TimeEntry) ZeusTransformUtils.preCheckCast((cursorData.first), TimeEntry.class, "jaldalix.plugin.common.androidx")).time;
            // A null sourceType falls back to MessageHeader.DEFAULT_SOURCE.
            item.sourceType = header.sourceType == null ? MessageHeader.DEFAULT_SOURCE : header.sourceType;
            item.timestamp = ((PayloadEntry) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadEntry.class, "jaldalix.plugin.common.androidx")).timestamp;
            // There are three storage cases. No data stores an empty array, data larger than the
            // config's inline limit goes to a file, and anything else is stored as its own bytes;
            // storageType records which form item.data holds.
            if (((PayloadEntry) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadEntry.class, "jaldalix.plugin.common.androidx")).data == null) {
                item.data = ByteString.EMPTY.toByteArray();
                item.storageType = StorageType.ORIGIN;
            } else if (((PayloadEntry) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadEntry.class, "jaldalix.plugin.common.androidx")).data.size() > configSettings.getInlineLimit()) {
                // large payloads are written to a file and only the path is stored
                try {
                    // A null path or any exception from saveData or the encoding ends the whole
                    // batch, so items built so far are discarded and the cursor is not advanced.
                    String filePath = fileStore.saveData("synclog", header.syncId,
                            item.cursor, ((PayloadEntry) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadEntry.class, "jaldalix.plugin.common.androidx")).data.toByteArray());
                    if (filePath == null) {
                        Logger.error("save data to file failed");
                        return;
                    }
                    item.data = filePath.getBytes("UTF-8");
                    item.storageType = StorageType.FILE_PATH;
                } catch (Exception e) {
                    Logger.error("UnsupportedEncodingException when save syncLog data");
                    return;
                }
            } else {
                item.data = ((PayloadEntry) ZeusTransformUtils.preCheckCast((cursorData.second), PayloadEntry.class, "jaldalix.plugin.common.androidx")).data.toByteArray();
                item.storageType = StorageType.ORIGIN;
            }
            items.add(item);
            latestCursor = ((TimeEntry) ZeusTransformUtils.preCheckCast((cursorData.first), TimeEntry.class, "jaldalix.plugin.common.androidx")).time;
        }
        if (items.isEmpty()) {
            Logger.error("sync logs is empty,throw it");
            return;
        }
        // userId takes the header's version, the same as the record built in processSyncLogs.
        CommandRecord record = new CommandRecord();
        record.syncId = header.syncId;
        record.business = header.business;
        record.did = header.did;
        record.userId = header.version;
        record.cursor = latestCursor;
        SyncLogItem[] syncLogs = new SyncLogItem[items.size()];
        items.toArray(syncLogs);
        try {
            SyncRepository syncLogDao = (SyncRepository) ZeusTransformUtils.preCheckCast(
                    PluginRegistry.get(SyncRepository.class), SyncRepository.class, "jaldalix.plugin.common.androidx");
            // Logs and cursor record go to the repository in one call. The ack is sent only after
            // it returns, and a thrown exception skips the ack and is reported to Monitor.
            syncLogDao.saveCursorLogs(syncLogs, record);
            persistRecord(record);
        } catch (Exception e) {
            Monitor.getInstance().ensureNotReachHere(e, "execute sql failed when insertSyncLogAndAck");
            e.printStackTrace();
        }
    }
}

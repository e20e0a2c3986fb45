/*
 * Builds ReportRequest messages with the MessageHeader, TimeEntry and PayloadEntry builders and
 * hands them to a PayloadSender. Device id and version come from the DeviceInfoService found
 * through PluginRegistry, though sendEvents can take them from its argument. Each method that
 * reads device info sends nothing when it is null. Events and polls are gathered, one request per
 * record, into a BatchRequest through dispatch. sendPayload packs all its messages into a single
 * request in its own BatchRequest, and acks and calibrations go one at a time through sendNow to
 * channel.sendMessage. Every header is stamped ProtocolVersion.V1.
 */
package websocket.common.plugin;

import com.bytedance.common.utility.StringEncryptUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jaldalix.common.plugin.DeviceInfoManager;
import jaldalix.common.plugin.SyncTarget;
import okio.ByteString;

import org.json.JSONObject;

public final class EventSenderImpl implements EventSender {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Queried once per event record in sendEvents for the shared parameters put into each
     * request's extras.
     */
    private final CommonParamsProvider commonParams;
    /**
     * Every request built here leaves through this channel, either as a BatchRequest through
     * sendPayload or alone through sendMessage.
     */
    private final PayloadSender channel;

    public EventSenderImpl(CommonParamsProvider paramsProvider, PayloadSender messageChannel) {
        this.commonParams = (CommonParamsProvider)ZeusTransformUtils.wrapperContextForParams(paramsProvider, CommonParamsProvider.class, "jaldalix.plugin.common.androidx");
        this.channel = (PayloadSender)ZeusTransformUtils.wrapperContextForParams(messageChannel, PayloadSender.class, "jaldalix.plugin.common.androidx");
    }

    @Override
    public void sendEvents(DeviceInfoManager.DeviceInfo deviceInfo, List<EventRecord> records, AppEventType eventType) {
        // A non-null proxy result means the call was handled there and nothing below runs; each
        // method here opens with the same check.
        if (PatchProxy.proxy(new Object[]{deviceInfo, records, eventType}, this, changeQuickRedirect, false, "bac649107fc7ffdcfae55077c87a71a3") != null) {
            return;
        }
        List wrappedRecords = (List)ZeusTransformUtils.wrapperContextForParams(records, List.class, "jaldalix.plugin.common.androidx");
        // With no device info passed in, the registered service supplies it. When it has none
        // either, nothing is sent, as in the other send methods.
        if (deviceInfo == null) {
            deviceInfo = ((DeviceInfoService)ZeusTransformUtils.preCheckCast(PluginRegistry.get(DeviceInfoService.class), DeviceInfoService.class, "jaldalix.plugin.common.androidx")).getDeviceInfo();
            if (deviceInfo == null) {
                return;
            }
        }

        ArrayList requests = new ArrayList();
        Iterator iterator = wrappedRecords.iterator();

        while(iterator.hasNext()) {
            EventRecord record = (EventRecord)ZeusTransformUtils.preCheckCast(iterator.next(), EventRecord.class, "jaldalix.plugin.common.androidx");
            MessageHeader.MessageHeaderBuilder headerBuilder = new MessageHeader.MessageHeaderBuilder();
            // A null record still yields a request, with no syncId or business in its header and a
            // time entry of 0.
            if (record != null) {
                headerBuilder.syncId(record.syncId);
                if (record.business != null) {
                    headerBuilder.business(record.business);
                }
            }

            // Read again for each record, so later records see any change in the common
            // parameters; a null map gives an empty JSON object.
            Map params = this.commonParams.getCommonParams();
            JSONObject paramsJson = null;
            if (params != null) {
                paramsJson = new JSONObject(params);
            } else {
                paramsJson = new JSONObject();
            }

            HashMap extras = new HashMap();
            // the app event code is sent as a 4-byte little-endian int
            byte[] eventBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(eventType.getValue()).array();
            // Keys are EventParamKey wire values, with AppEvent as 1 and Params as 2; an event
            // value of 258 becomes the bytes 02 01 00 00.
            extras.put(EventParamKey.AppEvent.getValue(), ByteString.of(eventBytes));
            extras.put(EventParamKey.Params.getValue(), ByteString.encodeUtf8(paramsJson.toString()));
            // Each request has one time entry holding the record's cursor; unlike polls and acks,
            // no payload entries are set.
            requests.add((new ReportRequest.ReportRequestBuilder()).header(headerBuilder.did(deviceInfo.getDid()).version(deviceInfo.getVersion()).type(MessageType.Event).protocolVersion(ProtocolVersion.V1).extras(extras).build()).timeEntries(Collections.singletonList((new TimeEntry.TimeEntryBuilder()).time(record == null ? 0L : record.cursor).build())).build());
        }

        // All records go out together as one batch; an empty record list still dispatches an empty
        // batch.
        this.dispatch(requests);
    }

    private void dispatch(List<ReportRequest> requests) {
        if (PatchProxy.proxy(new Object[]{requests}, this, changeQuickRedirect, false, "0b3d681821348f5dba4123f335aa3ea1") != null) {
            return;
        }
        List wrappedRequests = (List)ZeusTransformUtils.wrapperContextForParams(requests, List.class, "jaldalix.plugin.common.androidx");
        BatchRequest batch = new BatchRequest();
        batch.items = wrappedRequests;
        // canFallback is set and direct keeps its default, whereas sendPayload sets direct from
        // its urgent flag.
        batch.canFallback = true;
        this.channel.sendPayload(batch);
    }

    @Override
    public void sendNow(ReportRequest request) {
        if (PatchProxy.proxy(new Object[]{request}, this, changeQuickRedirect, false, "a3d2f0fed1cc45de5a054e5b8a22cab4") != null) {
            return;
        }
        // Skips batching: the single request goes straight to sendMessage with a true flag.
        this.channel.sendMessage(request, true);
    }

    @Override
    public void sendAck(CommandRecord record) {
        if (PatchProxy.proxy(new Object[]{record}, this, changeQuickRedirect, false, "1872fee2cb875b076b60f8f96f41f934") != null) {
            return;
        }
        DeviceInfoManager.DeviceInfo deviceInfo = ((DeviceInfoService)ZeusTransformUtils.preCheckCast(PluginRegistry.get(DeviceInfoService.class), DeviceInfoService.class, "jaldalix.plugin.common.androidx")).getDeviceInfo();
        // Acks need registry device info; without it the ack is dropped with no log.
        if (deviceInfo == null) {
            return;
        }

        // The ack repeats the command's syncId and business, and its cursor becomes the only time
        // entry; extras and payload entries are empty.
        MessageHeader.MessageHeaderBuilder headerBuilder = (new MessageHeader.MessageHeaderBuilder()).syncId(record.syncId).type(MessageType.ACK).did(deviceInfo.did).business(record.business).version(deviceInfo.version).protocolVersion(ProtocolVersion.V1).extras(new HashMap());
        ArrayList timeEntries = new ArrayList();
        ArrayList payloadEntries = new ArrayList();
        timeEntries.add((new TimeEntry.TimeEntryBuilder()).time(record.cursor).build());
        ReportRequest request = (new ReportRequest.ReportRequestBuilder()).header(headerBuilder.build()).timeEntries(timeEntries).payloadEntries(payloadEntries).build();
        // Going through sendNow means the ack is sent alone and never batched.
        this.sendNow(request);
    }

    @Override
    public void sendPolls(List<CommandRecord> records) {
        if (PatchProxy.proxy(new Object[]{records}, this, changeQuickRedirect, false, "de74a23eb925d6a949d228ecd3746c17") != null) {
            return;
        }
        List wrappedRecords = (List)ZeusTransformUtils.wrapperContextForParams(records, List.class, "jaldalix.plugin.common.androidx");
        // One device-info lookup serves every record in the list.
        DeviceInfoManager.DeviceInfo deviceInfo = ((DeviceInfoService)ZeusTransformUtils.preCheckCast(PluginRegistry.get(DeviceInfoService.class), DeviceInfoService.class, "jaldalix.plugin.common.androidx")).getDeviceInfo();
        if (deviceInfo == null) {
            return;
        }

        ArrayList requests = new ArrayList();
        Iterator iterator = wrappedRecords.iterator();

        while(iterator.hasNext()) {
            CommandRecord record = (CommandRecord)ZeusTransformUtils.preCheckCast(iterator.next(), CommandRecord.class, "jaldalix.plugin.common.androidx");
            // Poll headers match ack headers field for field except for the type.
            MessageHeader.MessageHeaderBuilder headerBuilder = (new MessageHeader.MessageHeaderBuilder()).syncId(record.syncId).type(MessageType.Poll).did(deviceInfo.did).business(record.business).version(deviceInfo.version).protocolVersion(ProtocolVersion.V1).extras(new HashMap());
            ArrayList timeEntries = new ArrayList();
            ArrayList payloadEntries = new ArrayList();
            timeEntries.add((new TimeEntry.TimeEntryBuilder()).time(record.cursor).build());
            requests.add((new ReportRequest.ReportRequestBuilder()).header(headerBuilder.build()).timeEntries(timeEntries).payloadEntries(payloadEntries).build());
        }

        // Polls, like events, are batched through dispatch.
        this.dispatch(requests);
    }

    @Override
    public boolean isReady() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "0502081f6780812d8d3adaeeabc8e7e8");
        if (result != null) {
            return (Boolean)result.result;
        } else {
            // Readiness is whatever the channel's isRetryable reports.
            return this.channel.isRetryable();
        }
    }

    @Override
    public void sendCalibration(long syncId, SyncTarget business, String message) {
        if (PatchProxy.proxy(new Object[]{new Long(syncId), business, message}, this, changeQuickRedirect, false, "bcdeeda3ec33bdda023059694d2937a7") != null) {
            return;
        }
        DeviceInfoManager.DeviceInfo deviceInfo = ((DeviceInfoService)ZeusTransformUtils.preCheckCast(PluginRegistry.get(DeviceInfoService.class), DeviceInfoService.class, "jaldalix.plugin.common.androidx")).getDeviceInfo();
        if (deviceInfo != null) {
            HashMap extras = new HashMap();
            // The message text is stored UTF-8 encoded under key 4, ResponseMsg.
            extras.put(EventParamKey.ResponseMsg.getValue(), ByteString.encodeUtf8(message));
            MessageHeader.MessageHeaderBuilder headerBuilder = (new MessageHeader.MessageHeaderBuilder()).syncId(syncId).type(MessageType.Calibration).did(deviceInfo.did).version(deviceInfo.version).business(business).extras(extras).protocolVersion(ProtocolVersion.V1);
            ArrayList timeEntries = new ArrayList();
            ArrayList payloadEntries = new ArrayList();
            // Calibration requests carry no time or payload entries; all their content is in the
            // header.
            ReportRequest request = (new ReportRequest.ReportRequestBuilder()).header(headerBuilder.build()).timeEntries(timeEntries).payloadEntries(payloadEntries).build();
            this.sendNow(request);
        } else {
            // Without device info the calibration is dropped and only logged.
            Logger.e("device info is null or syncId is null ,ignore send calibration event,syncId = " + syncId);
        }
    }

    @Override
    public void sendPayload(final long syncId, List<OutboundMessage> messages, boolean urgent) {
        if (PatchProxy.proxy(new Object[]{new Long(syncId), messages, new Byte((byte)(urgent ? 1 : 0))}, this, changeQuickRedirect, false, "00012d13968b7ae37d9a2e8d84f8f92e") != null) {
            return;
        }
        List wrappedMessages = (List)ZeusTransformUtils.wrapperContextForParams(messages, List.class, "jaldalix.plugin.common.androidx");
        DeviceInfoManager.DeviceInfo deviceInfo = ((DeviceInfoService)ZeusTransformUtils.preCheckCast(PluginRegistry.get(DeviceInfoService.class), DeviceInfoService.class, "jaldalix.plugin.common.androidx")).getDeviceInfo();
        if (deviceInfo == null) {
            Logger.e("device info is null or syncId is null ,ignore send payload,syncId = " + syncId);
        } else {
            // A null or empty message list is logged, and nothing is sent.
            if (wrappedMessages != null && !wrappedMessages.isEmpty()) {
                Logger.d("send payload to server, syncId = " + syncId + ", size = " + wrappedMessages.size());
                // The header takes its business from the first message only; the business of later
                // messages is not read.
                MessageHeader.MessageHeaderBuilder headerBuilder = (new MessageHeader.MessageHeaderBuilder()).syncId(syncId).type(MessageType.Data).did(deviceInfo.did).version(deviceInfo.version).business(((OutboundMessage)ZeusTransformUtils.preCheckCast(wrappedMessages.get(0), OutboundMessage.class, "jaldalix.plugin.common.androidx")).business).protocolVersion(ProtocolVersion.V1).extras(new HashMap());
                ArrayList timeEntries = new ArrayList();
                ArrayList payloadEntries = new ArrayList();
                Iterator iterator = wrappedMessages.iterator();

                while(iterator.hasNext()) {
                    OutboundMessage outbound = (OutboundMessage)ZeusTransformUtils.preCheckCast(iterator.next(), OutboundMessage.class, "jaldalix.plugin.common.androidx");
                    String text;
                    try {
                        // UTF-8 is a charset every Java platform supports, so the default-charset
                        // fallback below is not expected to run.
                        text = new String(outbound.data, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        text = new String(outbound.data);
                    }

                    // parseInt throws NumberFormatException when outbound.index does not print as
                    // a valid int, and nothing here catches it. The md5 field holds
                    // StringEncryptUtils' "MD5" result for the decoded text, while data keeps the
                    // raw bytes.
                    PayloadEntry entry = (new PayloadEntry.PayloadEntryBuilder()).index(Integer.parseInt(String.valueOf(outbound.index))).md5(StringEncryptUtils.encrypt(text, "MD5")).data(ByteString.of(outbound.data)).validity(ValidityState.Valid).build();
                    // Time and payload entries are added in step, so entry i of each list comes
                    // from the same message.
                    timeEntries.add((new TimeEntry.TimeEntryBuilder()).time(outbound.sequence).build());
                    payloadEntries.add(entry);
                }

                ReportRequest request = (new ReportRequest.ReportRequestBuilder()).header(headerBuilder.build()).timeEntries(timeEntries).payloadEntries(payloadEntries).build();
                BatchRequest batch = new BatchRequest();
                // Unlike dispatch, this batch holds a single request that carries every message.
                batch.items = Collections.singletonList(request);
                // direct follows the caller's urgent flag.
                batch.direct = urgent;
                batch.canFallback = true;
                this.channel.sendPayload(batch);
            } else {
                Logger.e("payload is null or empty when send to server,syncId = " + syncId);
            }

        }
    }
}

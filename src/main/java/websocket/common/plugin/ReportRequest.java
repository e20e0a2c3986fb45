/*
 * Holds one protobuf message of three fields and converts it to and from the wire through
 * ReportRequestAdapter. The header is tag 1 and is required, time entries are tag 2 and payload
 * entries are tag 3, both repeated. Fields the message does not know are kept as raw bytes and
 * written back out after the known fields. Builders collect values in mutable lists, and build()
 * hands them to the constructor, which freezes them.
 */
package websocket.common.plugin;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.net.ProtocolException;
import java.util.List;

import okio.ByteString;

/**
 * A V1 sync packet, both ways: a header, and cursors and payloads paired by position.
 */
public final class ReportRequest extends Message<ReportRequest, ReportRequest.ReportRequestBuilder> {
    /**
     * The constructor passes this codec to Message, so encoding the message goes through
     * ReportRequestAdapter.
     */
    public static final ProtoAdapter<ReportRequest> ADAPTER = new ReportRequestAdapter();
    private static final long serialVersionUID = 0;
    /**
     * The tag numbers here must match the numbers used in encodedSize, encode and the decode
     * switch.
     */
    @WireField(adapter = "websocket.common.plugin.MessageHeader#ADAPTER", label = WireField.Label.REQUIRED, tag = 1)
    public final MessageHeader header;
    @WireField(adapter = "websocket.common.plugin.TimeEntry#ADAPTER", label = WireField.Label.REPEATED, tag = 2)
    public final List<TimeEntry> timeEntries;
    @WireField(adapter = "websocket.common.plugin.PayloadEntry#ADAPTER", label = WireField.Label.REPEATED, tag = 3)
    public final List<PayloadEntry> payloadEntries;

    public ReportRequest(MessageHeader header, List<TimeEntry> timeEntries, List<PayloadEntry> payloadEntries,
                         ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.header = header;
        // The message keeps its own unmodifiable copy, so later changes to the caller's list do
        // not reach it.
        this.timeEntries = Internal.immutableCopyOf("timeEntries", timeEntries);
        this.payloadEntries = Internal.immutableCopyOf("payloadEntries", payloadEntries);
    }

    @Override
    public ReportRequestBuilder newBuilder() {
        // The builder gets mutable copies, so adding to its lists leaves this message unchanged.
        ReportRequestBuilder builder = new ReportRequestBuilder().header(header)
                .timeEntries(Internal.copyOf(timeEntries)).payloadEntries(Internal.copyOf(payloadEntries));
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        // Only the payload count is printed, not the payload contents.
        return "ReportRequest{header=" + header + ", timeEntries=" + timeEntries + ", payloads="
                + payloadEntries.size() + '}';
    }

    public static final class ReportRequestBuilder extends Message.Builder<ReportRequest, ReportRequestBuilder> {
        public MessageHeader header;
        public List<TimeEntry> timeEntries = Internal.newMutableList();
        /**
         * The lists start empty and mutable, so decode can append to them directly.
         */
        public List<PayloadEntry> payloadEntries = Internal.newMutableList();

        public ReportRequestBuilder header(MessageHeader header) {
            this.header = header;
            return this;
        }

        public ReportRequestBuilder timeEntries(List<TimeEntry> timeEntries) {
            // Null elements are rejected here, and the list is stored as given; the copy is made
            // only in build().
            Internal.checkElementsNotNull(timeEntries);
            this.timeEntries = timeEntries;
            return this;
        }

        public ReportRequestBuilder payloadEntries(List<PayloadEntry> payloadEntries) {
            Internal.checkElementsNotNull(payloadEntries);
            this.payloadEntries = payloadEntries;
            return this;
        }

        /**
         * The header is required; building without it throws.
         */
        @Override
        public ReportRequest build() {
            if (header == null) {
                throw Internal.missingRequiredFields(header, "header");
            }
            return new ReportRequest(header, timeEntries, payloadEntries, buildUnknownFields());
        }
    }

    private static final class ReportRequestAdapter extends ProtoAdapter<ReportRequest> {
        ReportRequestAdapter() {
            // LENGTH_DELIMITED lets the message be nested as a length-prefixed field inside
            // another message.
            super(FieldEncoding.LENGTH_DELIMITED, ReportRequest.class);
        }

        @Override
        public int encodedSize(ReportRequest value) {
            // The sum must match what encode writes. Each element of a repeated field counts its
            // own tag and length prefix, and unknown fields add their raw byte count.
            return MessageHeader.ADAPTER.encodedSizeWithTag(1, value.header)
                    + TimeEntry.ADAPTER.asRepeated().encodedSizeWithTag(2, value.timeEntries)
                    + PayloadEntry.ADAPTER.asRepeated().encodedSizeWithTag(3, value.payloadEntries)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ReportRequest value) throws IOException {
            MessageHeader.ADAPTER.encodeWithTag(writer, 1, value.header);
            TimeEntry.ADAPTER.asRepeated().encodeWithTag(writer, 2, value.timeEntries);
            PayloadEntry.ADAPTER.asRepeated().encodeWithTag(writer, 3, value.payloadEntries);
            // Unknown fields go last, after tags 1 to 3, in the bytes they were read with.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ReportRequest decode(ProtoReader reader) throws IOException {
            ReportRequestBuilder builder = new ReportRequestBuilder();
            // The token must be handed back to endMessageAndGetUnknownFields when this message
            // ends.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // If tag 1 appears twice, the later header replaces the earlier one.
                    case 1: builder.header(MessageHeader.ADAPTER.decode(reader)); break;
                    // Elements are appended in the order they arrive, so two tag-2 records give a
                    // two-element list in wire order.
                    case 2: builder.timeEntries.add(TimeEntry.ADAPTER.decode(reader)); break;
                    case 3: builder.payloadEntries.add(PayloadEntry.ADAPTER.decode(reader)); break;
                    // The unknown field is collected by the reader and returned from
                    // endMessageAndGetUnknownFields below.
                    default: reader.readUnknownField(tag);
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            // A missing header fails as a ProtocolException, an IOException, instead of the
            // exception build() would throw.
            if (builder.header == null) {
                throw new ProtocolException("report request without header");
            }
            return builder.build();
        }

        @Override
        public ReportRequest redact(ReportRequest value) {
            // Only unknown fields are dropped; the header and the entries are kept as they are.
            return value.newBuilder().clearUnknownFields().build();
        }
    }
}

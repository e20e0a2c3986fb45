/*
 * Wire message holding a repeated field of report requests under tag 1. The constructor keeps an
 * immutable copy of the list, and newBuilder hands back a mutable copy. The adapter writes each
 * request as its own tag-1 field and decodes by appending them in the order read.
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
import java.util.List;

import okio.ByteString;

/**
 * Several V1 report requests in one body: the request and the response of the HTTP path.
 */
public final class ReportBatch extends Message<ReportBatch, ReportBatch.ReportBatchBuilder> {
    public static final ProtoAdapter<ReportBatch> ADAPTER = new ReportBatchAdapter();
    private static final long serialVersionUID = 0;
    @WireField(adapter = "websocket.common.plugin.ReportRequest#ADAPTER", label = WireField.Label.REPEATED, tag = 1)
    public final List<ReportRequest> requests;

    public ReportBatch(List<ReportRequest> requests, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // Copied, so later changes to the builder's list do not reach the built message.
        this.requests = Internal.immutableCopyOf("requests", requests);
    }

    @Override
    public ReportBatchBuilder newBuilder() {
        ReportBatchBuilder builder = new ReportBatchBuilder().requests(Internal.copyOf(requests));
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        return "ReportBatch{requests=" + requests + '}';
    }

    public static final class ReportBatchBuilder extends Message.Builder<ReportBatch, ReportBatchBuilder> {
        /**
         * Starts as an empty mutable list so that decode can append to it directly.
         */
        public List<ReportRequest> requests = Internal.newMutableList();

        public ReportBatchBuilder requests(List<ReportRequest> requests) {
            // Null elements are rejected. The caller's list itself is stored, so it stays shared
            // with the builder until build copies it.
            Internal.checkElementsNotNull(requests);
            this.requests = requests;
            return this;
        }

        @Override
        public ReportBatch build() {
            return new ReportBatch(requests, buildUnknownFields());
        }
    }

    private static final class ReportBatchAdapter extends ProtoAdapter<ReportBatch> {
        ReportBatchAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, ReportBatch.class);
        }

        @Override
        public int encodedSize(ReportBatch value) {
            // Each request is a separate length-delimited tag-1 field, so the size is summed per
            // element. Two requests of 10 bytes each take 2 × (1 key + 1 length + 10) = 24 bytes.
            return ReportRequest.ADAPTER.asRepeated().encodedSizeWithTag(1, value.requests)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, ReportBatch value) throws IOException {
            ReportRequest.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.requests);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public ReportBatch decode(ProtoReader reader) throws IOException {
            ReportBatchBuilder builder = new ReportBatchBuilder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                if (tag == 1) {
                    // Each tag-1 field decodes one request and appends it, keeping wire order.
                    builder.requests.add(ReportRequest.ADAPTER.decode(reader));
                } else {
                    reader.readUnknownField(tag);
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.build();
        }

        @Override
        public ReportBatch redact(ReportBatch value) {
            // Only this batch's unknown fields are cleared; the nested requests are kept as they
            // are.
            return value.newBuilder().clearUnknownFields().build();
        }
    }
}

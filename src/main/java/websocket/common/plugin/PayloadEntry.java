/*
 * Wire protobuf message for one payload. The constructor copies the fields from the builder,
 * newBuilder copies them back, and the adapter encodes tags 1 to 6 in order, then any unknown
 * fields. Decoding fills a builder tag by tag. Unknown tags are kept and written back unchanged,
 * so an entry decoded and re-encoded keeps them.
 */
package websocket.common.plugin;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;

import java.io.IOException;

import okio.ByteString;

/**
 * One payload of a V1 report request: its index, md5 and data, whether it is valid, and the
 * business it belongs to with its publish time (both filled by the server on sync logs).
 */
public final class PayloadEntry extends Message<PayloadEntry, PayloadEntry.PayloadEntryBuilder> {
    /**
     * Message serialization calls this adapter. Annotations name adapters by the field name
     * ADAPTER, as with ValidityState#ADAPTER below, so a rename breaks that lookup.
     */
    public static final ProtoAdapter<PayloadEntry> ADAPTER = new PayloadEntryAdapter();
    private static final long serialVersionUID = 0;
    /**
     * Tag numbers are the wire field numbers the peer decodes by, so changing one breaks
     * compatibility. Every field is boxed and may be null; Wire writes nothing for a null field.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 1)
    public final Integer index;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
    public final String md5;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#BYTES", tag = 3)
    public final ByteString data;
    @WireField(adapter = "websocket.common.plugin.ValidityState#ADAPTER", tag = 4)
    public final ValidityState validity;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 5)
    public final Long businessId;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 6)
    public final Long timestamp;

    /**
     * The builder's values are taken without checks, so any field may be null here.
     */
    public PayloadEntry(PayloadEntryBuilder b, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.index = b.index;
        this.md5 = b.md5;
        this.data = b.data;
        this.validity = b.validity;
        this.businessId = b.businessId;
        this.timestamp = b.timestamp;
    }

    @Override
    public PayloadEntryBuilder newBuilder() {
        PayloadEntryBuilder builder = new PayloadEntryBuilder().index(index).md5(md5).data(data)
                .validity(validity).businessId(businessId).timestamp(timestamp);
        // Unknown fields are carried over so that a rebuilt entry re-encodes them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        // Prints the data's size rather than its bytes.
        return "PayloadEntry{index=" + index + ", md5=" + md5 + ", size=" + (data == null ? 0 : data.size())
                + ", validity=" + validity + ", business=" + businessId + ", ts=" + timestamp + '}';
    }

    /**
     * A mutable builder: its public fields may be set directly or through the chained setters, and
     * build() takes whatever they hold.
     */
    public static final class PayloadEntryBuilder extends Message.Builder<PayloadEntry, PayloadEntryBuilder> {
        public Integer index;
        public String md5;
        public ByteString data;
        public ValidityState validity;
        public Long businessId;
        public Long timestamp;

        public PayloadEntryBuilder index(Integer index) {
            this.index = index;
            return this;
        }

        public PayloadEntryBuilder md5(String md5) {
            this.md5 = md5;
            return this;
        }

        public PayloadEntryBuilder data(ByteString data) {
            this.data = data;
            return this;
        }

        public PayloadEntryBuilder validity(ValidityState validity) {
            this.validity = validity;
            return this;
        }

        public PayloadEntryBuilder businessId(Long businessId) {
            this.businessId = businessId;
            return this;
        }

        public PayloadEntryBuilder timestamp(Long timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        @Override
        public PayloadEntry build() {
            return new PayloadEntry(this, buildUnknownFields());
        }
    }

    private static final class PayloadEntryAdapter extends ProtoAdapter<PayloadEntry> {
        PayloadEntryAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, PayloadEntry.class);
        }

        @Override
        public int encodedSize(PayloadEntry value) {
            // Must agree with encode tag by tag, or a parent's length prefix for this entry would
            // be wrong. For example, index 3 costs 2 bytes: one for the tag-1 key and one for the
            // varint 3. A null field adds 0.
            return ProtoAdapter.INT32.encodedSizeWithTag(1, value.index)
                    + ProtoAdapter.STRING.encodedSizeWithTag(2, value.md5)
                    + ProtoAdapter.BYTES.encodedSizeWithTag(3, value.data)
                    + ValidityState.ADAPTER.encodedSizeWithTag(4, value.validity)
                    + ProtoAdapter.INT64.encodedSizeWithTag(5, value.businessId)
                    + ProtoAdapter.INT64.encodedSizeWithTag(6, value.timestamp)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, PayloadEntry value) throws IOException {
            ProtoAdapter.INT32.encodeWithTag(writer, 1, value.index);
            ProtoAdapter.STRING.encodeWithTag(writer, 2, value.md5);
            ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.data);
            ValidityState.ADAPTER.encodeWithTag(writer, 4, value.validity);
            ProtoAdapter.INT64.encodeWithTag(writer, 5, value.businessId);
            ProtoAdapter.INT64.encodeWithTag(writer, 6, value.timestamp);
            // Unknown fields are appended after all known tags.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public PayloadEntry decode(ProtoReader reader) throws IOException {
            PayloadEntryBuilder builder = new PayloadEntryBuilder();
            // Marks the end of this entry's bytes; nextTag returns -1 there.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: builder.index(ProtoAdapter.INT32.decode(reader)); break;
                    case 2: builder.md5(ProtoAdapter.STRING.decode(reader)); break;
                    case 3: builder.data(ProtoAdapter.BYTES.decode(reader)); break;
                    case 4: builder.validity(MessageHeader.decodeEnum(ValidityState.ADAPTER, reader, builder, tag)); break;
                    case 5: builder.businessId(ProtoAdapter.INT64.decode(reader)); break;
                    case 6: builder.timestamp(ProtoAdapter.INT64.decode(reader)); break;
                    // An unrecognized tag is read and buffered by the reader, then handed back as
                    // unknown fields below.
                    default: reader.readUnknownField(tag);
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.build();
        }

        @Override
        public PayloadEntry redact(PayloadEntry value) {
            // Only the unknown fields are dropped; md5 and data are kept as they are.
            return value.newBuilder().clearUnknownFields().build();
        }
    }
}

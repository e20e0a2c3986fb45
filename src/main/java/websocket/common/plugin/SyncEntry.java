/*
 * Defines a protobuf message, encoded with the Wire library, that holds nine optional fields under
 * tags 1 to 9 plus the raw bytes of any fields it does not know. Instances are immutable. To
 * change one, newBuilder copies every field into a mutable builder and build makes a new entry.
 * The nested adapter is the only codec: it sums sizes, writes fields in tag order followed by the
 * unknown bytes, and reads them back through a builder. Null fields are skipped when writing, so
 * any subset of the nine may be present on the wire.
 */
package websocket.common.plugin;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;

import java.io.IOException;

import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.DataType;
import jaldalix.common.plugin.SyncTarget;
import okio.ByteString;

/**
 * One entry of a V2 message: a piece of data of a sync id at a cursor (server data, a client
 * upload) or, without data, a cursor the client reports or confirms.
 */
public final class SyncEntry extends Message<SyncEntry, SyncEntry.SyncEntryBuilder> {
    /**
     * Wire looks adapters up by this public static field name, the same way the WireField
     * annotations below name SyncTarget#ADAPTER and the other enum adapters.
     */
    public static final ProtoAdapter<SyncEntry> ADAPTER = new SyncEntryAdapter();
    private static final long serialVersionUID = 0;
    /**
     * The tag numbers are the wire format shared with the peer, so renumbering a field makes old
     * and new encodings unreadable to each other.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 1)
    public final String syncId;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 2)
    public final Long business;
    @WireField(adapter = "jaldalix.common.plugin.SyncTarget#ADAPTER", tag = 3)
    public final SyncTarget bucket;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 4)
    public final Long cursor;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#BYTES", tag = 5)
    public final ByteString data;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 6)
    public final String md5;
    @WireField(adapter = "jaldalix.common.plugin.SyncMode#ADAPTER", tag = 7)
    public final SyncMode consumeType;
    @WireField(adapter = "jaldalix.common.plugin.DataType#ADAPTER", tag = 8)
    public final DataType dataType;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 9)
    public final Long publishTs;

    /**
     * unknownFields holds already-encoded fields whose tags are not 1 to 9, so they survive a
     * decode and re-encode unchanged.
     */
    public SyncEntry(String syncId, Long business, SyncTarget bucket, Long cursor, ByteString data, String md5,
                     SyncMode consumeType, DataType dataType, Long publishTs, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.syncId = syncId;
        this.business = business;
        this.bucket = bucket;
        this.cursor = cursor;
        this.data = data;
        this.md5 = md5;
        this.consumeType = consumeType;
        this.dataType = dataType;
        this.publishTs = publishTs;
    }

    /**
     * An entry naming only a sync id, its business, bucket and cursor.
     */
    public SyncEntry(String syncId, Long business, SyncTarget bucket, Long cursor) {
        // Every field from data onward is null and there are no unknown bytes, so encoding writes
        // at most tags 1 to 4, and only those of them that are non-null.
        this(syncId, business, bucket, cursor, null, null, null, null, null, ByteString.EMPTY);
    }

    @Override
    public SyncEntryBuilder newBuilder() {
        SyncEntryBuilder builder = new SyncEntryBuilder();
        builder.syncId = syncId;
        builder.business = business;
        builder.bucket = bucket;
        builder.cursor = cursor;
        builder.data = data;
        builder.md5 = md5;
        builder.consumeType = consumeType;
        builder.dataType = dataType;
        builder.publishTs = publishTs;
        // Copying the unknown bytes means a copy rebuilt from this builder still re-encodes the
        // fields this build does not know.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        // Prints the size of data instead of its bytes and leaves out md5 and publishTs; a null
        // data is reported as size 0.
        return "SyncEntry{syncId=" + syncId + ", business=" + business + ", bucket=" + bucket + ", cursor=" + cursor
                + ", size=" + (data == null ? 0 : data.size()) + ", consumeType=" + consumeType + ", dataType="
                + dataType + "}";
    }

    private static final class SyncEntryAdapter extends ProtoAdapter<SyncEntry> {
        SyncEntryAdapter() {
            // LENGTH_DELIMITED means that when an entry is nested in another message it is written
            // as a length-prefixed block, and that length comes from encodedSize.
            super(FieldEncoding.LENGTH_DELIMITED, SyncEntry.class);
        }

        @Override
        public int encodedSize(SyncEntry e) {
            // Must add up exactly the fields encode writes: each field's tag and value size, zero
            // for a null field, plus the raw unknown bytes. A field added to encode but not here
            // gives a wrong length prefix.
            return ProtoAdapter.STRING.encodedSizeWithTag(1, e.syncId) + ProtoAdapter.INT64.encodedSizeWithTag(2, e.business)
                    + SyncTarget.ADAPTER.encodedSizeWithTag(3, e.bucket) + ProtoAdapter.INT64.encodedSizeWithTag(4, e.cursor)
                    + ProtoAdapter.BYTES.encodedSizeWithTag(5, e.data) + ProtoAdapter.STRING.encodedSizeWithTag(6, e.md5)
                    + SyncMode.ADAPTER.encodedSizeWithTag(7, e.consumeType)
                    + DataType.ADAPTER.encodedSizeWithTag(8, e.dataType)
                    + ProtoAdapter.INT64.encodedSizeWithTag(9, e.publishTs) + e.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, SyncEntry e) throws IOException {
            ProtoAdapter.STRING.encodeWithTag(writer, 1, e.syncId);
            ProtoAdapter.INT64.encodeWithTag(writer, 2, e.business);
            SyncTarget.ADAPTER.encodeWithTag(writer, 3, e.bucket);
            ProtoAdapter.INT64.encodeWithTag(writer, 4, e.cursor);
            ProtoAdapter.BYTES.encodeWithTag(writer, 5, e.data);
            ProtoAdapter.STRING.encodeWithTag(writer, 6, e.md5);
            SyncMode.ADAPTER.encodeWithTag(writer, 7, e.consumeType);
            DataType.ADAPTER.encodeWithTag(writer, 8, e.dataType);
            ProtoAdapter.INT64.encodeWithTag(writer, 9, e.publishTs);
            // The unknown bytes already carry their own tags, so they are appended as they are
            // after the known fields.
            writer.writeBytes(e.unknownFields());
        }

        @Override
        public SyncEntry decode(ProtoReader reader) throws IOException {
            SyncEntryBuilder builder = new SyncEntryBuilder();
            // beginMessage and endMessage limit reading to this message's bytes when it is nested;
            // nextTag returns -1 once they are used up.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                try {
                    switch (tag) {
                        // When a tag repeats, the later value overwrites the earlier one in the
                        // builder.
                        case 1: builder.syncId = ProtoAdapter.STRING.decode(reader); break;
                        case 2: builder.business = ProtoAdapter.INT64.decode(reader); break;
                        case 3: builder.bucket = SyncTarget.ADAPTER.decode(reader); break;
                        case 4: builder.cursor = ProtoAdapter.INT64.decode(reader); break;
                        case 5: builder.data = ProtoAdapter.BYTES.decode(reader); break;
                        case 6: builder.md5 = ProtoAdapter.STRING.decode(reader); break;
                        case 7: builder.consumeType = SyncMode.ADAPTER.decode(reader); break;
                        case 8: builder.dataType = DataType.ADAPTER.decode(reader); break;
                        case 9: builder.publishTs = ProtoAdapter.INT64.decode(reader); break;
                        default:
                            // Any other tag is read raw by its wire encoding and kept, so encode
                            // can write it back.
                            FieldEncoding encoding = reader.peekFieldEncoding();
                            builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                    }
                } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                    // An enum number this build does not know is kept as an unknown field.
                    builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                }
            }
            reader.endMessage(token);
            // Fields absent from the input stay null in the built entry.
            return builder.build();
        }

        @Override
        public SyncEntry redact(SyncEntry e) {
            // Keeps every known field, including data and md5, and drops only the unknown fields.
            SyncEntryBuilder builder = e.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Fields are set directly; build combines them with the unknown fields collected so far into a
     * new immutable entry.
     */
    public static final class SyncEntryBuilder extends Message.Builder<SyncEntry, SyncEntryBuilder> {
        public String syncId;
        public Long business;
        public SyncTarget bucket;
        public Long cursor;
        public ByteString data;
        public String md5;
        public SyncMode consumeType;
        public DataType dataType;
        public Long publishTs;

        @Override
        public SyncEntry build() {
            return new SyncEntry(syncId, business, bucket, cursor, data, md5, consumeType, dataType, publishTs,
                    buildUnknownFields());
        }
    }
}

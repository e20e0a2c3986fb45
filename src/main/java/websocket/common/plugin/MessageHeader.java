/*
 * Immutable Wire protobuf message for the V1 report header, with a builder and a hand-written
 * adapter. MessageHeaderBuilder.build hands the builder and its collected unknown fields to the
 * constructor, and newBuilder copies everything back out, so a header can be edited and rebuilt.
 * The adapter writes fields 1 to 10 and the extras map under tag 255 in tag order, then the
 * unknown fields. Decoding accepts tags in any order, sends enum fields through decodeEnum so
 * unrecognised numbers survive as unknown fields, and leaves absent fields null.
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
import java.util.Map;

import jaldalix.common.plugin.MergeMode;
import jaldalix.common.plugin.SyncMode;
import jaldalix.common.plugin.SyncTarget;
import okio.ByteString;

/**
 * Header of a V1 report request: the sync id and its bucket, the device and user version, the
 * kind of request, how its payloads are packed, and extras keyed by EventParamKey.
 */
public final class MessageHeader extends Message<MessageHeader, MessageHeader.MessageHeaderBuilder> {
    /**
     * Shared adapter handed to every instance through the super call, so encoding a header goes
     * through MessageHeaderAdapter.
     */
    public static final ProtoAdapter<MessageHeader> ADAPTER = new MessageHeaderAdapter();
    /**
     * The consume type of logs whose header carries none.
     */
    public static final SyncMode DEFAULT_SOURCE = SyncMode.OneByOne;
    private static final long serialVersionUID = 0;
    /**
     * Every field is a nullable boxed value; null means absent, and Wire's encodeWithTag and
     * encodedSizeWithTag skip a null value entirely.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 1)
    public final Long syncId;
    @WireField(adapter = "jaldalix.common.plugin.SyncTarget#ADAPTER", tag = 2)
    public final SyncTarget business;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 3)
    public final String did;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 4)
    public final String version;
    @WireField(adapter = "websocket.common.plugin.MessageType#ADAPTER", tag = 5)
    public final MessageType type;
    @WireField(adapter = "websocket.common.plugin.ProtocolVersion#ADAPTER", tag = 6)
    public final ProtocolVersion protocolVersion;
    @WireField(adapter = "jaldalix.common.plugin.MergeMode#ADAPTER", tag = 7)
    public final MergeMode packageType;
    @WireField(adapter = "jaldalix.common.plugin.SyncMode#ADAPTER", tag = 8)
    public final SyncMode sourceType;
    @WireField(adapter = "websocket.common.plugin.EncryptionType#ADAPTER", tag = 9)
    public final EncryptionType encryptionType;
    @WireField(adapter = "websocket.common.plugin.CompressionType#ADAPTER", tag = 10)
    public final CompressionType compressType;
    /**
     * Extras map from int32 keys to raw bytes, written as map entries under tag 255.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#BYTES", keyAdapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 255)
    public final Map<Integer, ByteString> extras;

    /**
     * Takes each field from the builder as it is, except extras, which is copied into an immutable
     * map so later changes to the builder's map do not reach the header.
     */
    public MessageHeader(MessageHeaderBuilder b, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.syncId = b.syncId;
        this.business = b.business;
        this.did = b.did;
        this.version = b.version;
        this.type = b.type;
        this.protocolVersion = b.protocolVersion;
        this.packageType = b.packageType;
        this.sourceType = b.sourceType;
        this.encryptionType = b.encryptionType;
        this.compressType = b.compressType;
        this.extras = Internal.immutableCopyOf("extras", b.extras);
    }

    @Override
    public MessageHeaderBuilder newBuilder() {
        // Extras go into a fresh mutable map and unknown fields are carried over, so a rebuilt
        // header keeps fields this build does not understand.
        MessageHeaderBuilder builder = new MessageHeaderBuilder().syncId(syncId).business(business).did(did)
                .version(version).type(type).protocolVersion(protocolVersion).packageType(packageType)
                .sourceType(sourceType).encryptionType(encryptionType).compressType(compressType)
                .extras(Internal.copyOf("extras", extras));
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        // Prints only the extras' keys, not their bytes, and leaves out protocolVersion,
        // encryptionType and compressType.
        return "MessageHeader{syncId=" + syncId + ", type=" + type + ", business=" + business + ", did=" + did
                + ", version=" + version + ", packageType=" + packageType + ", sourceType=" + sourceType
                + ", extras=" + extras.keySet() + '}';
    }

    /**
     * Decodes an enum field; a number this build does not know is kept as an unknown field and
     * the field stays null.
     */
    static <E> E decodeEnum(ProtoAdapter<E> adapter, ProtoReader reader, Message.Builder<?, ?> builder, int tag)
            throws IOException {
        try {
            return adapter.decode(reader);
        } catch (ProtoAdapter.EnumConstantNotFoundException e) {
            // The raw number from the exception is stored as a varint under the same tag, so it is
            // written back out when the header is re-encoded. Example: a business number
            // SyncTarget does not know leaves business null but keeps tag 2 in unknownFields.
            builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            return null;
        }
    }

    /**
     * Mutable staging area with no checks: setters accept null and return this for chaining, and
     * build takes the values as they are at that moment.
     */
    public static final class MessageHeaderBuilder extends Message.Builder<MessageHeader, MessageHeaderBuilder> {
        public Long syncId;
        public SyncTarget business;
        public String did;
        public String version;
        public MessageType type;
        public ProtocolVersion protocolVersion;
        public MergeMode packageType;
        public SyncMode sourceType;
        public EncryptionType encryptionType;
        public CompressionType compressType;
        /**
         * Starts as an empty mutable map so decode can putAll into it and callers can add entries
         * without calling extras().
         */
        public Map<Integer, ByteString> extras = Internal.newMutableMap();

        public MessageHeaderBuilder syncId(Long syncId) {
            this.syncId = syncId;
            return this;
        }

        public MessageHeaderBuilder business(SyncTarget business) {
            this.business = business;
            return this;
        }

        public MessageHeaderBuilder did(String did) {
            this.did = did;
            return this;
        }

        public MessageHeaderBuilder version(String version) {
            this.version = version;
            return this;
        }

        public MessageHeaderBuilder type(MessageType type) {
            this.type = type;
            return this;
        }

        public MessageHeaderBuilder protocolVersion(ProtocolVersion protocolVersion) {
            this.protocolVersion = protocolVersion;
            return this;
        }

        public MessageHeaderBuilder packageType(MergeMode packageType) {
            this.packageType = packageType;
            return this;
        }

        public MessageHeaderBuilder sourceType(SyncMode sourceType) {
            this.sourceType = sourceType;
            return this;
        }

        public MessageHeaderBuilder encryptionType(EncryptionType encryptionType) {
            this.encryptionType = encryptionType;
            return this;
        }

        public MessageHeaderBuilder compressType(CompressionType compressType) {
            this.compressType = compressType;
            return this;
        }

        public MessageHeaderBuilder extras(Map<Integer, ByteString> extras) {
            // Rejects a map holding null keys or values up front; the map is stored by reference,
            // so changes made to it before build still count.
            Internal.checkElementsNotNull(extras);
            this.extras = extras;
            return this;
        }

        @Override
        public MessageHeader build() {
            // Unknown fields gathered by addUnknownField and addUnknownFields are finalised here
            // and passed with the builder to the constructor.
            return new MessageHeader(this, buildUnknownFields());
        }
    }

    private static final class MessageHeaderAdapter extends ProtoAdapter<MessageHeader> {
        /**
         * Map adapter for extras; each entry is encoded as its own key/value record under tag 255.
         */
        private final ProtoAdapter<Map<Integer, ByteString>> extrasAdapter =
                ProtoAdapter.newMapAdapter(ProtoAdapter.INT32, ProtoAdapter.BYTES);

        MessageHeaderAdapter() {
            // LENGTH_DELIMITED because a header nested in another message is written as an
            // embedded message.
            super(FieldEncoding.LENGTH_DELIMITED, MessageHeader.class);
        }

        @Override
        public int encodedSize(MessageHeader value) {
            // Must sum exactly what encode writes, field by field plus the unknown-field bytes,
            // since it sizes length prefixes; a field added to encode must be added here too.
            return ProtoAdapter.INT64.encodedSizeWithTag(1, value.syncId)
                    + SyncTarget.ADAPTER.encodedSizeWithTag(2, value.business)
                    + ProtoAdapter.STRING.encodedSizeWithTag(3, value.did)
                    + ProtoAdapter.STRING.encodedSizeWithTag(4, value.version)
                    + MessageType.ADAPTER.encodedSizeWithTag(5, value.type)
                    + ProtocolVersion.ADAPTER.encodedSizeWithTag(6, value.protocolVersion)
                    + MergeMode.ADAPTER.encodedSizeWithTag(7, value.packageType)
                    + SyncMode.ADAPTER.encodedSizeWithTag(8, value.sourceType)
                    + EncryptionType.ADAPTER.encodedSizeWithTag(9, value.encryptionType)
                    + CompressionType.ADAPTER.encodedSizeWithTag(10, value.compressType)
                    + extrasAdapter.encodedSizeWithTag(255, value.extras)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, MessageHeader value) throws IOException {
            ProtoAdapter.INT64.encodeWithTag(writer, 1, value.syncId);
            SyncTarget.ADAPTER.encodeWithTag(writer, 2, value.business);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, value.did);
            ProtoAdapter.STRING.encodeWithTag(writer, 4, value.version);
            MessageType.ADAPTER.encodeWithTag(writer, 5, value.type);
            ProtocolVersion.ADAPTER.encodeWithTag(writer, 6, value.protocolVersion);
            MergeMode.ADAPTER.encodeWithTag(writer, 7, value.packageType);
            SyncMode.ADAPTER.encodeWithTag(writer, 8, value.sourceType);
            EncryptionType.ADAPTER.encodeWithTag(writer, 9, value.encryptionType);
            CompressionType.ADAPTER.encodeWithTag(writer, 10, value.compressType);
            extrasAdapter.encodeWithTag(writer, 255, value.extras);
            // Unknown fields, including enum numbers kept by decodeEnum, are appended as raw bytes
            // after all known fields.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public MessageHeader decode(ProtoReader reader) throws IOException {
            MessageHeaderBuilder b = new MessageHeaderBuilder();
            // The token from beginMessage is needed by endMessageAndGetUnknownFields to close this
            // message and collect the fields skipped by readUnknownField.
            long token = reader.beginMessage();
            // nextTag returns -1 at the end of this message's bytes; a scalar tag seen twice
            // overwrites the earlier value through its setter.
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    case 1: b.syncId(ProtoAdapter.INT64.decode(reader)); break;
                    case 2: b.business(decodeEnum(SyncTarget.ADAPTER, reader, b, tag)); break;
                    case 3: b.did(ProtoAdapter.STRING.decode(reader)); break;
                    case 4: b.version(ProtoAdapter.STRING.decode(reader)); break;
                    case 5: b.type(decodeEnum(MessageType.ADAPTER, reader, b, tag)); break;
                    case 6: b.protocolVersion(decodeEnum(ProtocolVersion.ADAPTER, reader, b, tag)); break;
                    case 7: b.packageType(decodeEnum(MergeMode.ADAPTER, reader, b, tag)); break;
                    case 8: b.sourceType(decodeEnum(SyncMode.ADAPTER, reader, b, tag)); break;
                    case 9: b.encryptionType(decodeEnum(EncryptionType.ADAPTER, reader, b, tag)); break;
                    case 10: b.compressType(decodeEnum(CompressionType.ADAPTER, reader, b, tag)); break;
                    // Each map entry arrives as its own tag-255 record, so entries are merged with
                    // putAll rather than replacing the map; a repeated key keeps the last value.
                    case 255: b.extras.putAll(extrasAdapter.decode(reader)); break;
                    // Unrecognised tags are read into the reader's unknown-field buffer and
                    // attached at endMessage.
                    default: reader.readUnknownField(tag);
                }
            }
            b.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return b.build();
        }

        @Override
        public MessageHeader redact(MessageHeader value) {
            // Drops only the unknown fields; every known field, extras included, stays as it is.
            return value.newBuilder().clearUnknownFields().build();
        }
    }
}

/*
 * Wire protobuf message for one websocket frame: eight optional fields (two uint64 ids, two int32
 * codes, repeated headers, two strings and a bytes payload), plus any unknown fields. FrameAdapter
 * and HeaderAdapter encode and decode by hand, tag by tag. Builder and Header.Builder collect the
 * decoded values and produce the immutable messages. newBuilder copies a message back into a
 * builder, which redact uses to strip unknown fields. Size, encode and decode must list the same
 * tags with the same adapters, or written bytes will not read back.
 */
package com.bytedance.common.wschannel.model;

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
 * One websocket frame on the wire (tags in websocket/common/plugin/sync.proto).
 */
public final class Frame extends Message<Frame, Frame.Builder> {

    /**
     * The constructor hands this shared adapter to Message, so encoding a Frame through its
     * Message methods goes through FrameAdapter.
     */
    public static final ProtoAdapter<Frame> ADAPTER = new FrameAdapter();
    public static final Long DEFAULT_SEQID = 0L;
    public static final Long DEFAULT_LOGID = 0L;
    public static final Integer DEFAULT_SERVICE = 0;
    public static final Integer DEFAULT_METHOD = 0;
    public static final ByteString DEFAULT_PAYLOAD = ByteString.EMPTY;
    private static final long serialVersionUID = 0;
    /**
     * The tag numbers here must match those FrameAdapter writes and reads; seqid and logid are
     * unsigned 64-bit on the wire but held in a signed Long, so values above Long.MAX_VALUE appear
     * negative.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#UINT64", tag = 1)
    public final Long seqid;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#UINT64", tag = 2)
    public final Long logid;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 3)
    public final Integer service;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 4)
    public final Integer method;
    /**
     * Repeated: each header is written as its own tag-5 field, and decode appends them one per
     * field.
     */
    @WireField(adapter = "com.bytedance.common.wschannel.model.Frame$Header#ADAPTER", label = WireField.Label.REPEATED, tag = 5)
    public final List<Header> headers;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 6)
    public final String payload_encoding;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 7)
    public final String payload_type;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#BYTES", tag = 8)
    public final ByteString payload;

    public Frame(Long seqid, Long logid, Integer service, Integer method, List<Header> headers, String payload_encoding,
                 String payload_type, ByteString payload, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.seqid = seqid;
        this.logid = logid;
        this.service = service;
        this.method = method;
        // immutableCopyOf gives the frame its own unmodifiable list, so changing the builder's
        // list afterwards does not reach the frame; a null list is rejected.
        this.headers = Internal.immutableCopyOf("headers", headers);
        this.payload_encoding = payload_encoding;
        this.payload_type = payload_type;
        this.payload = payload;
    }

    @Override
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.seqid = seqid;
        builder.logid = logid;
        builder.service = service;
        builder.method = method;
        // The builder gets a mutable copy of the headers, so adding headers to it leaves this
        // frame unchanged.
        builder.headers = Internal.copyOf(headers);
        builder.payload_encoding = payload_encoding;
        builder.payload_type = payload_type;
        builder.payload = payload;
        // Unknown fields carry over as well, so a frame decoded with unrecognised tags is
        // re-encoded with them.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        // The payload is shown only as its byte count, e.g. "payload=12 bytes".
        return "Frame{seqid=" + seqid + ", logid=" + logid + ", service=" + service + ", method=" + method
                + ", headers=" + headers + ", payload_encoding=" + payload_encoding + ", payload_type=" + payload_type
                + ", payload=" + (payload == null ? null : payload.size() + " bytes") + '}';
    }

    public static final class Builder extends Message.Builder<Frame, Builder> {
        public Long seqid;
        public Long logid;
        public Integer service;
        public Integer method;
        /**
         * Starts as an empty mutable list so decode can append headers one at a time without a
         * setter.
         */
        public List<Header> headers = Internal.newMutableList();
        public String payload_encoding;
        public String payload_type;
        public ByteString payload;

        public Builder setSeqId(Long seqid) {
            this.seqid = seqid;
            return this;
        }

        public Builder setLogId(Long logid) {
            this.logid = logid;
            return this;
        }

        public Builder setService(Integer service) {
            this.service = service;
            return this;
        }

        public Builder setMethod(Integer method) {
            this.method = method;
            return this;
        }

        public Builder setHeaders(List<Header> headers) {
            // A null element is rejected here rather than failing later during encoding.
            Internal.checkElementsNotNull(headers);
            // The caller's list is stored as given, so changes to it still show up until build
            // copies it.
            this.headers = headers;
            return this;
        }

        public Builder setPayloadEncoding(String payloadEncoding) {
            this.payload_encoding = payloadEncoding;
            return this;
        }

        public Builder setPayloadType(String payloadType) {
            this.payload_type = payloadType;
            return this;
        }

        public Builder setPayload(ByteString payload) {
            this.payload = payload;
            return this;
        }

        @Override
        public Frame build() {
            // buildUnknownFields hands over the unknown fields gathered during decode or copied in
            // by newBuilder.
            return new Frame(seqid, logid, service, method, headers, payload_encoding, payload_type, payload,
                    buildUnknownFields());
        }
    }

    /**
     * One key/value header of a frame.
     */
    public static final class Header extends Message<Header, Header.Builder> {
        public static final ProtoAdapter<Header> ADAPTER = new HeaderAdapter();
        private static final long serialVersionUID = 0;
        @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 1)
        public final String key;
        @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
        public final String value;

        public Header(String key, String value, ByteString unknownFields) {
            super(ADAPTER, unknownFields);
            this.key = key;
            this.value = value;
        }

        @Override
        public Builder newBuilder() {
            // Key, value and unknown fields are all copied, so build on this builder returns an
            // equal header.
            Builder builder = new Builder().setKey(key).setValue(value);
            builder.addUnknownFields(unknownFields());
            return builder;
        }

        @Override
        public String toString() {
            return "Header{key=" + key + ", value=" + value + '}';
        }

        public static final class Builder extends Message.Builder<Header, Builder> {
            public String key;
            public String value;

            public Builder setKey(String key) {
                this.key = key;
                return this;
            }

            public Builder setValue(String value) {
                this.value = value;
                return this;
            }

            @Override
            public Header build() {
                return new Header(key, value, buildUnknownFields());
            }
        }

        private static final class HeaderAdapter extends ProtoAdapter<Header> {
            HeaderAdapter() {
                super(FieldEncoding.LENGTH_DELIMITED, Header.class);
            }

            @Override
            public int encodedSize(Header header) {
                // The size is the two tagged strings plus the raw unknown-field bytes, which is
                // exactly what encode writes; a null key or value adds nothing and is not written.
                return ProtoAdapter.STRING.encodedSizeWithTag(1, header.key)
                        + ProtoAdapter.STRING.encodedSizeWithTag(2, header.value) + header.unknownFields().size();
            }

            @Override
            public void encode(ProtoWriter writer, Header header) throws IOException {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, header.key);
                ProtoAdapter.STRING.encodeWithTag(writer, 2, header.value);
                // Unknown fields are written after the known ones, so fields this code does not
                // know survive a decode and re-encode.
                writer.writeBytes(header.unknownFields());
            }

            @Override
            public Header decode(ProtoReader reader) throws IOException {
                Builder builder = new Builder();
                // The token lets endMessage check that reading stopped exactly at the end of this
                // header's bytes.
                long token = reader.beginMessage();
                // nextTag returns -1 once this message's bytes are used up, which ends the loop.
                for (int tag; (tag = reader.nextTag()) != -1; ) {
                    if (tag == 1) {
                        builder.setKey(ProtoAdapter.STRING.decode(reader));
                    } else if (tag == 2) {
                        builder.setValue(ProtoAdapter.STRING.decode(reader));
                    } else {
                        // An unknown tag is read with the raw adapter for its wire type and kept,
                        // not skipped, so re-encoding writes it back.
                        FieldEncoding encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                    }
                }
                reader.endMessage(token);
                return builder.build();
            }

            @Override
            public Header redact(Header header) {
                Builder builder = header.newBuilder();
                // Only unknown fields are dropped; key and value stay as they are.
                builder.clearUnknownFields();
                return builder.build();
            }
        }
    }

    /**
     * Reads and writes frames as a length-delimited message; unknown tags are kept.
     */
    private static final class FrameAdapter extends ProtoAdapter<Frame> {
        FrameAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, Frame.class);
        }

        @Override
        public int encodedSize(Frame frame) {
            // Each tagged size is 0 for a null field, so unset fields cost nothing, e.g. a frame
            // with only seqid=1 sizes to 2 bytes: one key byte for tag 1 plus one varint byte.
            return ProtoAdapter.UINT64.encodedSizeWithTag(1, frame.seqid)
                    + ProtoAdapter.UINT64.encodedSizeWithTag(2, frame.logid)
                    + ProtoAdapter.INT32.encodedSizeWithTag(3, frame.service)
                    + ProtoAdapter.INT32.encodedSizeWithTag(4, frame.method)
                    + Header.ADAPTER.asRepeated().encodedSizeWithTag(5, frame.headers)
                    + ProtoAdapter.STRING.encodedSizeWithTag(6, frame.payload_encoding)
                    + ProtoAdapter.STRING.encodedSizeWithTag(7, frame.payload_type)
                    + ProtoAdapter.BYTES.encodedSizeWithTag(8, frame.payload) + frame.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Frame frame) throws IOException {
            ProtoAdapter.UINT64.encodeWithTag(writer, 1, frame.seqid);
            ProtoAdapter.UINT64.encodeWithTag(writer, 2, frame.logid);
            ProtoAdapter.INT32.encodeWithTag(writer, 3, frame.service);
            ProtoAdapter.INT32.encodeWithTag(writer, 4, frame.method);
            // asRepeated writes each header as a separate length-delimited tag-5 field; an empty
            // list writes nothing.
            Header.ADAPTER.asRepeated().encodeWithTag(writer, 5, frame.headers);
            ProtoAdapter.STRING.encodeWithTag(writer, 6, frame.payload_encoding);
            ProtoAdapter.STRING.encodeWithTag(writer, 7, frame.payload_type);
            ProtoAdapter.BYTES.encodeWithTag(writer, 8, frame.payload);
            // Unknown fields go last, after all eight known tags.
            writer.writeBytes(frame.unknownFields());
        }

        @Override
        public Frame decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                // The cases must cover the same tags as encode; a tag missing here would be stored
                // as an unknown field, and its builder field would stay null.
                switch (tag) {
                    case 1:
                        // If a scalar tag appears twice, the later value overwrites the earlier
                        // one.
                        builder.setSeqId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 2:
                        builder.setLogId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 3:
                        builder.setService(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 4:
                        builder.setMethod(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 5:
                        // Each tag-5 field decodes to one header, appended in order, so headers
                        // sharing a key are all kept.
                        builder.headers.add(Header.ADAPTER.decode(reader));
                        break;
                    case 6:
                        builder.setPayloadEncoding(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 7:
                        builder.setPayloadType(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 8:
                        builder.setPayload(ProtoAdapter.BYTES.decode(reader));
                        break;
                    default:
                        // Unrecognised tags are preserved through the raw adapter for their
                        // encoding, as in HeaderAdapter.
                        FieldEncoding encoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        @Override
        public Frame redact(Frame frame) {
            // Every known field, payload included, is kept; only unknown fields are dropped.
            Builder builder = frame.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }
}

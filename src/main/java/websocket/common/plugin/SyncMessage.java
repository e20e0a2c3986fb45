/*
 * Holds one V2 sync message as a Wire protobuf, with tag 1 for the header, tag 2 for the repeated
 * entries and tag 3 for the optional topic. SyncMessageAdapter writes and reads these tags and
 * keeps any unknown fields so that a re-encode passes them on. Each decoded message is built
 * through SyncMessageBuilder, whose build rejects a missing header.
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
 * A V2 sync message: its header (the kind is header.ctrl), its entries, and the topic of a
 * subscription request or receipt.
 */
public final class SyncMessage extends Message<SyncMessage, SyncMessage.SyncMessageBuilder> {
    public static final ProtoAdapter<SyncMessage> ADAPTER = new SyncMessageAdapter();
    private static final long serialVersionUID = 0;
    @WireField(adapter = "websocket.common.plugin.SyncHeader#ADAPTER", label = WireField.Label.REQUIRED, tag = 1)
    public final SyncHeader header;
    @WireField(adapter = "websocket.common.plugin.SyncEntry#ADAPTER", label = WireField.Label.REPEATED, tag = 2)
    public final List<SyncEntry> entries;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 3)
    public final String topic;

    public SyncMessage(SyncHeader header, List<SyncEntry> entries, String topic, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.header = header;
        // The entries are copied into an immutable list, so later edits to the builder's list do
        // not reach this message. A null list throws rather than giving an empty one.
        this.entries = Internal.immutableCopyOf("entries", entries);
        this.topic = topic;
    }

    @Override
    public SyncMessageBuilder newBuilder() {
        SyncMessageBuilder builder = new SyncMessageBuilder();
        builder.header = header;
        // A mutable copy, so adding to the builder's entries leaves this message unchanged. The
        // unknown fields are carried over so a rebuilt message encodes them again.
        builder.entries = Internal.copyOf(entries);
        builder.topic = topic;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        return "SyncMessage{header=" + header + ", entries=" + entries + (topic == null ? "" : ", topic=" + topic) + "}";
    }

    private static final class SyncMessageAdapter extends ProtoAdapter<SyncMessage> {
        SyncMessageAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, SyncMessage.class);
        }

        @Override
        public int encodedSize(SyncMessage m) {
            // This must add up to exactly the bytes that encode writes. A null header or topic
            // counts 0, each entry counts its own tag and length, and the unknown fields count
            // their raw size.
            return SyncHeader.ADAPTER.encodedSizeWithTag(1, m.header)
                    + SyncEntry.ADAPTER.asRepeated().encodedSizeWithTag(2, m.entries)
                    + ProtoAdapter.STRING.encodedSizeWithTag(3, m.topic) + m.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, SyncMessage m) throws IOException {
            SyncHeader.ADAPTER.encodeWithTag(writer, 1, m.header);
            // Each entry is written as its own tag 2 field in list order; an empty list writes
            // nothing.
            SyncEntry.ADAPTER.asRepeated().encodeWithTag(writer, 2, m.entries);
            ProtoAdapter.STRING.encodeWithTag(writer, 3, m.topic);
            writer.writeBytes(m.unknownFields());
        }

        @Override
        public SyncMessage decode(ProtoReader reader) throws IOException {
            SyncMessageBuilder builder = new SyncMessageBuilder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // If the header or topic tag appears again, it overwrites the earlier value,
                    // so the last one read wins.
                    case 1: builder.header = SyncHeader.ADAPTER.decode(reader); break;
                    case 2: builder.entries.add(SyncEntry.ADAPTER.decode(reader)); break;
                    case 3: builder.topic = ProtoAdapter.STRING.decode(reader); break;
                    default:
                        FieldEncoding encoding = reader.peekFieldEncoding();
                        // Fields with unknown tags are read raw, together with their wire
                        // encoding, and kept, so a message from a newer schema re-encodes without
                        // losing them.
                        builder.addUnknownField(tag, encoding, encoding.rawProtoAdapter().decode(reader));
                }
            }
            reader.endMessage(token);
            // This throws when no tag 1 was read, so bytes without a header fail to decode.
            return builder.build();
        }

        @Override
        public SyncMessage redact(SyncMessage m) {
            SyncMessageBuilder builder = m.newBuilder();
            builder.header = SyncHeader.ADAPTER.redact(m.header);
            // The header and each entry are redacted by their own adapters, the topic is kept as
            // it is, and the unknown fields are dropped.
            Internal.redactElements(builder.entries, SyncEntry.ADAPTER);
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class SyncMessageBuilder extends Message.Builder<SyncMessage, SyncMessageBuilder> {
        public SyncHeader header;
        public List<SyncEntry> entries = Internal.newMutableList();
        public String topic;

        public SyncMessageBuilder setHeader(SyncHeader header) {
            this.header = header;
            return this;
        }

        public SyncMessageBuilder setEntries(List<SyncEntry> entries) {
            // Throws if the list or any element is null. The list itself is kept by reference
            // here, and only build copies it.
            Internal.checkElementsNotNull(entries);
            this.entries = entries;
            return this;
        }

        public SyncMessageBuilder setTopic(String topic) {
            this.topic = topic;
            return this;
        }

        /**
         * The header is required; building without one throws.
         */
        @Override
        public SyncMessage build() {
            if (header == null) {
                throw Internal.missingRequiredFields(header, "header");
            }
            return new SyncMessage(header, entries, topic, buildUnknownFields());
        }
    }
}

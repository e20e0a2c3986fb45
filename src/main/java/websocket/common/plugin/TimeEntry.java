/*
 * Wraps one optional int64 cursor value as a Wire protobuf message under tag 1. TimeEntryAdapter
 * writes the value followed by any unknown fields. It reads the value back through
 * TimeEntryBuilder and keeps unknown tags so they survive a re-encode.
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
 * One cursor of a V1 report request: the sync cursor of a log, an ack, a poll or an event.
 */
public final class TimeEntry extends Message<TimeEntry, TimeEntry.TimeEntryBuilder> {
    public static final ProtoAdapter<TimeEntry> ADAPTER = new TimeEntryAdapter();
    private static final long serialVersionUID = 0;
    /**
     * Nullable: a null time writes no bytes, and a decoded message without tag 1 has a null time.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 1)
    public final Long time;

    public TimeEntry(Long time, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.time = time;
    }

    @Override
    public TimeEntryBuilder newBuilder() {
        TimeEntryBuilder builder = new TimeEntryBuilder();
        builder.time = time;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public String toString() {
        return "TimeEntry{time=" + time + '}';
    }

    public static final class TimeEntryBuilder extends Message.Builder<TimeEntry, TimeEntryBuilder> {
        public Long time;

        public TimeEntryBuilder time(Long time) {
            this.time = time;
            return this;
        }

        @Override
        public TimeEntry build() {
            // No field is required, so empty bytes decode to a TimeEntry with a null time.
            return new TimeEntry(time, buildUnknownFields());
        }
    }

    private static final class TimeEntryAdapter extends ProtoAdapter<TimeEntry> {
        TimeEntryAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, TimeEntry.class);
        }

        @Override
        public int encodedSize(TimeEntry value) {
            // For example, time 5 takes one key byte for tag 1 plus one varint byte, 2 bytes in
            // all, while 300 needs a two-byte varint, 3 bytes in all. A negative value always
            // takes ten varint bytes.
            return ProtoAdapter.INT64.encodedSizeWithTag(1, value.time) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, TimeEntry value) throws IOException {
            ProtoAdapter.INT64.encodeWithTag(writer, 1, value.time);
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public TimeEntry decode(ProtoReader reader) throws IOException {
            TimeEntryBuilder builder = new TimeEntryBuilder();
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                if (tag == 1) {
                    builder.time(ProtoAdapter.INT64.decode(reader));
                } else {
                    // readUnknownField keeps the field inside the reader, and
                    // endMessageAndGetUnknownFields hands those kept fields back once the message
                    // ends.
                    reader.readUnknownField(tag);
                }
            }
            builder.addUnknownFields(reader.endMessageAndGetUnknownFields(token));
            return builder.build();
        }

        @Override
        public TimeEntry redact(TimeEntry value) {
            // Only the unknown fields are removed; time is kept.
            return value.newBuilder().clearUnknownFields().build();
        }
    }
}

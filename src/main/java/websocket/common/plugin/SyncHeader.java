package websocket.common.plugin;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.io.IOException;
import java.util.Map;

import okio.ByteString;

/**
 * Header of a sync protocol message.
 */
public final class SyncHeader extends Message<SyncHeader, SyncHeader.SyncHeaderBuilder> {

    public static final String EMPTY_DID = "";
    public static final String EMPTY_UID = "";
    /**
     * Passed as the redirect argument to each PatchProxy.proxy call in the outer class; when a
     * call returns a non-null result, the method returns that result and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * One shared adapter instance; the full constructor hands it to the Message superclass, so
     * every header's decode, encode, size and redact calls go through it.
     */
    public static final ProtoAdapter<SyncHeader> ADAPTER = new SyncHeaderAdapter();
    public static final Version DEFAULT_VERSION = Version.Unknown;
    public static final Long DEFAULT_TS = 0L;
    public static final Ctrl DEFAULT_CTRL = Ctrl.Default;
    private static final long serialVersionUID = 0;
    /**
     * Marked REQUIRED: buildSyncHeader refuses to build without it, and equals and hashCode call
     * methods on it with no null check.
     */
    @WireField(adapter = "com.bytedance.sync.v2.protocal.Version#ADAPTER", label = WireField.Label.REQUIRED, tag = 1)
    public final Version version;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
    public final String uid;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 3)
    public final String did;
    /**
     * Boxed so an absent timestamp stays null; a null ts is left out of the wire output and the
     * string form, and adds 0 to the hash.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT64", tag = 4)
    public final Long ts;
    @WireField(adapter = "com.bytedance.sync.v2.protocal.Ctrl#ADAPTER", tag = 5)
    public final Ctrl ctrl;
    /**
     * Tag 255 holds a map from int32 keys to raw byte strings; on the wire each pair is a separate
     * entry, and decoding merges every entry into the builder's map.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#BYTES", keyAdapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 255)
    public final Map<Integer, ByteString> infos;

    /**
     * Convenience form with no unknown fields; passing ByteString.EMPTY means the header
     * re-encodes to its declared fields only.
     */
    public SyncHeader(Version version, String uid, String did, Long ts, Ctrl ctrl, Map<Integer, ByteString> infos) {
        this(version, uid, did, ts, ctrl, (Map) ZeusTransformUtils.wrapperContextForParams(infos, Map.class, "jaldalix.plugin.common.androidx"), ByteString.EMPTY);
    }

    /**
     * Full constructor used by the builder; unknownFields holds bytes of tags this class does not
     * declare, kept so re-encoding does not lose them.
     */
    public SyncHeader(Version version, String uid, String did, Long ts, Ctrl ctrl, Map<Integer, ByteString> infos, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.version = version;
        this.uid = uid;
        this.did = did;
        this.ts = ts;
        this.ctrl = ctrl;
        // The map is wrapped and then stored as an unmodifiable copy, so later changes to the
        // caller's map, including a builder's, do not reach this header; Internal.immutableCopyOf
        // rejects a null map.
        Map map = (Map) ZeusTransformUtils.wrapperContextForParams(infos, Map.class, "jaldalix.plugin.common.androidx");
        this.infos = Internal.immutableCopyOf("infos", map);
    }

    @Override
    public SyncHeaderBuilder newBuilder() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "e5480ca70e5ccccf2b6d3b26459f54d6");
        if (proxy != null) {
            return (SyncHeaderBuilder) proxy.result;
        }
        return toBuilder();
    }

    /**
     * Copies every field into a fresh builder; infos becomes a mutable copy so builder edits leave
     * this immutable header untouched, and unknown fields are carried over so a round trip through
     * the builder keeps them.
     */
    public SyncHeaderBuilder toBuilder() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "e5480ca70e5ccccf2b6d3b26459f54d6");
        if (proxy != null) {
            return (SyncHeaderBuilder) proxy.result;
        }
        SyncHeaderBuilder builder = new SyncHeaderBuilder();
        builder.version = this.version;
        builder.uid = this.uid;
        builder.did = this.did;
        builder.ts = this.ts;
        builder.ctrl = this.ctrl;
        builder.infos = Internal.copyOf("infos", this.infos);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object obj) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, "1ad1c614540e125a55157ecd4d15a8ff");
        if (proxy != null) {
            return ((Boolean) proxy.result).booleanValue();
        } else if (obj == this) {
            return true;
        } else {
            if (!ZeusTransformUtils.instanceOf(obj, SyncHeader.class)) {
                return false;
            }
            SyncHeader other = (SyncHeader) ZeusTransformUtils.preCheckCast(obj, SyncHeader.class, "jaldalix.plugin.common.androidx");
            if (unknownFields().equals(other.unknownFields()) && this.version.equals(other.version) && Internal.equals(this.uid, other.uid) && Internal.equals(this.did, other.did) && Internal.equals(this.ts, other.ts) && Internal.equals(this.ctrl, other.ctrl) && this.infos.equals(other.infos)) {
                return true;
            }
            return false;
        }
    }

    @Override
    public int hashCode() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "88c4ff89c1b4ddb039bd71a6a8952bb6");
        if (proxy != null) {
            return ((Integer) proxy.result).intValue();
        }
        // The Message base caches the hash in this field; 0 means not yet computed, so a header
        // whose real hash is 0 is recomputed on every call.
        int i = this.hashCode;
        if (i != 0) {
            return i;
        }
        // Each step multiplies the running value by 37 and adds the next field's hash, with a null
        // optional field adding 0. Example: if unknownFields hashes to 1 and version to 2, the
        // start is (1*37+2)*37 = 1443 before uid is added.
        int hashCode = (((unknownFields().hashCode() * 37) + this.version.hashCode()) * 37) + 0;
        int i2 = 0;
        int hashCode2 = (hashCode + (this.uid != null ? this.uid.hashCode() : 0)) * 37;
        int hashCode3 = (hashCode2 + (this.did != null ? this.did.hashCode() : 0)) * 37;
        int hashCode4 = (hashCode3 + (this.ts != null ? this.ts.hashCode() : 0)) * 37;
        if (this.ctrl != null) {
            i2 = this.ctrl.hashCode();
        }
        // infos is never null once constructed, so its hash is taken without a check; an empty map
        // adds the empty-map hash.
        int hashCode5 = ((hashCode4 + i2) * 37) + this.infos.hashCode();
        this.hashCode = hashCode5;
        return hashCode5;
    }

    @Override
    public String toString() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "7a7d0ab77be8b84ec718e7c38df3014a");
        if (proxy != null) {
            return (String) proxy.result;
        }
        // Every segment starts with ", " and the replace below turns the first two characters into
        // the prefix; version is always appended, so the buffer is never shorter than two
        // characters.
        StringBuilder sb = new StringBuilder();
        sb.append(", version=");
        sb.append(this.version);
        if (this.uid != null) {
            sb.append(", uid=");
            sb.append(this.uid);
        }
        if (this.did != null) {
            sb.append(", did=");
            sb.append(this.did);
        }
        if (this.ts != null) {
            sb.append(", ts=");
            sb.append(this.ts);
        }
        if (this.ctrl != null) {
            sb.append(", ctrl=");
            sb.append(this.ctrl);
        }
        if (!this.infos.isEmpty()) {
            sb.append(", infos=");
            sb.append(this.infos);
        }
        // Example: version V and uid "u" give ", version=V, uid=u", which becomes
        // "BsyncHeader{version=V, uid=u}" after the replace and the closing brace.
        StringBuilder replace = sb.replace(0, 2, "BsyncHeader{");
        replace.append('}');
        return replace.toString();
    }

    /**
     * Declared against raw ProtoAdapter, so the overridden methods take Object, cast it through
     * preCheckCast and hand off to the typed helpers below.
     */
    private static final class SyncHeaderAdapter extends ProtoAdapter {
        public static ChangeQuickRedirect changeQuickRedirect;
        /**
         * Encodes tag 255 as entries with an int32 key and a bytes value; sizeOf, writeTo and
         * decodeMessage all use this one instance, so they agree on the format.
         */
        private final ProtoAdapter<Map<Integer, ByteString>> infosAdapter = ProtoAdapter.newMapAdapter(ProtoAdapter.INT32, ProtoAdapter.BYTES);

        @Override
        public Object decode(ProtoReader protoReader) throws IOException {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{protoReader}, this, changeQuickRedirect, false, "475ae34328d48e0cf975f96b0eb6c1c6");
            if (proxy != null) {
                return proxy.result;
            }
            return decodeMessage(protoReader);
        }

        @Override
        public void encode(ProtoWriter protoWriter, Object obj) throws IOException {
            if (PatchProxy.proxy(new Object[]{protoWriter, obj}, this, changeQuickRedirect, false, "e45557497e2b2e4cc0e0f3b22d6746a2") != null) {
                return;
            }
            writeTo(protoWriter, (SyncHeader) ZeusTransformUtils.preCheckCast(obj, SyncHeader.class, "jaldalix.plugin.common.androidx"));
        }

        @Override
        public int encodedSize(Object obj) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, "684eda1cce9eb6387095ed282e075ac2");
            return proxy != null ? ((Integer) proxy.result).intValue() : sizeOf((SyncHeader) ZeusTransformUtils.preCheckCast(obj, SyncHeader.class, "jaldalix.plugin.common.androidx"));
        }

        @Override
        public Object redact(Object obj) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{obj}, this, changeQuickRedirect, false, "15eeafcdba1dc24f265296381bbcbe36");
            return proxy != null ? proxy.result : redactMessage((SyncHeader) ZeusTransformUtils.preCheckCast(obj, SyncHeader.class, "jaldalix.plugin.common.androidx"));
        }

        public SyncHeaderAdapter() {
            // LENGTH_DELIMITED means a SyncHeader nested inside another message is written as a
            // length-prefixed block of bytes.
            super(FieldEncoding.LENGTH_DELIMITED, SyncHeader.class);
        }

        public int sizeOf(SyncHeader syncHeader) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{syncHeader}, this, changeQuickRedirect, false, "57ae5565f209bb7b65057bc55c1c2e2d");
            if (proxy != null) {
                return ((Integer) proxy.result).intValue();
            }
            // Must count exactly what writeTo emits; Wire adapters report size 0 for a null value,
            // matching writeTo writing nothing for it, and the unknown-field bytes are added at
            // their raw length.
            return Version.ADAPTER.encodedSizeWithTag(1, syncHeader.version) + ProtoAdapter.STRING.encodedSizeWithTag(2, syncHeader.uid) + ProtoAdapter.STRING.encodedSizeWithTag(3, syncHeader.did) + ProtoAdapter.INT64.encodedSizeWithTag(4, syncHeader.ts) + Ctrl.ADAPTER.encodedSizeWithTag(5, syncHeader.ctrl) + this.infosAdapter.encodedSizeWithTag(255, syncHeader.infos) + syncHeader.unknownFields().size();
        }

        public void writeTo(ProtoWriter protoWriter, SyncHeader syncHeader) throws IOException {
            // Fields go out in tag order, then the preserved unknown bytes are appended unchanged;
            // a null optional field writes nothing.
            if (PatchProxy.proxy(new Object[]{protoWriter, syncHeader}, this, changeQuickRedirect, false, "78dda39b56d3bb998da38c5d79216587") == null) {
                Version.ADAPTER.encodeWithTag(protoWriter, 1, syncHeader.version);
                ProtoAdapter.STRING.encodeWithTag(protoWriter, 2, syncHeader.uid);
                ProtoAdapter.STRING.encodeWithTag(protoWriter, 3, syncHeader.did);
                ProtoAdapter.INT64.encodeWithTag(protoWriter, 4, syncHeader.ts);
                Ctrl.ADAPTER.encodeWithTag(protoWriter, 5, syncHeader.ctrl);
                this.infosAdapter.encodeWithTag(protoWriter, 255, syncHeader.infos);
                protoWriter.writeBytes(syncHeader.unknownFields());
            }
        }

        public SyncHeader decodeMessage(ProtoReader protoReader) throws IOException {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{protoReader}, this, changeQuickRedirect, false, "475ae34328d48e0cf975f96b0eb6c1c6");
            if (proxy != null) {
                return (SyncHeader) proxy.result;
            }
            SyncHeaderBuilder builder = new SyncHeaderBuilder();
            // The token from beginMessage goes back to endMessage below, which closes this
            // message's bytes and returns the reader to the enclosing limit.
            long beginMessage = protoReader.beginMessage();
            while (true) {
                // nextTag returns -1 once this message's bytes are used up, which ends the loop
                // and builds the header.
                int nextTag = protoReader.nextTag();
                if (nextTag != -1) {
                    switch (nextTag) {
                        case 1:
                            // An enum number with no matching constant is kept as an unknown
                            // varint field instead of failing the decode, so re-encoding still
                            // carries the original number.
                            try {
                                builder.setVersion((Version) ZeusTransformUtils.preCheckCast(Version.ADAPTER.decode(protoReader), Version.class, "jaldalix.plugin.common.androidx"));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        // If a scalar tag appears more than once, its setter overwrites the
                        // earlier value, so the last one read wins.
                        case 2:
                            builder.setUid((String) ZeusTransformUtils.preCheckCast(ProtoAdapter.STRING.decode(protoReader), String.class, "jaldalix.plugin.common.androidx"));
                            break;
                        case 3:
                            builder.setDid((String) ZeusTransformUtils.preCheckCast(ProtoAdapter.STRING.decode(protoReader), String.class, "jaldalix.plugin.common.androidx"));
                            break;
                        case 4:
                            builder.setTs((Long) ZeusTransformUtils.preCheckCast(ProtoAdapter.INT64.decode(protoReader), Long.class, "jaldalix.plugin.common.androidx"));
                            break;
                        case 5:
                            try {
                                builder.setCtrl((Ctrl) ZeusTransformUtils.preCheckCast(Ctrl.ADAPTER.decode(protoReader), Ctrl.class, "jaldalix.plugin.common.androidx"));
                            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
                                builder.addUnknownField(nextTag, FieldEncoding.VARINT, (long) e.value);
                            }
                            break;
                        default:
                            if (nextTag != 255) {
                                // Any other tag is copied raw, with its wire encoding, into the
                                // unknown fields, which writeTo later appends as is.
                                FieldEncoding peekFieldEncoding = protoReader.peekFieldEncoding();
                                builder.addUnknownField(nextTag, peekFieldEncoding, peekFieldEncoding.rawProtoAdapter().decode(protoReader));
                                break;
                            } else {
                                // Each tag-255 occurrence decodes to one entry; putAll merges it
                                // into the builder's mutable map, so a repeated key keeps the
                                // later value.
                                builder.infos.putAll((Map) ZeusTransformUtils.preCheckCast(this.infosAdapter.decode(protoReader), Map.class, "jaldalix.plugin.common.androidx"));
                                break;
                            }
                    }
                } else {
                    protoReader.endMessage(beginMessage);
                    // Building fails here if tag 1 never appeared, since version is required.
                    return builder.buildSyncHeader();
                }
            }
        }

        public SyncHeader redactMessage(SyncHeader syncHeader) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{syncHeader}, this, changeQuickRedirect, false, "a840288790f9a048f77e4c2ffb5abaa0");
            if (proxy != null) {
                return (SyncHeader) proxy.result;
            }
            // Redaction only clears the unknown fields; every declared field, including uid and
            // did, is kept unchanged.
            SyncHeaderBuilder builder = syncHeader.toBuilder();
            builder.clearUnknownFields();
            return builder.buildSyncHeader();
        }
    }

    /**
     * Mutable holder filled by the setters, by toBuilder or by decodeMessage; apart from setInfos,
     * nothing is checked until buildSyncHeader.
     */
    public static final class SyncHeaderBuilder extends Message.Builder<SyncHeader, SyncHeaderBuilder> {
        public static ChangeQuickRedirect changeQuickRedirect;
        public String did;
        public Ctrl ctrl;
        /**
         * Starts as an empty mutable map so decodeMessage can putAll into it without first calling
         * setInfos.
         */
        public Map<Integer, ByteString> infos = Internal.newMutableMap();
        public String uid;
        public Long ts;
        public Version version;

        @Override
        public SyncHeader build() {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ad37cb576a319f1f1b69f2cc9b48ffbe");
            if (proxy != null) {
                return (SyncHeader) proxy.result;
            }
            // build and buildSyncHeader give the same header; decodeMessage and redactMessage call
            // buildSyncHeader directly.
            return buildSyncHeader();
        }

        public SyncHeaderBuilder setVersion(Version version) {
            this.version = version;
            return this;
        }

        public SyncHeaderBuilder setUid(String uid) {
            this.uid = uid;
            return this;
        }

        public SyncHeaderBuilder setDid(String did) {
            this.did = did;
            return this;
        }

        public SyncHeaderBuilder setTs(Long ts) {
            this.ts = ts;
            return this;
        }

        public SyncHeaderBuilder setCtrl(Ctrl ctrl) {
            this.ctrl = ctrl;
            return this;
        }

        public SyncHeaderBuilder setInfos(Map<Integer, ByteString> map) {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[]{map}, this, changeQuickRedirect, false, "76beddaa2b5336ad81b9eac99eabc522");
            if (proxy != null) {
                return (SyncHeaderBuilder) proxy.result;
            }
            Map map2 = (Map) ZeusTransformUtils.wrapperContextForParams(map, Map.class, "jaldalix.plugin.common.androidx");
            // Rejects null keys or values before the wrapped map replaces the current one; the
            // immutable copy is made only when the header is built.
            Internal.checkElementsNotNull(map2);
            this.infos = map2;
            return this;
        }

        public SyncHeader buildSyncHeader() {
            PatchProxyResult proxy = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "ad37cb576a319f1f1b69f2cc9b48ffbe");
            if (proxy != null) {
                return (SyncHeader) proxy.result;
            }
            Version version = this.version;
            // A null version makes Internal.missingRequiredFields throw; this is the only
            // required-field check, so every other field may be null and infos may be empty.
            if (version != null) {
                return new SyncHeader(this.version, this.uid, this.did, this.ts, this.ctrl, this.infos, super.buildUnknownFields());
            }
            throw Internal.missingRequiredFields(version, "version");
        }
    }
}

package websocket.common.plugin;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.BufferedSource;
import okio.Okio;

/**
 * Keeps data too large to store inline in files under the app's files dir; the stored rows hold
 * the file path instead.
 */
public class FileStore implements Plugin {
    private final File dir;

    public FileStore(Context context) {
        this.dir = new File(context.getFilesDir(), SyncConstants.SDK_NAME);
    }

    /**
     * Returns the path of the written file, or null when it could not be written.
     */
    public String saveData(String type, long syncId, long cursor, byte[] data) {
        File file = new File(dir, type + SyncConstants.SEPARATOR + syncId + SyncConstants.SEPARATOR + cursor);
        dir.mkdirs();
        try (BufferedSink sink = Okio.buffer(Okio.sink(file))) {
            sink.write(data);
            return file.getAbsolutePath();
        } catch (IOException e) {
            Monitor.getInstance().ensureNotReachHere(e, "save data of " + syncId + " to file failed");
            return null;
        }
    }

    /**
     * Returns the file's content as UTF-8 text, or null when it cannot be read.
     */
    public String deserialize(long syncId, String path) {
        try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
            return source.readUtf8();
        } catch (IOException e) {
            Monitor.getInstance().ensureNotReachHere(e, "read data of " + syncId + " from file failed");
            return null;
        }
    }

    public void deleteFile(String path) {
        new File(path).delete();
    }
}

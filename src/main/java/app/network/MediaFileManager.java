package app.network;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import app.callback.ImageInfo;
import app.callback.ResponseCallback;
import app.model.ApiResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Files the app keeps: picked content copied into the app's storage folder (so it can be
 * uploaded), the folder camera captures are written to, and files downloaded into the cache.
 * Both folders lie under the FileProvider's paths (res/xml/provider_paths.xml).
 */
public class MediaFileManager {

    /**
     * Shared by every instance. A cached pool starts a thread for each waiting download and reuses
     * idle ones, so downloads never queue behind one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public MediaFileManager(Context context) {
        // The application context is kept so that a manager held past an Activity does not keep
        // that Activity alive. The given context is used only when the application context is
        // null.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Copies the content behind the Uri into the storage folder. Null when it cannot be read or
     * written. The copy is the same whether or not it was picked from the gallery.
     */
    public ImageInfo saveFile(Uri uri, boolean fromGallery) {
        if (uri == null) {
            return null;
        }
        ContentResolver resolver = context.getContentResolver();
        String name = getDisplayName(uri);
        // The time prefix keeps two copies of the same name apart, unless both are made in the
        // same millisecond. fileName keeps the display name without the prefix.
        File target = new File(getStorageDirectory(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(target)) {
            if (in == null) {
                return null;
            }
            HttpRequestHelper.copy(in, out);
        } catch (IOException | SecurityException | IllegalArgumentException e) {
            // A copy that failed part-way is removed, so this path never leaves a half-written
            // file in the folder.
            target.delete();
            return null;
        }
        ImageInfo info = new ImageInfo();
        info.file = target;
        info.fileName = name;
        // The provider's type wins. Only when it gives none is the type guessed from the name's
        // extension, lower-cased so "JPG" and "jpg" look up alike. The type may stay null.
        String mimeType = resolver.getType(uri);
        if (mimeType == null) {
            String ext = getFileExtension(name);
            mimeType = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
        }
        info.mimeType = mimeType;
        return info;
    }

    /** An image attachment, copied as saveFile does. Null when it cannot be read. */
    public ImageInfo saveImage(Uri uri) {
        return saveFile(uri, true);
    }

    /** The folder picked files and camera captures go to; created when missing. */
    public String getStorageDirectory() {
        File dir = new File(context.getFilesDir(), "media");
        // The result is ignored, since a folder that already exists is the normal case.
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * The extension of the last path segment, without the dot ("pdf" for "a/b.pdf?x=1"); "" when
     * it has none, null for a null path.
     */
    public String getFileExtension(String path) {
        if (path == null) {
            return null;
        }
        String name = path;
        // The query is cut first, so a '/' or '.' inside it cannot be taken for the name or the
        // extension. Only the last dot counts: "x.tar.gz" gives "gz", and "a.b/c" gives "".
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        name = name.substring(name.lastIndexOf('/') + 1);
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return "";
        }
        return name.substring(dot + 1);
    }

    /**
     * Downloads the address into the cache folder off the main thread. On the main thread it then
     * gives onResult with success and the File as result, or onCode with the HTTP status (-1 when
     * the connection or the write failed).
     */
    public void downloadFileAsync(String url, ResponseCallback callback) {
        EXECUTOR.execute(() -> {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                // 15 s to connect and 60 s for each wait on data. A timeout is an IOException and
                // ends as onCode(-1).
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(60000);
                // This sends the request. A status outside 200-299 is reported as it is, and the
                // body is never read.
                int status = connection.getResponseCode();
                if (status < 200 || status >= 300) {
                    mainHandler.post(() -> callback.onCode(status));
                    return;
                }
                String name = Uri.parse(url).getLastPathSegment();
                // The last path segment names the file, with '/' replaced so the file stays in the
                // cache folder. A second download with the same name overwrites the first.
                File file = new File(context.getCacheDir(), name == null || name.isEmpty() ? "download" : name.replace('/', '_'));
                try (InputStream in = connection.getInputStream();
                     OutputStream out = new FileOutputStream(file)) {
                    HttpRequestHelper.copy(in, out);
                }
                ApiResponse response = new ApiResponse();
                response.success = true;
                response.result = file;
                mainHandler.post(() -> callback.onResult(response));
            } catch (IOException | IllegalArgumentException e) {
                mainHandler.post(() -> callback.onCode(-1));
            } finally {
                // Runs on every path, including the early return for a bad status.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * The provider's display name for content: Uris, else the last path segment, else "file". '/'
     * is replaced so the name cannot reach outside the folder it is put in.
     */
    private String getDisplayName(Uri uri) {
        String name = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[] {OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    name = cursor.getString(0);
                }
            } catch (RuntimeException ignored) {
                // a provider without a display name
            }
        }
        if (name == null) {
            name = uri.getLastPathSegment();
        }
        if (name == null || name.isEmpty()) {
            name = "file";
        }
        return name.replace('/', '_');
    }
}

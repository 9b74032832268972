package app.callback;

import java.io.File;

/**
 * A picked file copied into the app's storage.
 */
public class ImageInfo {

    public File file;
    public String fileName;
    public String mimeType;
}

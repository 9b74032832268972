/*
 * Holds one attachment: a Uri with an optional file and path, a random UUID string made fresh on
 * each construction, a label, an integer type and a caption that can be set later.
 */
package app.model;

import android.net.Uri;

import java.io.File;
import java.util.UUID;

public class Attachment {
    private Uri uri;
    private File file;
    private String path;
    private String id;
    private String label;
    private int type;
    private String caption;

    /**
     * The no-argument form leaves every reference field null and type at 0.
     */
    public Attachment() {
    }

    /**
     * Sets type to 2 and makes a new id; the caption stays null until setCaption.
     */
    public Attachment(Uri uri, File file, String path, String label) {
        this.uri = uri;
        this.file = file;
        this.path = path;
        this.id = UUID.randomUUID().toString();
        this.type = 2;
        this.label = label;
    }

    /**
     * Uri-only form: file and path stay null and type is 1.
     */
    public Attachment(Uri uri, String label) {
        this.uri = uri;
        this.id = UUID.randomUUID().toString();
        this.label = label;
        this.type = 1;
    }

    public File getFile() {
        return file;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public String getId() {
        return id;
    }

    public String getLabel() {
        return label;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }
}

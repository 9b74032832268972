/*
 * Callbacks for file options: an item change, removal by path, selection of an Attachment, and a
 * name-to-File map.
 */
package com.talsatra.app.talsatra.core.component.OptionGroup;

import app.model.Attachment;

import java.io.File;
import java.util.HashMap;

public interface FileOptionListener {
    void onItemChanged(int groupId, String content, int position, String message);
    void onItemRemoved(int groupId, String path);
    void onFileSelected(int groupId, Attachment file);
    HashMap<String, File> getFiles();
}

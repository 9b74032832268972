/*
 * Plain holder for an id, title, icon and count, whose getters return the numeric id and count as
 * strings, so an id of 7 is returned as "7".
 */
package app.model;

import android.graphics.drawable.Drawable;

public class DrawerItem {


    public DrawerItem(int id, String title, Drawable icon, int count) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.count = count;
    }

    public int id;
    public int count;
    public Drawable icon;
    public String title;

    public Drawable getIcon() {
        return icon;
    }

    public String getId() {
        return String.valueOf(id);
    }

    public String getCountText() {
        return String.valueOf(count);
    }

    public String getTitle() {
        return title;
    }
}

/*
 * One list row: either a normal row holding a string map or an ad row holding a string, marked by
 * type (0 normal, 1 ad; TYPE_COUNT is 2). The constructor used decides which field is set, and the
 * other stays null.
 */
package s42.proyectos.mundialfutbolfree.lib;

import java.util.HashMap;

public class ListItem {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_AD = TYPE_NORMAL + 1;
    public static final int TYPE_COUNT = TYPE_AD + 1;

    public int type;
    public HashMap<String, String> item;
    public String adItem;

    public int getType() {
        return type;
    }

    public HashMap<String, String> getItem() {
        return this.item;
    }

    public ListItem() {
        this.type = TYPE_NORMAL;
        this.item = null;
        this.adItem = null;
    }

    public ListItem(HashMap<String, String> item) {
        this.type = TYPE_NORMAL;
        this.item = item;
        this.adItem = null;
    }

    /**
     * A bare null argument does not compile, because it matches both one-argument constructors.
     */
    public ListItem(String item) {
        this.type = TYPE_AD;
        this.item = null;
        this.adItem = item;
    }
}

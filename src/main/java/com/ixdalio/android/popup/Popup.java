package com.ixdalio.android.popup;

/**
 * One entry of the webinsert server's popup list.
 */
public class Popup {

    int type;
    /** The launch from which it shows. */
    int start;
    /** It shows again every repeat launches; 0 shows it once. */
    int repeat;
    /** The least seconds between two shows of its type. */
    long interval;

    public int getType() {
        return type;
    }

    @Override
    public String toString() {
        return "Popup[type=" + type + " start=" + start + " repeat=" + repeat + " interval=" + interval + "]";
    }
}

package com.garneren.android.view.indexrecycler;

/**
 * A row of an IndexAdapter: a name and its view type (a letter header or a named entry).
 */
public class Model {
    /**
     * type is the adapter's view type. setType lets a row switch between header and entry.
     */
    private String name;
    private int type;

    public Model(String name, int type) {
        this.name = name;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}

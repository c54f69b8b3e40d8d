/*
 * Holds one outline entry in plain mutable fields with no checks, so any page number, position or
 * zoom is kept as given.
 */
package com.rentedex.cmp.downloadManagement.pm.model;

/**
 * An outline entry of a document: its title, depth and where it points (page, x, y, zoom).
 */
public class PMChapter {
    private String name;
    private int id;
    private int level;
    /**
     * page, x, y and zoom together give where the entry points; setting one leaves the others as
     * they were.
     */
    private int page;
    private int x;
    private int y;
    private float zoom;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getX() {
        return x;
    }

    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }
}

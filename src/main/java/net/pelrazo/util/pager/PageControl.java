package net.pelrazo.util.pager;

import java.io.Serializable;

/**
 * Which page of a result to return and how to sort it. A page size of -1 means all rows.
 */
public class PageControl implements Serializable {

    private int pagenum;
    private int pagesize;
    private boolean ascending;
    private int sortattribute;

    public PageControl(int pagenum, int pagesize, boolean ascending, int sortattribute) {
        this.pagenum = pagenum;
        this.pagesize = pagesize;
        this.ascending = ascending;
        this.sortattribute = sortattribute;
    }

    public int getPagenum() {
        return this.pagenum;
    }

    public int getPagesize() {
        return this.pagesize;
    }

    public boolean isAscending() {
        return this.ascending;
    }

    public int getSortattribute() {
        return this.sortattribute;
    }
}

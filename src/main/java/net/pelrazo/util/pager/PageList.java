package net.pelrazo.util.pager;

import java.util.ArrayList;

/**
 * One page of a result, with the size of the whole result.
 */
public class PageList extends ArrayList {

    private int totalSize;

    public int getTotalSize() {
        return this.totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }
}

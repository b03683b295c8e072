// Stand-in for com.chad.library.adapter.base.entity.SectionEntity (BaseRecyclerViewAdapterHelper 2.x,
// not served by any registry here). Written from its callers: a list row that is either a section
// header with a title or a content row wrapping one item.
package com.chad.library.adapter.base.entity;

import java.io.Serializable;

public abstract class SectionEntity<T> implements Serializable {
    public boolean isHeader;
    public T t;
    public String header;

    public SectionEntity(boolean isHeader, String header) {
        this.isHeader = isHeader;
        this.header = header;
        this.t = null;
    }

    public SectionEntity(T t) {
        this.isHeader = false;
        this.header = null;
        this.t = t;
    }
}

// Replacement for the list adapter library's MultiItemEntity (not served by any registry): written
// from this project's calls. An item tells BaseMultiItemQuickAdapter which layout it takes.
package com.chad.library.adapter.base.entity;

public interface MultiItemEntity {
    int getItemType();
}

// Replacement for the banner library's holder factory (not served by any registry): written from
// this project's calls.
package com.zhouwei.mzbanner.holder;

public interface MZHolderCreator<VH extends MZViewHolder> {
    VH createViewHolder();
}

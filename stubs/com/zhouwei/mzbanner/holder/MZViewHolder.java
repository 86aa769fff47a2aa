// Replacement for the banner library's page holder (not served by any registry): written from this
// project's calls. Makes one page's view and binds an item into it.
package com.zhouwei.mzbanner.holder;

import android.content.Context;
import android.view.View;

public interface MZViewHolder<T> {
    View createView(Context context);

    void onBind(Context context, int position, T data);
}

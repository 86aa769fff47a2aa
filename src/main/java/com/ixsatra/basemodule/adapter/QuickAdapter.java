/*
 * Base for BaseQuickAdapter subclasses that passes 0 as the layout id, giving subclasses a
 * no-argument constructor.
 */
package com.ixsatra.basemodule.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public abstract class QuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T , K> {

	protected QuickAdapter() {
		super(0);
	}
}

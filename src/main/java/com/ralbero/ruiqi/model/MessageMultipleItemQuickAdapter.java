/*
 * Registers one layout per Message item type, so the list shows a header layout for HEADER items
 * and a message row layout for OTHER items. The type for each item comes from Message.getItemType.
 */
package com.ralbero.ruiqi.model;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralbero.ruiqi.R;

import java.util.List;

public class MessageMultipleItemQuickAdapter extends BaseMultiItemQuickAdapter<Message, BaseViewHolder> {
    public MessageMultipleItemQuickAdapter(List<Message> data) {
        super(data);
        addItemType(Message.HEADER, R.layout.fragment_main_recycler_view_item_header);
        addItemType(Message.OTHER, R.layout.fragment_message_recycler_view_item);
    }

    @Override
    protected void convert(BaseViewHolder helper, Message item) {

    }

}

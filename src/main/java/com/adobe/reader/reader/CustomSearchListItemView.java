package com.adobe.reader.reader;

import android.content.Context;
import android.widget.LinearLayout;

public class CustomSearchListItemView extends LinearLayout {
    public CustomSearchListItemView(Context context) {
        super(context);
    }

    public void setResultItem(FindResultInterface result) {
        throw new UnsupportedOperationException("TODO");
    }
}

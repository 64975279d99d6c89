package com.adobe.reader.reader;

import android.content.Context;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One row of the search results: the text around the hit, with the hit in bold, and its page
 * number.
 */
public class CustomSearchListItemView extends LinearLayout {
    private final TextView mSnippet;
    private final TextView mPageNumber;

    public CustomSearchListItemView(Context context) {
        super(context);
        mSnippet = new TextView(context);
        mPageNumber = new TextView(context);
        addView(mSnippet, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        addView(mPageNumber);
    }

    /**
     * The result index counts from 1, so the hit starts at index - 1 in the snippet.
     */
    public void setResultItem(FindResultInterface result) {
        SpannableString snippet = new SpannableString(result.getContent());
        int start = result.getResultIndex() - 1;
        snippet.setSpan(new StyleSpan(Typeface.BOLD), start, start + result.getResultLength(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        mSnippet.setText(snippet);
        mPageNumber.setText(String.valueOf(result.getPageNumber()));
    }
}

package com.telroza.manga_fans.adapter;

import android.support.v7.widget.GridLayoutManager;

/**
 * Gives the list's footer (view type 2) the whole row, whatever the current span count; every
 * manga takes one span.
 */
public class ListSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    private MangaListAdapter adapter;
    private GridLayoutManager layoutManager;

    public ListSpanSizeLookup(MangaListAdapter adapter, GridLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    @Override
    public int getSpanSize(int position) {
        if (adapter.getItemViewType(position) == 2) return layoutManager.getSpanCount();
        return 1;
    }
}

/*
 * Lists saved search words. Each row shows the word after a history icon, plus a delete button.
 * Row and delete clicks go to listener, which starts as a no-op, so clicks before setListener do
 * nothing. Each clicked view carries its position as its tag, so the listener can find the
 * matching history entry.
 */
package com.telroza.manga_fans.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.debug.DrawableIconHelper;
import com.telroza.manga_fans.sqlEntrity.SqlSearchHistory;

import java.util.ArrayList;

public class SearchHistoryAdapter extends RecyclerView.Adapter {

    private ArrayList<SqlSearchHistory> histories = new ArrayList<>();
    public SearchActionListener listener;
    public  interface  SearchActionListener{
        void onItemClick(View view);
        void onDeleteClick(View view);
    }
    private Drawable[] icons;

    public SearchHistoryAdapter(Context context, ArrayList<SqlSearchHistory> histories) {
        this.histories = histories;
        // Loads two icons; rows use the first as the leading drawable of the word text.
        icons = DrawableIconHelper.loadIcons(context, R.drawable.ic_history_dark, R.drawable.ic_launch_black);
        listener = new SearchActionListener() {
            @Override
            public void onItemClick(View v) {
            }

            @Override
            public void onDeleteClick(View view) {

            }
        };
    }

    /**
     * Only swaps the list. The caller must notify the adapter for the rows to be rebound.
     */
    public void setHistories(ArrayList<SqlSearchHistory> histories){
        this.histories = histories;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return newSearchViewHolder(parent, viewType);
    }

    public SearchViewHolder newSearchViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search, parent, false);
        SearchViewHolder holder = new SearchViewHolder(view);
        // The icon is set once when the holder is created, since every row shows the same icon.
        holder.wordText.setCompoundDrawablesWithIntrinsicBounds(icons[0], null, null, null);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v);
            }
        });
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onDeleteClick(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSearchViewHolder((SearchViewHolder) holder, position);
    }

    public void bindSearchViewHolder(SearchViewHolder holder, int position) {
        // Tags carry the position, so the shared click listeners know which history entry was
        // clicked.
        holder.itemView.setTag(position);
        holder.deleteButton.setTag(position);
        holder.wordText.setText(histories.get(position).getWords());
    }

    @Override
    public int getItemCount() {
        // A null list is replaced by an empty one, so the count is 0 instead of throwing.
        if (histories==null){
            histories = new ArrayList<>();
        }
        return histories.size();
    }

    public  class SearchViewHolder extends RecyclerView.ViewHolder{
        public TextView wordText;
        public ImageView deleteButton;
        public SearchViewHolder(View view){
            super(view);
            wordText = view.findViewById(R.id.text1);
            deleteButton = view.findViewById(R.id.imageButton);
        }
    }

    public void setListener(SearchActionListener listener) {
        this.listener = listener;
    }
}

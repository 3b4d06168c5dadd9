/*
 * Binds each chapter of a MangaInfo to a row and passes row and menu taps to one
 * ChapterClickListener, which is set through setClickListener and must be set before a row is
 * tapped. onBindViewHolder reads the chapter's willCache from the database each time the row is
 * bound and writes it into the chapter object, then builds the state line from the new, last-read
 * and download marks. The position tag set at bind time is how the listener finds the tapped
 * chapter.
 */
package com.telroza.manga_fans.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Adapter for the chapter rows of the detail screen, in the order of manga.getChapters(). A row
 * shows the chapter's name, its new and last-read marks and its download state, and has a menu
 * button. The row and the button carry their position, the index in manga.getChapters(), as tag.
 */
public class ChapterListAdapter extends RecyclerView.Adapter<ChapterListAdapter.ChapterViewHolder> {
    /**
     * Read on every bind and count, and its chapters are changed in place when the stored download
     * state is copied in.
     */
    private MangaInfo manga;
    private DbManager db;
    private ChapterClickListener clickListener;

    public interface ChapterClickListener {
        void onChapterClick(View v);

        void onChapterMenuClick(View v);
    }

    public ChapterListAdapter(MangaInfo manga, DbManager db) {
        this.manga = manga;
        this.db = db;
    }

    public void setClickListener(ChapterClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ChapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        ChapterViewHolder holder = new ChapterViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chapter, parent, false));
        // The handlers are set once per holder, not per bind; the view they pass on carries the
        // tag of its latest bind, so a recycled row reports its current position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChapterClick(v);
            }
        });
        holder.menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clickListener.onChapterMenuClick(v);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(ChapterViewHolder holder, int position) {
        Chapter chapter = manga.getChapters().get(position);
        holder.itemView.setTag(position);
        holder.menuButton.setTag(position);
        // The download service saves its own copies of the chapter rows, so the stored download
        // state is read back into this chapter before it is shown.
        try {
            // Looked up by the chapter's id; with no stored row or a DbException the in-memory
            // willCache is kept.
            Chapter stored = db.findById(Chapter.class, chapter.getId());
            if (stored != null) {
                chapter.setWillCache(stored.getWillCache());
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        holder.nameText.setText(chapter.getChapterName());
        // For a new chapter with willCache 1, the text is the new label, two spaces, then the
        // downloaded label.
        StringBuilder state = new StringBuilder();
        if (chapter.isNew()) {
            state.append(holder.itemView.getContext().getString(R.string.chapter_new)).append("  ");
        }
        if (chapter.isHistory()) {
            state.append(holder.itemView.getContext().getString(R.string.chapter_last_read)).append("  ");
        }
        // Any other value, such as -1 for a chapter not chosen for download, adds no download
        // label.
        switch (chapter.getWillCache()) {
            case 0:
                state.append(holder.itemView.getContext().getString(R.string.chapter_waiting));
                break;
            case 1:
                state.append(holder.itemView.getContext().getString(R.string.chapter_downloaded));
                break;
            case 2:
                state.append(holder.itemView.getContext().getString(R.string.chapter_failed));
                break;
        }
        // trim drops the two trailing spaces left when no download label follows.
        holder.stateText.setText(state.toString().trim());
        // The row is hidden when no mark was added.
        holder.stateText.setVisibility(state.length() > 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return manga.getChapters().size();
    }

    static class ChapterViewHolder extends RecyclerView.ViewHolder {
        TextView nameText;
        TextView stateText;
        View menuButton;

        ChapterViewHolder(View view) {
            super(view);
            nameText = (TextView) view.findViewById(R.id.chapter_name);
            stateText = (TextView) view.findViewById(R.id.chapter_state);
            menuButton = view.findViewById(R.id.chapter_menu);
        }
    }
}

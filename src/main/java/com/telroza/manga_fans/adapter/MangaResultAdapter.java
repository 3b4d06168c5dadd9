/*
 * Feeds a RecyclerView with manga results interleaved with banner rows naming each source, plus a
 * footer as the last row when one is set. Each banner stores its own adapter position in a view
 * tag, getItemViewType matches positions against those tags, and onBindViewHolder turns any other
 * position into an index in the caller's mangas list, which getItemCount reads live. setListener
 * also creates headerPositions, so it has to run before a second banner is added or a result row
 * is bound.
 */
package com.telroza.manga_fans.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.components.RatingView;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * Adapter for manga results with source banners and an optional footer.
 */
public class MangaResultAdapter extends RecyclerView.Adapter {
    private boolean gridMode = false;
    private ArrayList<MangaInfo> mangas;
    private ResultClickListener listener;
    // Banner views carrying provider information within the results list
    private ArrayList<View> sourceViews=new ArrayList<>();
    private View matchedView,footerView;
    /**
     * Item count at the moment each banner after the first was added; onBindViewHolder uses these
     * to correct result indexes.
     */
    private ArrayList<Integer> headerPositions;
    private boolean ready=true;

    /**
     * Receives the clicked item view, whose tag holds the result's index in the mangas list.
     */
    public interface ResultClickListener {
        void onResultItemClick(View v);
    }

    public MangaResultAdapter(ArrayList<MangaInfo> items) {
        mangas = items;
    }

    public void setListener(ResultClickListener resultListener) {
        listener = resultListener;
        headerPositions=new ArrayList<>();
    }

    public void addSourceView(View newView, String sourceName) {
        // Used to add provider information to the results list
        if(footerView!=null) {
            // The banner takes the next free position, just before the footer when one exists;
            // with two results, one banner and no footer, it is tagged 3.
            newView.setTag(R.id.tag_first, getItemCount() - 1);
        }else{
            newView.setTag(R.id.tag_first,getItemCount());
        }
        // The first banner records no header position; later ones record the item count before
        // insertion.
        if(sourceViews.size()>0) {
            headerPositions.add(getItemCount());
        }
        newView.setTag(R.id.tag_second,sourceName);
        sourceViews.add(newView);
        // Announces the slot the banner just took, one before the footer when there is one.
        if(footerView!=null) {
            notifyItemInserted(getItemCount()-1-1);
        }else{
            notifyItemInserted(getItemCount()-1);
        }
    }

    @Override
    public int getItemCount() {
        // Results plus banners plus one for a footer; 5 results, 2 banners and a footer give 8.
        int baseCount=mangas.size();
        if(footerView!=null){
            baseCount+=1;
        }
        return baseCount+sourceViews.size();
    }
    // Return the view type of the item at position for the purposes of view recycling.
    @Override
    public int getItemViewType(int position) {
        // Types are 2 for the footer, 6 for a banner, and 1 for a result in list mode or 7 in grid
        // mode, so a mode switch makes new holders. The footer can only be the last position.
        if(position==getItemCount()-1&& footerView !=null){
            return 2;
        }
        boolean isBanner=false;
        for (int i = 0; i < sourceViews.size(); i++) {
            // A banner is found by comparing its stored position tag; the match is also kept in
            // matchedView.
            if((int)sourceViews.get(i).getTag(R.id.tag_first)==position){
                isBanner=true;
                matchedView=sourceViews.get(i);
                break;
            }
        }
        if(isBanner)return 6;
        return gridMode ? 7 : 1;
    }

    class MangaViewHolder extends RecyclerView.ViewHolder {
        public ImageView thumbView;
        public TextView titleView;
        public TextView infoView1;
        public TextView infoView2;
        public TextView infoView3;
        public TextView infoView4;
        public RatingView ratingView;
        public MangaViewHolder(View itemView) {
            super(itemView);
            thumbView = (ImageView) itemView.findViewById(R.id.thumps);
            titleView = (TextView) itemView.findViewById(R.id.name);
            infoView1 = (TextView) itemView.findViewById(R.id.info1);
            infoView2 = (TextView) itemView.findViewById(R.id.info2);
            infoView3 = (TextView) itemView.findViewById(R.id.info3);
            infoView4 = (TextView) itemView.findViewById(R.id.info4);
            ratingView = (RatingView) itemView.findViewById(R.id.ratingView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class SourceViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        public SourceViewHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.itemSourceName);
        }
    }

    // Create new views (invoked by the layout manager)
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The footer holder wraps footerView itself instead of inflating a layout.
        if (viewType == 2)return new FooterViewHolder(footerView);
        if (viewType==6){
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_source_view, parent, false);
            SourceViewHolder viewHolder=new SourceViewHolder(view);
            String provider=(String)viewHolder.itemView.getTag(R.id.tag_second);
            viewHolder.nameView.setText(provider);

            return viewHolder;
        }
        // Both layouts share MangaViewHolder, so each must contain every id the holder looks up.
        if (!gridMode) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_main_list, parent, false);
            MangaViewHolder viewHolder = new MangaViewHolder(view);
            // Clicks hand the item view to the listener; onBindViewHolder tags that view with its
            // result index, so the listener can find the manga.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onResultItemClick(v);
                    }

                }
            });
            return viewHolder;
        }
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_main_grid, parent, false);
        MangaViewHolder viewHolder = new MangaViewHolder(view);
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onResultItemClick(v);
                }

            }
        });
        return viewHolder;
    }

    // Replace the contents of a view (invoked by the layout manager)
    /**
     *
     * @param holder the holder to put the information into
     * @param position the adapter position - banners/headers/footers take up a position too
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // - get element from your dataset at this position
        // - replace the contents of the view with that element
        int viewType = getItemViewType(position);
        switch (viewType) {
            default:
                break;
            case 1:
            case 7: {
                // Subtract every banner (and the footer when set), then add one for each header
                // position after this row. Example with no footer: banner A at 0, results at 1 and
                // 2, banner B at 3 (header position 3), results at 4 and 5; position 2 gives 2 - 2
                // = 0, plus 1 for header 3, so index 1, while position 4 gives 2 with no
                // correction.
                int newIndexPos;
                if (footerView != null) {
                    newIndexPos = position - sourceViews.size() - 1;
                } else {
                    newIndexPos = position - sourceViews.size();
                }
                for (int i = 0; i < headerPositions.size(); i++) {
                    if(position<headerPositions.get(i)){
                        newIndexPos++;
                    }
                }
                holder.itemView.setTag(Integer.valueOf(newIndexPos));
                MangaViewHolder vh = (MangaViewHolder) holder;
                //this returns the manga at this spot based on position - or it is supposed to
                MangaInfo manga = mangas.get(newIndexPos);
                // The thumbnail loads through xUtils with its own options, one image for both
                // loading and failure, not the activity's shared options.
                x.image().bind(vh.thumbView, manga.getThumpURL(), new ImageOptions.Builder()
                                .setFadeIn(true)
                                .setLoadingDrawableId(R.drawable.ic_image_black_24dp)
                                .setFailureDrawableId(R.drawable.ic_image_black_24dp)
                                .build()
                );

                vh.titleView.setText(manga.getName());
                // The first four listInfo entries fill the four info views; the second is rendered
                // as HTML at text size 8 with at most five lines and is cleared when missing,
                // while the others are written only when their entry exists.
                if (manga.getListInfo() != null) {

                    if (manga.getListInfo().size() >= 1) {
                        vh.infoView1.setText(manga.getListInfo().get(0));
                    }
                    if (manga.getListInfo().size() >= 2) {
                        vh.infoView2.setText(Html.fromHtml(manga.getListInfo().get(1)));
                        vh.infoView2.setTextSize(8);
                        vh.infoView2.setMaxLines(5);
                    } else {
                        vh.infoView2.setText("");
                    }
                    if (manga.getListInfo().size() >= 3) {
                        vh.infoView3.setText(manga.getListInfo().get(2));
                    }
                    if (manga.getListInfo().size() >= 4) {
                        vh.infoView4.setText(manga.getListInfo().get(3));
                    }
                }
                // A score of 0 hides the rating; otherwise it is shown divided by 100, so 450
                // reads "4.5 ".
                if (manga.getScore() != 0) {
                    vh.ratingView.setVisibility(View.VISIBLE);
                    vh.ratingView.setRating(manga.getScore());
                    vh.ratingView.setText(manga.getScore() / 100f + " ");
                } else {
                    vh.ratingView.setVisibility(View.GONE);
                }
                break;
            }
            case 2: {
                boolean hasContent = ready;
                break;
            }
            case 6: {
                // Banner text is the source name from the tag, with notes appended for sources
                // whose filters are limited; other names show unchanged.
                String text = "";
                for (int i = 0; i < sourceViews.size(); i++) {
                    if ((int) sourceViews.get(i).getTag(R.id.tag_first) == position) {
                        text = (String) sourceViews.get(i).getTag(R.id.tag_second);
                        switch (text) {
                            case "Manga Fox":
                                text += " [not support genres filter]";
                                text += " [not support All filter]";
                                break;
                            case "Manga Nelo":
                                text += " [not support All filter]";
                                break;
                            case "Free Manga To":
                                text += " [only support Genre filter]";
                                break;
                            case "Manga Town":
                                text += " [not support Sort By filter]";
                                break;
                            case "Read Manga Today":
                                text += " [not support All filter]";
                                break;
                            default:
                                break;
                        }
                    }
                }
                ((SourceViewHolder) holder).nameView.setText(text);
                break;
            }
        }

    }
    // Switches between list and grid layouts; returns whether the mode changed
    public Boolean setGridMode(Boolean newGrid) {
        // notifyDataSetChanged rebinds every row, so existing results are redrawn with the other
        // layout; an unchanged mode skips the refresh.
        if (gridMode != newGrid) {
            gridMode = newGrid;
            notifyDataSetChanged();
            return true;
        }
        return false;
    }
}

/*
 * Shows a list of MangaInfo entries as list or grid rows, with an optional footer row after the
 * last entry. The footer is counted by getItemCount. getItemViewType marks the last position as
 * the footer, and onCreateViewHolder wraps the stored view in a FooterViewHolder for it. Item and
 * delete clicks go to the OnItemClickListener. Each clicked view carries its bound position as its
 * tag, so the listener reads the position from the view itself.
 */
package com.telroza.manga_fans.adapter;

import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.xutils.image.ImageOptions;
import org.xutils.x;

public class MangaListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<MangaInfo> mangaList;
    /**
     * Picks between the list and grid row layouts in onCreateViewHolder.
     */
    private Boolean gridMode = false;
    private Boolean showDelete = false;
    private Boolean selectable = false;
    private OnItemClickListener listener;
    /**
     * Null while no footer is shown; once set, it adds one row to getItemCount.
     */
    private  View footerView;

    public interface OnItemClickListener{
        void onItemClick(View view);
        void onDeleteClick(View view);
    }

    public MangaListAdapter(ArrayList<MangaInfo> list){

        mangaList = list;
    }


    /**
     * When showDelete is true, onBindViewHolder makes the delete button visible on every row;
     * otherwise the button is gone.
     */
    public MangaListAdapter(ArrayList<MangaInfo> list,Boolean showDelete,Boolean selectable){
        mangaList = list;
        this.showDelete = showDelete;
        this.selectable = selectable;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 2 is the footer, which getItemViewType returns for the last position while
        // footerView is set.
        if (viewType==2){
            return  new FooterViewHolder(footerView);
        }
        MangaViewHolder mangaViewHolder ;
        if (!gridMode){
            mangaViewHolder = new MangaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_list,parent,false));
        }else{
            mangaViewHolder = new MangaViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_grid,parent,false));
        }
        // Click listeners are attached once per holder, not on each bind. The listener field is
        // read at click time, so a listener set later still takes effect.
        mangaViewHolder.deleteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onDeleteClick(v);
                }
            }
        });
        mangaViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener!=null) {
                    listener.onItemClick(v);
                }
            }
        });
        return mangaViewHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int  position) {
        if (getItemViewType(position)==1) {
            final MangaViewHolder mangaViewHolder = (MangaViewHolder) holder;
            // Position tags let the shared click listeners tell which entry was clicked.
            mangaViewHolder.itemView.setTag(position);
            mangaViewHolder.deleteBtn.setTag(position);
            final MangaInfo mangaInfo = mangaList.get(position);
            x.image().bind(mangaViewHolder.thumb, mangaInfo.getThumpURL(), new ImageOptions.Builder()
                    .setFadeIn(true).setLoadingDrawableId(R.drawable.ic_image_black_24dp).setFailureDrawableId(R.drawable.ic_image_black_24dp).build());
            mangaViewHolder.nameText.setText(mangaInfo.getName());
            // listInfo must hold at least two entries, since entries 0 and 1 are read without
            // checks.
            mangaViewHolder.info1Text.setText(mangaInfo.getListInfo().get(0));
            if (showDelete) {
                mangaViewHolder.deleteBtn.setVisibility(View.VISIBLE);
            } else {
                mangaViewHolder.deleteBtn.setVisibility(View.GONE);
            }
            mangaViewHolder.info2Text.setText(mangaInfo.getListInfo().get(1));
            // With three or more entries, the third goes to info3 and a fourth, if present, to
            // info4. With two entries, the second is instead rendered as HTML in smaller text over
            // up to five lines.
            if (mangaInfo.getListInfo().size() > 2) {
                mangaViewHolder.info3Text.setText(mangaInfo.getListInfo().get(2));
                if (mangaInfo.getListInfo().size() > 3) mangaViewHolder.info4Text.setText(mangaInfo.getListInfo().get(3));
            } else if (mangaInfo.getListInfo().size() > 3) {
                mangaViewHolder.info4Text.setText(mangaInfo.getListInfo().get(3));
            } else {
                Spanned spanned;
                // The flags overload of Html.fromHtml exists from Android N on; older versions use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    spanned = Html.fromHtml(mangaInfo.getListInfo().get(1), Html.FROM_HTML_MODE_LEGACY);
                } else {
                    spanned = Html.fromHtml(mangaInfo.getListInfo().get(1));
                }
                mangaViewHolder.info2Text.setTextSize(10);
                mangaViewHolder.info2Text.setMaxLines(5);
                mangaViewHolder.info2Text.setText(spanned);
            }
        }else if (getItemViewType(position) == 2) {

        }
    }

    @Override
    public int getItemCount() {
        int i = mangaList.size();
        // Example: 20 entries plus a footer give 21 rows, and position 20 is the footer.
        if(footerView != null) i++;
        return i;
    }

    /**
     * Returns true and rebinds all rows only when the mode changes; passing the current mode
     * returns false and does nothing.
     */
    public Boolean setGridMode(Boolean gridMode){
        if (this.gridMode!=gridMode){
            this.gridMode = gridMode;
            notifyDataSetChanged();
            return true;
        }
        return  false;
    }

    public  class MangaViewHolder extends RecyclerView.ViewHolder{
        public ImageView thumb;
        public TextView nameText;
        public  TextView info1Text;
        public  TextView info2Text;
        public  TextView info3Text;
        public  TextView info4Text;
        public ImageView deleteBtn;
        public MangaViewHolder(View itemView) {
            super(itemView);
            thumb = itemView.findViewById(R.id.thumps);
            nameText = itemView.findViewById(R.id.name);
            info1Text = itemView.findViewById(R.id.info1);
            info2Text = itemView.findViewById(R.id.info2);
            info3Text = itemView.findViewById(R.id.info3);
            info4Text = itemView.findViewById(R.id.info4);
            deleteBtn = itemView.findViewById(R.id.deleteBtn);
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }
    /**
     * 添加脚布局
     */
    public void showFooter(View itemView) {
        // Reports the footer as inserted at the last index, which getItemCount now includes.
        this.footerView=itemView;
        notifyItemInserted(getItemCount() - 1);
    }
    public void hideFooter(){
        // Only hides the footer view. footerView stays set, so its row is still counted by
        // getItemCount.
        if (footerView!=null){
            footerView.setVisibility(View.GONE);
        }
    }
    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View view) {
            super(view);
        }
    }
    @Override
    public int getItemViewType(int position) {
        if (position == getItemCount()-1 && footerView != null) return 2;
        return 1;
    }
}

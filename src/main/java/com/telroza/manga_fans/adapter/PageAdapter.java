/*
 * Shows the pages of a chapter as rows of SubsamplingScaleImageView, one MangaPage per row.
 * Binding starts an xUtils image load, from the page's local file when preloading finds it on disk
 * and otherwise from its image URL. The returned Cancelable is kept in loadTasks by position so
 * cancelAll can stop it. A PageLoadCallback drives the placeholder text and progress bar, sizes
 * the row and sets the bitmap. The holder's onImageLoaded then applies the scaleType orientation
 * and fades the image in.
 */
package com.telroza.manga_fans.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.components.AppCompatProgressBar;
import com.telroza.manga_fans.debug.ImageRotationHelper;
import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.io.File;
import java.util.ArrayList;

import org.xutils.BuildConfig;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.common.util.DensityUtil;
import org.xutils.http.RequestParams;
import org.xutils.image.ImageOptions;
import org.xutils.x;

public class PageAdapter extends RecyclerView.Adapter
{
    private ArrayList<MangaPage> pages;
    /**
     * One slot per page, sized from the list at construction, so bound positions must stay below
     * that initial size.
     */
    private Callback.Cancelable[] loadTasks;
    private final ImageOptions imageOptions;
    private PageListener listener;
    private BaseScraper scraper;

    /**
     * Copied into each PageViewHolder when it is created. Holders made earlier keep their old
     * value, and fitWidth works the same way.
     */
    private int scaleType;
    private boolean fitWidth = false;
    /**
     * When true, a page is loaded from its local_path if that file exists, and a page without a
     * local copy is reported to the scraper's listener.
     */
    private Boolean preload;
    private final Activity activity;


    public PageAdapter(ArrayList<MangaPage> list,BaseScraper scraper,Boolean preload,Activity activity) {
        pages = list;
        loadTasks = new Callback.Cancelable[list.size()];
        this.scraper = scraper;
        this.preload = preload;
        this.activity = activity;
        // Starts as an empty listener, so the field is not null before setListener is called.
        listener = new PageListener() {

        };
        ImageOptions.ParamsBuilder paramsBuilder = new ImageOptions.ParamsBuilder() {
            @Override
            public RequestParams buildParams(RequestParams params, ImageOptions options) {
                // Page images get top priority, are not cancelled early and are fetched without
                // cookies.
                params.setPriority(Priority.UI_TOP);
                params.setCancelFast(false);
                params.setUseCookie(false);
                return params;
            }
        };
        imageOptions = new ImageOptions.Builder()
                .setIgnoreGif(true)
                .setUseMemCache(true)
                .setAnimation(null)
                .setParamsBuilder(paramsBuilder)
                .setSize(DensityUtil.getScreenWidth()*1,DensityUtil.getScreenHeight()*1)
                .build();
    }




    public void cancelAll(){
        // Cancels each started load that is not already cancelled. Slots keep their references, so
        // a second call skips them through isCancelled.
        for (int i = 0; i < loadTasks.length; i++) {
            if (loadTasks[i] != null && !loadTasks[i].isCancelled()) {
                if (loadTasks[i] != null) {
                    loadTasks[i].cancel();
                }
            }
        }
    }



    public interface PageListener {

    }

    public void setListener(PageListener listener) {
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType==907){
            return new AdViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.ads1, parent, false));
        }else {
            PageViewHolder pageViewHolder = new PageViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_page, parent, false), scaleType);
            pageViewHolder.setFitWidth(fitWidth);
            pageViewHolder.setParent(parent);
            return pageViewHolder;
        }
    }


    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        if (getItemViewType(position)!=907)
        {
            final PageViewHolder holder = (PageViewHolder) h;
            // Reset so the flag turns true again only after this bind's image loads.
            holder.loaded = false;
            // Tapping a row rebinds its tagged position, which starts a fresh load for that page.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged((int) v.getTag());
                }
            });
            final MangaPage page = pages.get(position);
            holder.itemView.setTag(position);
            holder.getImageView().setTag(position);
            // getImageView returns this same view, so its tag ends up as the image URL rather than
            // the position.
            holder.imageView.setTag(page.getImgSrc());
            // Example: position 0 of 12 pages shows "1 / 12".
            holder.pageNumText.setText((position + 1) + " / " + pages.size());
            if (preload) {
                // With no local copy, the page loads from its URL and the scraper's listener is
                // told this position is not cached.
                if (page.getLocal_path() == null) {
                    if (BuildConfig.DEBUG) Log.d("perload", "空 localPath:" + page);
                    holder.imageView.setVisibility(View.GONE);
                    if (page.getImgSrc() != null) {
                        loadTasks[position] = x.image().loadDrawable(page.getImgSrc(), imageOptions, new PageLoadCallback(holder, position, page));
                    }
                    scraper.getMangaListener().onPageNotCached(position);
                } else if (new File(page.getLocal_path()).exists()) {
                    if (BuildConfig.DEBUG) Log.d("perload", "文件存在:" + page);
                    loadTasks[position] = x.image().loadDrawable(page.getLocal_path(), imageOptions, new PageLoadCallback(holder, position, page));
                } else {
                    holder.imageView.setVisibility(View.GONE);
                    if (page.getImgSrc() != null) {
                        loadTasks[position] = x.image().loadDrawable(page.getImgSrc(), imageOptions, new PageLoadCallback(holder, position, page));
                    }
                    scraper.getMangaListener().onPageNotCached(position);
                }
            } else {
                // Without preloading only the URL is used, and a page with no image URL starts no
                // load.
                if (page.getImgSrc() != null) {
                    loadTasks[position] = x.image().loadDrawable(page.getImgSrc(), imageOptions, new PageLoadCallback(holder, position, page));
                }
            }
        }

    }

    /**
     * Frees the bitmap and tiles held by the recycled row's image view.
     */
    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        ((PageViewHolder) holder).recycleImage();
        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return pages.size();
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
    }

    public void setFitWidth(boolean fitWidth) {
        this.fitWidth = fitWidth;
    }


    /**
     * Row for one page. It listens to its own image view's events and uses the parent's measured
     * width when sizing for fitWidth.
     */
    public class PageViewHolder extends RecyclerView.ViewHolder implements SubsamplingScaleImageView.OnImageEventListener {
        private SubsamplingScaleImageView imageView;
        public boolean loaded;
        public int scaleType;
        private TextView holderText;
        private TextView pageNumText;
        private AppCompatProgressBar progressBar;

        private boolean fitWidth;

        private ViewGroup parent;

        public PageViewHolder(View itemView, int scaleType) {
            super(itemView);
            this.imageView = itemView.findViewById(R.id.ssiv);
            // Zoom is limited to 6x, and double-tap zoom animates over 150 ms.
            imageView.setMaxScale(6);
            this.scaleType = scaleType;
            this.imageView.setDoubleTapZoomDuration(150);
            this.holderText = itemView.findViewById(R.id.textView_holder);
            this.progressBar = itemView.findViewById(R.id.progressBar);
            this.pageNumText = itemView.findViewById(R.id.pageNum);
            imageView.setOnImageEventListener(this);
        }

        void recycleImage() {
            imageView.recycle();
        }

        public void setFitWidth(boolean fitWidth) {
            this.fitWidth = fitWidth;
        }

        public SubsamplingScaleImageView getImageView() {
            return imageView;
        }


        @Override
        public void onReady() {

        }

        @Override
        public void onImageLoaded() {
            // Marks the row loaded and calls the ImageRotationHelper method matching scaleType 0,
            // 1, 2, 3 or 5; any other value, such as 4, applies none.
            loaded = true;
            switch (scaleType) {
                case 0:
                    ImageRotationHelper.rotate0(imageView);
                    break;
                case 1:
                    ImageRotationHelper.rotate90(imageView);
                    break;
                case 2:
                    ImageRotationHelper.rotate180(imageView);
                    break;
                case 3:
                    ImageRotationHelper.rotate270(imageView);
                    break;
                case 5:
                    ImageRotationHelper.flipHorizontal(imageView);
                    break;
            }
            // Fades the image from transparent to opaque once, over 350 ms.
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0F, 1.0F);
            alphaAnimation.setDuration(350);
            alphaAnimation.setRepeatCount(0);
            imageView.startAnimation(alphaAnimation);
        }

        public void setParent(ViewGroup parent) {
            this.parent = parent;
        }

        @Override
        public void onImageLoadError(Exception e) {

        }


        @Override
        public void onPreviewLoadError(Exception e) {

        }

        @Override
        public void onTileLoadError(Exception e) {

        }

        @Override
        public void onPreviewReleased() {

        }
    }

    /**
     * Receives one page's load events and applies them to the holder the load was started for, as
     * long as isStale shows the holder still has that position.
     */
    private class PageLoadCallback implements Callback.ProgressCallback {
        private PageViewHolder holder;
        private int position;
        private MangaPage page;

        public PageLoadCallback(PageViewHolder holder, int position, MangaPage page) {
            this.holder = holder;
            this.position = position;
            this.page = page;
        }

        /**
         * A holder rebound to another position since this load started shows that page now, so
         * this late result is not applied to it.
         */
        private boolean isStale() {
            return !Integer.valueOf(position).equals(holder.itemView.getTag());
        }

        @Override
        public void onWaiting() {
            // While the load is queued, the image is hidden and an indeterminate progress bar and
            // text stand in for it.
            holder.getImageView().setVisibility(View.GONE);
            holder.holderText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.progressBar.setIndeterminate(true);
            holder.holderText.setText("Waiting.....");
            holder.itemView.invalidate();
        }

        @Override
        public void onStarted() {
            holder.holderText.setText("Load Start.....");
            holder.itemView.invalidate();
        }

        @Override
        public void onLoading(long total, long current, boolean isDownloading) {
            if (isStale()) return;
            // Switches the bar to determinate once byte counts arrive. For example, 300000 of
            // 1200000 bytes shows a quarter full.
            holder.progressBar.setIndeterminate(false);
            holder.holderText.setText("Loading.....");
            // Byte counts are narrowed to int for the progress bar.
            holder.progressBar.setMax((int) total);
            holder.progressBar.setProgress((int) current);
            holder.itemView.invalidate();
        }

        public void showDrawable(final Drawable drawable) {
            holder.getImageView().setVisibility(View.VISIBLE);
            float r;
            // Height divided by width; a 1000 x 1500 image gives 1.5.
            r = ((float) drawable.getIntrinsicHeight()) / drawable.getIntrinsicWidth();
            holder.progressBar.setVisibility(View.GONE);
            holder.holderText.setVisibility(View.GONE);
            // The cast needs a BitmapDrawable; imageOptions sets GIFs to be ignored.
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            ViewGroup.LayoutParams l = holder.itemView.getLayoutParams();
            // With fitWidth the row height is the pager's measured width times the ratio (a row
            // bound from the memory cache is not measured yet). For example, width 1080 and ratio
            // 1.5 give 1620 px. Otherwise the row fills the parent.
            if (fitWidth) {
                l.height = (int) (View.MeasureSpec.getSize(holder.parent.getMeasuredWidth()) * (r));
                holder.itemView.setLayoutParams(l);
            } else {
                l.height = ViewGroup.LayoutParams.MATCH_PARENT;
                holder.itemView.setLayoutParams(l);
            }

            // Releases any image the view held before the new bitmap is set with tiling enabled.
            holder.imageView.recycle();
            holder.imageView.setImage(ImageSource.cachedBitmap(bitmapDrawable.getBitmap()).tilingEnabled());
            // A zero-byte bitmap leaves loaded false.
            if (bitmapDrawable.getBitmap().getByteCount() > 0) {
                holder.loaded = true;
            }
        }


        @Override
        public void onSuccess(Object o) {
            if (isStale()) return;
            showDrawable((Drawable) o);
        }

        @Override
        public void onError(Throwable ex, boolean isOnCallback) {
            if (isStale()) return;
            holder.progressBar.setVisibility(View.GONE);
            // Tapping the error text rebinds this position, which starts a new load.
            holder.holderText.setText("Load Error ,click to retry");
            holder.holderText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    notifyItemChanged(position);
                }
            });
        }

        @Override
        public void onCancelled(Callback.CancelledException e) {

        }

        @Override
        public void onFinished() {
            // Runs after success, error or cancel, so the image view ends visible in every case
            // where the holder still shows this position.
            if (isStale()) return;
            holder.getImageView().setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position reports view type 421, so onCreateViewHolder always builds a
        // PageViewHolder and the cast in onViewRecycled holds.
        return 421;
    }

    class AdViewHolder extends RecyclerView.ViewHolder{
        public AdView adView;
        public AdViewHolder(View view){
            super(view);
            adView =  view.findViewById(R.id.adView);
            // The ad request is built and sent when the holder is created, not on each bind.
            AdRequest.Builder builder = new AdRequest.Builder();
            adView.loadAd(builder.build());
        }
    }
}

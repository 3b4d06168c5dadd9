/*
 * The constructor attaches the list adapter and binds DownloadService; once connected, the
 * controller registers as the service's listener and shows the binder's list of downloading
 * mangas. Every listener callback except onPageUpdated redraws the whole list. stop and destroy
 * unregister and unbind, and the binder and bound flags make a second call do nothing.
 * clearFinished changes both the shown list and each removed manga's stored row.
 */
package com.telroza.manga_fans.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.activity.DownloadsActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.service.DownloadService;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Controller of the downloads screen: binds the download service and lists its mangas, newest
 * first, with their downloaded chapters. A row opens the manga's detail screen.
 */
public class DownloadController implements DownloadService.DownloadListener {
    private DownloadsActivity activity;
    private DownloadService.DownloadBinder binder;
    /**
     * Empty until the service connects, so the list starts blank; then replaced by the list the
     * binder returns.
     */
    private ArrayList<MangaInfo> mangas = new ArrayList<>();
    private DownloadAdapter adapter = new DownloadAdapter();
    /**
     * Holds the result of bindService so unbindService is only called after a successful bind.
     */
    private boolean bound;
    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast relies on the service returning its DownloadBinder from onBind.
            binder = (DownloadService.DownloadBinder) service;
            binder.registerListener(DownloadController.this);
            mangas = binder.getDownloadingMangas();
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // The list keeps its last content, and stop then skips unregistering.
            binder = null;
        }
    };

    public DownloadController(DownloadsActivity activity) {
        this.activity = activity;
        activity.getDownloadList().setLayoutManager(new LinearLayoutManager(activity));
        activity.getDownloadList().setAdapter(adapter);
        // BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected arrives
        // later, not within this call.
        bound = activity.bindService(new Intent(activity, DownloadService.class), connection, Context.BIND_AUTO_CREATE);
    }

    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                activity.finish();
                return true;
            case R.id.action_clear_finished:
                clearFinished();
                return true;
        }
        // Other items are left for the activity to handle.
        return false;
    }

    /**
     * Drops the completed mangas from the list, also for later starts of the service.
     */
    private void clearFinished() {
        // Walks backwards so a removal never shifts an unvisited row: going forward over two
        // complete mangas, removing index 0 would move the second to 0 and i = 1 would skip it.
        for (int i = mangas.size() - 1; i >= 0; i--) {
            MangaInfo manga = mangas.get(i);
            if (manga.isComplete()) {
                mangas.remove(i);
                // Only the add_cache_time column is written; after a DbException the manga is
                // still gone from the shown list.
                manga.setAdd_cache_time(0);
                try {
                    activity.getMyApp().getDbManager().update(manga, "add_cache_time");
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    public void stop() {
        if (binder != null) {
            binder.unregisterListener(this);
            binder = null;
        }
        if (bound) {
            activity.unbindService(connection);
            bound = false;
        }
    }

    public void destroy() {
        stop();
    }

    @Override
    public void onMangaUpdated(MangaInfo manga) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onChapterUpdated(MangaInfo manga, Chapter chapter) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPageUpdated(MangaInfo manga, Chapter chapter, MangaPage page) {
    }

    @Override
    public void onChapterDownloaded(MangaInfo manga, Chapter chapter) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMangaAdded(MangaInfo manga) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onMangaRemoved(MangaInfo manga) {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDownloadItemChanged(int position) {
        adapter.notifyDataSetChanged();
    }

    private class DownloadAdapter extends RecyclerView.Adapter<DownloadHolder> {
        @Override
        public DownloadHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            DownloadHolder holder = new DownloadHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_download, parent, false));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is the position set in onBindViewHolder.
                    MangaInfo manga = mangas.get((int) v.getTag());
                    Intent intent = new Intent(activity, MangaDetailActivity.class);
                    intent.putExtra("mangaInfo", manga);
                    intent.putExtra("mangaSource", manga.getMangaSource());
                    intent.putExtra("showDownload", true);
                    activity.startActivity(intent);
                }
            });
            return holder;
        }

        /**
         * Progress is the chapters downloaded out of those chosen for download.
         */
        @Override
        public void onBindViewHolder(DownloadHolder holder, int position) {
            MangaInfo manga = mangas.get(position);
            holder.itemView.setTag(position);
            // The cover is loaded asynchronously with the activity's image options.
            x.image().bind(holder.cover, manga.getThumpURL(), activity.getImageOptions());
            holder.name.setText(manga.getName());
            int downloaded = 0;
            int chosen = 0;
            for (Chapter chapter : manga.getChapters()) {
                // Chapters with willCache -1, 0, 1, 1, 2 give chosen 4 and downloaded 2, shown as
                // "2 / 4 chapters".
                if (chapter.getWillCache() != -1) {
                    chosen++;
                }
                if (chapter.getWillCache() == 1) {
                    downloaded++;
                }
            }
            holder.progress.setText(downloaded + " / " + chosen + " chapters");
        }

        @Override
        public int getItemCount() {
            return mangas.size();
        }
    }

    private static class DownloadHolder extends RecyclerView.ViewHolder {
        private final ImageView cover;
        private final TextView name;
        private final TextView progress;

        DownloadHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.download_cover);
            name = (TextView) itemView.findViewById(R.id.download_name);
            progress = (TextView) itemView.findViewById(R.id.download_progress);
        }
    }
}

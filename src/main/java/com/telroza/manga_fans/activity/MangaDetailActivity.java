package com.telroza.manga_fans.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.components.RatingView;
import com.telroza.manga_fans.controller.MangaDetailPresenter;

/**
 * The manga detail screen: cover, names, author, genres, status, rating and the source link above
 * the summary and chapters tabs. The detail menu lives in its own toolbar, inflated before the
 * presenter loads the manga. MangaDetailPresenter does the work.
 */
public class MangaDetailActivity extends BaseActivity {
    private MangaDetailPresenter presenter;
    private ImageView coverImage;
    private TextView titleView;
    private TextView subtitleView;
    private TextView genresView;
    private TextView authorView;
    private TextView artistView;
    private TextView releaseView;
    private TextView statusView;
    private TextView sourceView;
    private RatingView ratingView;
    private TabLayout tabLayout;
    private ViewPager pager;
    private Toolbar toolbarMenu;
    private View progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manga_detail);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();
        coverImage = (ImageView) findViewById(R.id.cover_image);
        titleView = (TextView) findViewById(R.id.title_view);
        subtitleView = (TextView) findViewById(R.id.subtitle_view);
        genresView = (TextView) findViewById(R.id.genres_view);
        authorView = (TextView) findViewById(R.id.author_view);
        artistView = (TextView) findViewById(R.id.artist_view);
        releaseView = (TextView) findViewById(R.id.release_view);
        statusView = (TextView) findViewById(R.id.status_view);
        sourceView = (TextView) findViewById(R.id.source_view);
        ratingView = (RatingView) findViewById(R.id.rating_view);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        pager = (ViewPager) findViewById(R.id.pager);
        progressBar = findViewById(R.id.progress_bar);
        toolbarMenu = (Toolbar) findViewById(R.id.toolbar_menu);
        // The presenter reads the menu's items when it shows a stored copy inside reload(), so the
        // menu is inflated first, and the receiver is registered before reload() uses it.
        toolbarMenu.inflateMenu(R.menu.manga_detail);
        toolbarMenu.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                return presenter.onOptionsItemSelected(item);
            }
        });
        registerNetworkReceiver();
        presenter = new MangaDetailPresenter(this);
        presenter.handleIntent(getIntent());
        presenter.reload();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return presenter.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        presenter.handleIntent(intent);
    }

    @Override
    protected void onDestroy() {
        presenter.onDestroy();
        super.onDestroy();
    }

    /**
     * Offline with no stored copy: the spinner stays and the title says the screen waits for the
     * network.
     */
    public void showLoading() {
        progressBar.setVisibility(View.VISIBLE);
        titleView.setText(R.string.detail_waiting_network);
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getSubtitleView() {
        return subtitleView;
    }

    public TextView getGenresView() {
        return genresView;
    }

    public TextView getAuthorView() {
        return authorView;
    }

    public TextView getArtistView() {
        return artistView;
    }

    public TextView getReleaseView() {
        return releaseView;
    }

    public TextView getStatusView() {
        return statusView;
    }

    public TextView getSourceView() {
        return sourceView;
    }

    public RatingView getRatingView() {
        return ratingView;
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public ViewPager getPager() {
        return pager;
    }

    public Toolbar getToolbarMenu() {
        return toolbarMenu;
    }

    public View getProgressBar() {
        return progressBar;
    }
}

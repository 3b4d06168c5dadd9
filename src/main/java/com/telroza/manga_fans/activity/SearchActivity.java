package com.telroza.manga_fans.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.adapter.LoadMoreScrollListener;
import com.telroza.manga_fans.adapter.MangaResultAdapter;
import com.telroza.manga_fans.adapter.SearchHistoryAdapter;
import com.telroza.manga_fans.listener.MangaInfoListener;
import com.telroza.manga_fans.listener.MangaListListener;
import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.ParserFactory;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlSearchHistory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xutils.DbManager;
import org.xutils.ex.DbException;

/**
 * Searches the catalogue's source (extra "mangaSource"). While the query is empty the saved
 * search history shows; a search shows the source's banner and its results, page by page.
 */
public class SearchActivity extends BaseActivity implements MangaInfoListener, MangaListListener {
    private MangaSource source;
    private BaseScraper scraper;
    private EditText searchInput;
    private RecyclerView historyList;
    private RecyclerView resultList;
    private View progressBar;
    private ArrayList<SqlSearchHistory> histories;
    private SearchHistoryAdapter historyAdapter;
    private ArrayList<MangaInfo> results = new ArrayList<>();
    private MangaResultAdapter resultAdapter;
    private String query;
    private int page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        setupActionBar();
        searchInput = (EditText) findViewById(R.id.search_input);
        historyList = (RecyclerView) findViewById(R.id.history_list);
        resultList = (RecyclerView) findViewById(R.id.result_list);
        progressBar = findViewById(R.id.progress_bar);

        source = (MangaSource) getIntent().getSerializableExtra("mangaSource");
        scraper = ParserFactory.create(source);
        scraper.setMangaSource(source);
        scraper.setMangaInfoListener(this);
        scraper.setMangaListListener(this);

        histories = new ArrayList<>();
        historyAdapter = new SearchHistoryAdapter(this, histories);
        historyAdapter.setListener(new SearchHistoryAdapter.SearchActionListener() {
            @Override
            public void onItemClick(View view) {
                String words = histories.get((int) view.getTag()).getWords();
                searchInput.setText(words);
                searchInput.setSelection(words.length());
                search(words);
            }

            @Override
            public void onDeleteClick(View view) {
                SqlSearchHistory history = histories.remove((int) view.getTag());
                try {
                    getMyApp().getDbManager().delete(history);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                historyAdapter.notifyDataSetChanged();
            }
        });
        historyList.setLayoutManager(new LinearLayoutManager(this));
        historyList.setAdapter(historyAdapter);
        loadHistory();

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String words = v.getText().toString().trim();
                if (words.length() > 0) search(words);
                return true;
            }
        });
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    resultList.setVisibility(View.GONE);
                    historyList.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Newest first.
     */
    private void loadHistory() {
        try {
            List<SqlSearchHistory> saved = getMyApp().getDbManager().selector(SqlSearchHistory.class)
                    .orderBy("search_time", true).findAll();
            histories.clear();
            if (saved != null) histories.addAll(saved);
        } catch (DbException e) {
            e.printStackTrace();
        }
        historyAdapter.notifyDataSetChanged();
    }

    /**
     * Words searched before keep their one row, with a new time.
     */
    private void saveHistory(String words) {
        DbManager db = getMyApp().getDbManager();
        try {
            SqlSearchHistory history = db.selector(SqlSearchHistory.class).where("words", "=", words).findFirst();
            if (history == null) history = new SqlSearchHistory(words, System.currentTimeMillis());
            else history.setSearch_time(System.currentTimeMillis());
            db.saveOrUpdate(history);
        } catch (DbException e) {
            e.printStackTrace();
        }
        loadHistory();
    }

    /**
     * Starts a new result list from page 0, headed by the source's banner.
     */
    private void search(String words) {
        query = words;
        page = 0;
        saveHistory(words);
        results = new ArrayList<>();
        resultAdapter = new MangaResultAdapter(results);
        // setListener must come first: it creates the banner positions addSourceView uses.
        resultAdapter.setListener(new MangaResultAdapter.ResultClickListener() {
            @Override
            public void onResultItemClick(View v) {
                MangaInfo manga = results.get((Integer) v.getTag());
                Intent intent = new Intent(SearchActivity.this, MangaDetailActivity.class);
                intent.putExtra("mangaInfo", manga);
                intent.putExtra("mangaSource", source);
                startActivity(intent);
            }
        });
        resultAdapter.addSourceView(new View(this), source.getSourceName());
        GridLayoutManager layoutManager = new GridLayoutManager(this, 1);
        resultList.setLayoutManager(layoutManager);
        resultList.setAdapter(resultAdapter);
        resultList.clearOnScrollListeners();
        resultList.addOnScrollListener(new LoadMoreScrollListener(layoutManager) {
            @Override
            public void onLoadMore() {
                // The catalogue's rule: pages advance while below getTotalPages() - 1.
                if (page < scraper.getTotalPages() - 1) {
                    page++;
                    progressBar.setVisibility(View.VISIBLE);
                    scraper.newSearchRequest(query, page);
                }
            }
        });
        historyList.setVisibility(View.GONE);
        resultList.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.VISIBLE);
        scraper.newSearchRequest(query, 0);
    }

    @Override
    public void onListLoaded(ArrayList<MangaInfo> items) {
        progressBar.setVisibility(View.GONE);
        results.addAll(items);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onInfoLoaded(MangaInfo item) {
        results.add(item);
        resultAdapter.notifyDataSetChanged();
    }

    @Override
    public void onLoadFinished() {
        progressBar.setVisibility(View.GONE);
        if (results.isEmpty()) Toast.makeText(this, R.string.no_results, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onError(IOException e) {
        onRequestError(e);
    }

    /**
     * Failed requests of the scrapers that report to their list listener.
     */
    @Override
    public void onRequestError(Throwable e) {
        progressBar.setVisibility(View.GONE);
        Toast.makeText(this, getString(R.string.search_error, e.getMessage()), Toast.LENGTH_LONG).show();
    }

    @Override
    public void onLoadFailed() {
    }

    @Override
    public void onFiltersReady() {
    }

    @Override
    protected void onDestroy() {
        scraper.cancelAll();
        super.onDestroy();
    }
}

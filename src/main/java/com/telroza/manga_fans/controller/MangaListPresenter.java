/*
 * Drives the main manga list screen: the int extra "listfor" picks an online source list (46),
 * favourites (890), read history (344) or the update notice list (214), and the code builds the
 * drawer's source menu, the RecyclerView and a scraper from ParserFactory for the saved source.
 * Results return through listener callbacks that append to the shared mangaList behind the
 * adapter, so setupRecyclerView must run before setupDataLoader, whose stored lists call
 * onListLoaded at once. Source filters fill the right drawer, and chosen options become tags that
 * reset paging and reload. The header card reopens the last read chapter by stacking the detail
 * and reader screens.
 */
package com.telroza.manga_fans.controller;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telroza.manga_fans.NetWorkStateChangeReceiver;
import com.telroza.manga_fans.R;
import com.telroza.manga_fans.adapter.ListSpanSizeLookup;
import com.telroza.manga_fans.adapter.LoadMoreScrollListener;
import com.telroza.manga_fans.adapter.MangaListAdapter;
import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.activity.MangaDetailActivity;
import com.telroza.manga_fans.activity.PageActivity;
import com.telroza.manga_fans.activity.SearchActivity;
import com.telroza.manga_fans.db.MangaInfoDao;
import com.telroza.manga_fans.dialog.AppUpdateDialog;
import com.telroza.manga_fans.dialog.DeleteMangaDialog;
import com.telroza.manga_fans.dialog.DownloadNetworkHelper;
import com.telroza.manga_fans.components.FilterGroupView;
import com.telroza.manga_fans.components.TagView;
import com.telroza.manga_fans.data.DataReader;
import com.telroza.manga_fans.debug.CrashLogger;
import com.telroza.manga_fans.debug.DrawableIconHelper;
import com.telroza.manga_fans.debug.NetworkUtils;
import com.telroza.manga_fans.model.ListMode;
import com.telroza.manga_fans.source.AppUpdateResult;
import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.FilterGroup;
import com.telroza.manga_fans.source.PageLoader;
import com.telroza.manga_fans.source.ParserFactory;
import com.telroza.manga_fans.listener.MangaListListener;
import com.telroza.manga_fans.listener.PageListener;
import com.telroza.manga_fans.listener.SourceHandler;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaSource;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;
import com.telroza.manga_fans.sqlEntrity.UpdateInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;
import org.xutils.x;

/**
 * Several listener interfaces meet here, so scrapers, the network receiver and filter views all
 * call back into one object that owns mangaList, the adapter and dataLoader, which holds the page
 * index and the filters.
 */
public class MangaListPresenter  implements
        NetWorkStateChangeReceiver.NetworkStateListener,
        FilterGroupView.ItemSelectListener,
        BaseScraper.Observer, PageListener, MangaListListener,SourceHandler {
    /**
     * Until init reads the intent extra this holds 890; the switch statements below treat 46, 890,
     * 344 and 214 as the list kinds.
     */
    public  int listFor=890;
    private MainActivity activity;
    /**
     * Blocks a second openHistory while one is still resolving; it is cleared when the detail
     * screens open or when the lookup stops early.
     */
    private boolean isOpening=false;
    /**
     * Rows the adapter renders; onListLoaded appends to it, and item views carry their index in it
     * as their tag.
     */
    private ArrayList<MangaInfo> mangaList;
    private RecyclerView recyclerView;
    private MangaListAdapter adapter;
    private MangaSource source;
    private GridLayoutManager gridLayoutManager;
    private Resources resources;
    private BaseScraper dataLoader;
    private PageLoader loadTask;
    /**
     * Holds the chapter from the newest history row, which openMangaDetail passes to the reader as
     * "chapterTag".
     */
    int chapterSort=0;
    /**
     * Kept in fields because the manga fetch in openHistory finishes later, in onMangaLoaded,
     * which needs the stored id and source.
     */
    MangaInfo historyManga;
    MangaSource historySource;
    /**
     * The source menu is built before init, so it exists even when init stops early for lack of
     * network.
     */
    public MangaListPresenter(MainActivity activity){
        this.activity=activity;

        buildSourceMenu();
        init();
    }
    public void init(){
        // When the extra is absent the screen defaults to the online source list.
        listFor=activity.getIntent().getIntExtra("listfor",46);
        if (listFor==46) {

            // Offline, no loader is made; this presenter listens for the network, and
            // onNetworkAvailable runs init again because dataLoader is still null.
            if (!NetworkUtils.isNetworkAvailable(activity)) {
                activity.registerNetworkReceiver();

                activity.getNetworkReceiver().setNetworkStateListener(this);

                DownloadNetworkHelper downloadNetworkHelper = new DownloadNetworkHelper(activity);
                downloadNetworkHelper.show(828);
            }else {
                activity.getProgressBar().setVisibility(View.VISIBLE);
                //init source
                loadSource();
                setupRecyclerView();
                setupDataLoader();
                loadHistoryCard();
            }
        }else {
            activity.getProgressBar().setVisibility(View.VISIBLE);
            //init source
            loadSource();
            setupRecyclerView();
            setupDataLoader();
            loadHistoryCard();
        }
        // A launch counter makes the left drawer open on the first init and then again every 800th
        // time: 0 opens and stores 1, later values step up, and 799 steps to 800, which wraps to 0
        // so the next init opens it.
        int times=activity.getMyApp().getPreferences().getInt("isOpenDrawer",0);
        if (times==0){
            activity.getDrawerLayout().openDrawer(Gravity.START);

            activity.getMyApp().getPreferences().edit().putInt("isOpenDrawer",times+1).commit();
        }else {
            times++;
            if (times>=800)times=0;
            activity.getMyApp().getPreferences().edit().putInt("isOpenDrawer",times).commit();

        }
    }
    /**
     * Item ids are 1000000000 plus the source's index in getSources, so an id maps back to the
     * list index; the skipped source leaves a gap in the ids.
     */
    private void buildSourceMenu(){
        SubMenu menu = activity.getNavMenu().findItem(R.id.nav_sub_source).getSubMenu();
        //add Source Button in Drawer
        ArrayList<MangaSource> sources=activity.getMyApp().getSources();
        for (int i=0;i<sources.size();i++){
            if (!sources.get(i).getSourceName().equals("Free Manga To")){
                menu.add(0,1000000000+i,i,"     "+sources.get(i).getSourceName());

            }
        }
        // The saved "source_id" is an index into the same list, and only the matching item is
        // checked.
        int sourceID=activity.getMyApp().getPreferences().getInt("source_id", 0);
        for (int i=0;i<sources.size();i++){
            // The skipped source has no item to check.
            if (sources.get(i).getSourceName().equals("Free Manga To")) continue;
            if (i==sourceID){
                menu.findItem(1000000000+i).setChecked(true);
            }else {
                menu.findItem(1000000000+i).setChecked(false);
            }
        }

        // An exclusive checkable group lets only one source appear selected at a time.
        menu.setGroupCheckable(0,true,true);
    }
    /**
     * The saved index is used only while it is inside the list; for example, with 5 sources and a
     * saved 7, index 0 is used.
     */
    public void loadSource(){
        int lastPoint = activity.getMyApp().getPreferences().getInt("source_id",0);
        try{
            if (lastPoint<activity.getMyApp().getSources().size())this.source=activity.getMyApp().getSources().get(lastPoint);
            else this.source=activity.getMyApp().getSources().get(0);
        }catch(NullPointerException e){
            this.source=activity.getMyApp().getSources().get(0);
        }
    }
    /**
     * Wires the scraper for the current source to this presenter for lists and events, then starts
     * the list that listFor asks for.
     */
    private void setupDataLoader(){
        dataLoader=ParserFactory.create(source);
        // setContext is called only for the source whose base URL matches this one.
        if ("http://mangafreak.net".equals(source.getBaseURL())){
            dataLoader.setContext(activity);
        }

        dataLoader.setMangaSource(source);
        dataLoader.setMangaListListener(this);
        dataLoader.setObserver(this);

        switch (listFor){
            case 46:// source list
                // Only this first page request is kept in loadTask, and it is what cancelLoadTask
                // can stop; later pages from scrolling are not kept.
                loadTask=dataLoader.newPageRequest(3, 0 );
                activity.getSupportActionBar().setTitle(source.getSourceName());
                break;
            case 890:// favourite
                activity.getSupportActionBar().setTitle("My Favourites ");
                // Stored lists are read from the database and passed straight to the same
                // listener, so they are displayed by the same path as scraped pages.
                dataLoader.getMangaListListener().onListLoaded(MangaInfoDao.getFavourites(activity.getMyApp().getDbManager()));
                break;
            case 344:// read history
                activity.getSupportActionBar().setTitle("Read History");
                dataLoader.getMangaListListener().onListLoaded(MangaInfoDao.getReadHistory(activity.getMyApp().getDbManager()));
                break;
            case 214:// update notice
                activity.getSupportActionBar().setTitle("Update Notice List");
                ArrayList<MangaInfo> updates=MangaInfoDao.getUpdateList(activity.getMyApp().getDbManager());
                dataLoader.getMangaListListener().onListLoaded(updates);
                // Each manga on the list is fetched again from its own source, and
                // onMangaRefreshed counts its new chapters.
                for (int i=0;i<updates.size();i++){
                    BaseScraper checker=ParserFactory.create(updates.get(i).getMangaSource());
                    checker.setMangaSource(updates.get(i).getMangaSource());
                    checker.setSourceHandler(this);
                    checker.newMangaRefreshRequest(updates.get(i));
                }
                break;
        }

    }
    /**
     * Runs from init and from refreshFilterTags; each run makes a fresh list and adapter, so rows
     * shown before are dropped.
     */
    private void setupRecyclerView(){

            recyclerView= activity.getRecyclerView();
            recyclerView.setHasFixedSize(true);
            gridLayoutManager = new GridLayoutManager(activity, 1);

            recyclerView.setLayoutManager(gridLayoutManager);



            mangaList = new ArrayList<MangaInfo>();

            // Only the online source list uses the one-argument adapter; stored lists use the
            // three-argument form.
            if (listFor==46)adapter = new MangaListAdapter(mangaList);
            else adapter = new MangaListAdapter(mangaList, true,false);
            recyclerView.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            adapter.setOnItemClickListener(new MangaListAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view) {
                    // The tag is the row's position in mangaList, set by the adapter.
                    int index = (int) view.getTag();
                    MangaInfo manga = mangaList.get(index);
                    Intent mangaDetailIntent = new Intent(activity, MangaDetailActivity.class);
                    mangaDetailIntent.putExtra("mangaInfo", manga);
                    // Online rows all belong to the current source, while stored lists can mix
                    // sources, so each row there supplies its own.
                    if (listFor==46)mangaDetailIntent.putExtra("mangaSource", source);
                    else mangaDetailIntent.putExtra("mangaSource", manga.getMangaSource());
                    mangaDetailIntent.putExtra("downloadAction", 1153);
                    // An updated manga on the update list opens with its new chapters marked.
                    if (listFor==214){
                        UpdateInfo info=MangaInfoDao.findUpdateInfo(activity.getMyApp().getDbManager(), manga.getId());
                        if (info.isIs_updateed())mangaDetailIntent.putExtra("showNewNumber", info.getUpdate_chapter_num());
                    }
                    activity.startActivity(mangaDetailIntent);


                }

                @Override
                public void onDeleteClick(View view) {



                    // The dialog receives the tapped position, the list kind, and the shared list
                    // and adapter.
                    DeleteMangaDialog deleteDialog = new DeleteMangaDialog( activity, (int) view.getTag(),listFor, mangaList,adapter);



                }
            });
            // Paging applies only to the online source list. The previous list's listener goes,
            // or it would ask for its own next page into the new list.
            recyclerView.clearOnScrollListeners();
            if (listFor == 46)recyclerView.addOnScrollListener(new LoadMoreScrollListener(gridLayoutManager) {
                @Override
                public void onLoadMore() {
                    if (NetworkUtils.isNetworkAvailable(activity)) {
                        Log.d("cha::::::", "onLoadMore: "+dataLoader.getPageIndex()+":::::::"+dataLoader.getTotalPages());
                        // Pages advance while the index is below getTotalPages() - 1. For example,
                        // with a page count of 5, indexes 1 to 4 are requested after the first
                        // page 0, and then the end-of-list callback fires.
                        if (dataLoader.getPageIndex()<dataLoader.getTotalPages()-1){
                        dataLoader.setPageIndex(dataLoader.getPageIndex() + 1);
                        dataLoader.newPageRequest(3,dataLoader.getPageIndex());}else {

                            if (dataLoader.getMangaListListener()!=null)dataLoader.getMangaListListener().onLoadFinished();

                        }
                    } else {
                        DownloadNetworkHelper downloadNetworkHelper = new DownloadNetworkHelper(activity);
                        downloadNetworkHelper.show(828);
                    }
                }
            });


            // The span lookup is tied to this adapter and layout manager, and the saved list mode
            // (660, the list, by default) is applied last.
            ListSpanSizeLookup listSpanSizeLookup = new ListSpanSizeLookup(adapter, gridLayoutManager);
            gridLayoutManager.setSpanSizeLookup(listSpanSizeLookup);
            setListMode(activity.getMyApp().getPreferences().getInt("list_mode",660),activity.getResources());



    }


    @Override
    public void onListLoaded(ArrayList<MangaInfo> mangaList) {
        activity.setFilterInfo(dataLoader.getFilterParams());
        activity.getProgressBar().setVisibility(View.GONE);
        int start=this.mangaList.size();
        // The loading footer is added once, on the first batch of an online list, and hidden again
        // by the error and end callbacks.
        if (listFor==46&&start==0)adapter.showFooter(LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.item_main_list_progressbar, recyclerView, false));

        for (int i=0;i<mangaList.size();i++){
            this.mangaList.add(mangaList.get(i));
        }
        adapter.notifyItemRangeInserted(start, mangaList.size());
        switch (listFor){
            case 46:
                activity.getSupportActionBar().setTitle(source.getSourceName());
                break;
            case 890:
                // Stored lists have no filters, so the right drawer is locked shut for them.
                activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.getRightDrawer());
                activity.getSupportActionBar().setTitle("My Favourites ");
                break;
            case 344:
                activity.getSupportActionBar().setTitle("Read History");
                activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.getRightDrawer());
                break;
            case 214:
                activity.getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.getRightDrawer());
                activity.getSupportActionBar().setTitle("Update Notify");
                break;
		}
        // Runs after every batch; checkUpdate itself limits how often the check really starts.
        checkUpdate();
    }
    @Override
    public void onFiltersReady() {
        setupFilters();
    }
    /**
     * Unlocks the right drawer, shows the options menu item at index 1, and appends one group view
     * per filter in order, so child i of the container matches filter i, which clearFilters relies
     * on.
     */
    private void setupFilters(){
        DrawerLayout drawerLayout = activity.getDrawerLayout();
        LinearLayout optionsPanel = activity.getRightDrawer();

        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, optionsPanel);




        activity.getOptionsMenu().getItem(1).setVisible(true);


        for (int i = 0; i < dataLoader.getFilters().size(); i++) {
            FilterGroup filter = dataLoader.getFilters().get(i);
            FilterGroupView filterGroupView = new FilterGroupView(activity);
            activity.getFilterContainer().addView(filterGroupView);
            filterGroupView.setData(filter);

            filterGroupView.setItemSelectListener(this);
            activity.getRightDrawer().invalidate();

        }
    }
    /**
     * Resets every group to its default option and redraws its view, then reloads through
     * refreshFilterTags and clears the filter parameter string.
     */
    public void clearFilters() {
        for (int i = 0; i < dataLoader.getFilters().size(); i++) {
            dataLoader.getFilters().get(i).selectDefault();
            FilterGroupView filterGroupView = (FilterGroupView) activity.getFilterContainer().getChildAt(i);
            filterGroupView.refreshSelection();
        }
        refreshFilterTags();
        dataLoader.setFilterParams("");
    }


    /**
     * Closes the drawer, empties the list and sets the page index to 0 before rebuilding the view
     * and applying the filters, so the list reloads from its first page.
     */
    public void refreshFilterTags() {
        if (activity.getDrawerLayout().isDrawerOpen(activity.getRightDrawer())) {
            activity.getDrawerLayout().closeDrawer(Gravity.END);
        }
        mangaList.clear();
        activity.getProgressBar().setVisibility(View.VISIBLE);

        dataLoader.setPageIndex(0);
        setupRecyclerView();
        dataLoader.applyFilters();

        activity.getTagContainer().removeAllViews();
        // Option 0 of each group is skipped; an option whose third field is "1" counts as selected
        // and gets a tag showing the group title and the option's first field.
        for (int i = 0; i < dataLoader.getFilters().size(); i++) {
            FilterGroup filter = dataLoader.getFilters().get(i);
            for (int j = 1; j < filter.getOptions().size(); j++) {
                if (filter.getOptions().get(j).get(2).equals("1")) {
                    TagView tag = new TagView(activity);
                    tag.setTags(filter.getTitle(), filter.getOptions().get(j).get(0));
                    activity.getTagContainer().addView(tag);
                    tag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // A tap finds the option by group title and option name, toggles it
                            // and reloads, then has each group view reset its selection to match.
                            TagView tag = (TagView) view;
                            String filterTag = tag.getFilterName();
                            String tagName = tag.getTagName();
                            for (int i = 0; i < dataLoader.getFilters().size(); i++) {
                                if (dataLoader.getFilters().get(i).getTitle().equals(filterTag)) {
                                    FilterGroup targetFilter = dataLoader.getFilters().get(i);
                                    for (int j = 1; j < targetFilter.getOptions().size(); j++) {
                                        if (targetFilter.getOptions().get(j).get(0).equals(tagName)) {
                                            targetFilter.toggleOption(j);
                                            refreshFilterTags();
                                        }
                                    }
                                }
                            }
                            for (int i = 0; i < activity.getFilterContainer().getChildCount(); i++) {
                                FilterGroupView groupView = (FilterGroupView) activity.getFilterContainer().getChildAt(i);
                                groupView.resetSelection();
                            }
                        }
                    });
                }
            }
        }
        // The tag strip is shown only while at least one tag exists.
        if (activity.getTagContainer().getChildCount() > 0) activity.getTagScroll().setVisibility(View.VISIBLE);

        else activity.getTagScroll().setVisibility(View.GONE);

    }
    @Override
    public void onRequestError(Throwable e) {
        adapter.hideFooter();
        Snackbar.make(recyclerView, "Load Error  ", Snackbar.LENGTH_LONG)
                .setAction("Action", null).show();
        CrashLogger.getInstance().writeLog("e" + e.getLocalizedMessage());
    }

    @Override
    public void onLoadFailed() {
        adapter.hideFooter();
        Snackbar.make(recyclerView, "Can not get source data, please  try again", Snackbar.LENGTH_INDEFINITE).setAction("Try Again", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataLoader!= null) {
                    dataLoader.newPageRequest(3, dataLoader.getPageIndex());
                }
            }
        }).show();

    }

    @Override
    public void onLoadFinished() {
        adapter.hideFooter();
        Snackbar.make(recyclerView, "no more ", Snackbar.LENGTH_LONG)
                .setAction("ok", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).show();
        activity.getProgressBar().setVisibility(View.GONE);
    }




    /**
     * Maps 660 to the list (one column, two on wide screens) and 661, 662 and 663 to small, normal
     * and large grids whose column count comes from DrawableIconHelper; any other value keeps grid
     * mode with one column and the list mode, and the value is saved as given.
     */
    public void setListMode(int listMode, Resources resources)
    {
        int spanSize = 1;
        Boolean isGirdMode = true;
        ListMode avaliableListMode = ListMode.LIST;
        this.resources=resources;
        switch (listMode)
        {
            default:
                break;
            case 660:
                spanSize = 1;
                isGirdMode = false;
                if (DrawableIconHelper.isWideScreen(activity)) spanSize = 2;
                avaliableListMode = ListMode.LIST;
                break;
            case 661:
                avaliableListMode = ListMode.SMALL_GRID;
                spanSize = DrawableIconHelper.getSpanCount(resources, avaliableListMode);
                break;
            case 662:
                avaliableListMode = ListMode.NORMAL_GRID;
                spanSize = DrawableIconHelper.getSpanCount(resources, avaliableListMode);
                break;
            case 663:
                avaliableListMode = ListMode.LARGE_GRID;
                spanSize = DrawableIconHelper.getSpanCount(resources, avaliableListMode);
                break;
        }
        activity.getMyApp().getPreferences().edit().putInt("list_mode", listMode).commit();
        applyLayoutSpan(isGirdMode, spanSize, avaliableListMode);
    }

    /**
     * setGridMode reports whether the adapter's mode changed; setting the adapter again then makes
     * the RecyclerView drop its current item views and build them for the other layout.
     */
    public void applyLayoutSpan(Boolean isGridMode,int newSpan, ListMode listMode)
    {

        // Work happens only when the span count or the list/grid mode changes (a large grid can
        // have one column, as the list has). The first fully visible position is captured
        // beforehand and scrolled back to afterwards, so the reader keeps their place.
        GridLayoutManager layoutLayoutManager = (GridLayoutManager)recyclerView.getLayoutManager();
        int currentPos = layoutLayoutManager.findFirstCompletelyVisibleItemPosition();
        int span = layoutLayoutManager.getSpanCount();
        boolean modeChanged = adapter.setGridMode(isGridMode);
        if (span != newSpan || modeChanged)
        {
            layoutLayoutManager.setSpanCount(newSpan);
            if (modeChanged) {
                recyclerView.setAdapter(adapter);
            }
            recyclerView.scrollToPosition(currentPos);

        }
    }

    public void handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_filter:
                if (!activity.getDrawerLayout().isDrawerOpen(activity.getRightDrawer())) {
                    activity.getDrawerLayout().openDrawer(Gravity.END);
                }
                break;
            case R.id.action_search:
                // The search screen gets the list type and the current source.
                activity.startActivity(new Intent(activity, SearchActivity.class).putExtra("provider", getListType()).putExtra("mangaSource", source));
                break;
        }
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) { // recreate the activity when the theme setting changed
        switch (requestCode) {
            case 795:
                // The activity is recreated only when the stored theme index differs from the one
                // it was built with.
                if (activity.getThemeIndex() != DrawableIconHelper.getThemeIndex(activity)) {
                    activity.recreate();
                }
                break;
        }
    }
    /**
     * Always reports list type 1 to the search screen.
     */
    public int getListType() {
        return 1;
    }
    public void cancelLoadTask(){
        if (loadTask != null) {
            loadTask.cancel();
        }

    }
    /**
     * Takes the newest history row, finds its stored manga and source, and opens the chapter:
     * directly when MangaInfoDao has the manga, otherwise after a scraper fetch that ends in
     * onMangaLoaded.
     */
    public void openHistory() {

        if (isOpening) return;
        isOpening=true;
		activity.getDrawerLayout().closeDrawer(Gravity.START);

        activity.getProgressBar().setVisibility(View.VISIBLE);
        DbManager db= activity.getMyApp().getDbManager();
        try {
            // Sorted by last read time, descending, so the most recent read comes first.
            SqlHistory history= db.selector(SqlHistory.class).orderBy("last_read_time",true).findFirst();
            if (history==null){
                activity.getProgressBar().setVisibility(View.GONE);
                Toast.makeText(activity,"Error :reading history is empty",Toast.LENGTH_LONG).show();
                isOpening=false;
                return;
            }
            chapterSort = history.getChapter_sort();
            historyManga=db.selector(MangaInfo.class).where("id","=",history.getM_id()).findFirst();

            if (historyManga==null){
                // History whose manga row is gone is deleted, and the guard is cleared before the
                // call repeats so the next newest row is tried; each pass removes rows, so the
                // repeats end when history is empty.
                db.delete(SqlHistory.class, WhereBuilder.b("m_id","=",history.getM_id()));

                isOpening=false;
                openHistory();
                return;
            }
            historySource=db.selector(MangaSource.class).where("s_id","=",historyManga.getManga_source_id()).findFirst();
            historyManga.setMangaSource(source);

            BaseScraper historyLoader=ParserFactory.create(historySource);
            historyLoader.setMangaSource(historySource);
            historyLoader.setPageListener(this);
            MangaInfo info  = MangaInfoDao.findManga(db, historyManga, historySource);
            if (info ==null){

                historyLoader.newMangaRequest(historyManga);
            }else {
                historyManga=info;
                historyManga.setMangaSource(historySource);
                openMangaDetail(historyManga, historySource);
            }
        } catch (DbException e) {
            e.printStackTrace();
            isOpening=false;
        }
    }



    /**
     * startActivities puts the detail screen under the reader, so leaving the reader lands on that
     * manga's detail; the reader gets the history chapter and historySource.
     */
    public void openMangaDetail(MangaInfo manga, MangaSource source) {
        activity.getProgressBar().setVisibility(View.GONE);
        Intent[] activitys=new Intent[]{null,null};
        Intent mangaDetailIntent = new Intent(activity, MangaDetailActivity.class);
        mangaDetailIntent.putExtra("mangaInfo", manga);
        if (listFor == 46)mangaDetailIntent.putExtra("mangaSource", source);
        else mangaDetailIntent.putExtra("mangaSource", manga.getMangaSource());
        mangaDetailIntent.putExtra("downloadAction", 1153);
        activitys[0]=mangaDetailIntent;
        Intent readIntent = new Intent(activity, PageActivity.class);
        readIntent.putExtra("mangaInfo", manga);
        readIntent.putExtra("chapterTag", chapterSort);
        readIntent.putExtra("mangaSource", historySource);
        activitys[1]=readIntent;
        activity.startActivities(activitys);
        isOpening=false;
    }
    @SuppressLint("RestrictedApi")
    public void loadHistoryCard(){
        DbManager db= activity.getMyApp().getDbManager();
        try {
            SqlHistory history= db.selector(SqlHistory.class).orderBy("last_read_time",true).findFirst();
            MangaInfo manga=null;
            if (history!=null){
                 manga= db.selector(MangaInfo.class).where("id","=",history.getM_id()).findFirst();
                if (manga==null) {
                    return;
                }else {
                    activity.getFab().setVisibility(View.VISIBLE);
                    x.image().bind(activity.getHeaderImage(), manga.getThumpURL(), activity.getImageOptions());
                    activity.getHeaderTitle().setText(" Recently Read: [" +  manga.getName() + "]");
                    // The content line is emptied and hidden so only the title shows.
                    activity.getHeaderContent().setText("");
                    activity.getHeaderContent().setVisibility(View.GONE);
                    activity.getHeaderImage().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openHistory();
                        }
                    });
                }
            }

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMangaLoaded(MangaInfo manga) {
        // The fetched manga carries the stored row's id and source, so later screens act on the
        // saved record.
        manga.setId(historyManga.getId());
        manga.setMangaSource(historySource);
        openMangaDetail(manga, historySource);
    }

    /**
     * Rebuilds the header card from the current newest history row.
     */
    public void refreshHistoryCard() {
        loadHistoryCard();
    }

    @Override
    public void onItemSelected(View view, String filterName) {

    }
    @Override
    public void onExceptionReceived(Exception e) {
        CrashLogger.getInstance().logException(e);
    }








    @Override
    public void onNetworkAvailable() {
        if (dataLoader!=null)dataLoader.newPageRequest(3,dataLoader.getPageIndex());
        else {
            init();
        }
    }

    @Override
    public void onNetworkLost() {
        if (dataLoader!=null)dataLoader.newPageRequest(3,dataLoader.getPageIndex());
        else {
            init();
        }
    }

    @Override
    public void onLoadError(IOException e) {




    }
    @Override
    public void onMangaRefreshed(MangaInfo manga) {
        try {
            MangaInfo oldManga=activity.getMyApp().getDbManager().selector(MangaInfo.class).where("mangaURL","=",manga.getMangaURL()).findFirst();
            if (oldManga!=null){
                manga.setId(oldManga.getId());
                manga.setManga_source_id(oldManga.getManga_source_id());
                UpdateInfo info=activity.getMyApp().getDbManager().selector(UpdateInfo.class).where("m_id","=",manga.getId()).findFirst();
                if (info!=null){
                    int size=manga.getChapters().size();
                    long time=System.currentTimeMillis();

                    if (info.getTotal_chapter_num()==-1){
                        info.setTotal_chapter_num(size);
                        info.setAdd_time(time);
                        info.setLast_check_time(time);
                        if (size>0)
                        info.setLast_chapter_name(manga.getChapters().get(size-1).getChapterName());
                    }else if (size>info.getTotal_chapter_num()){
                        info.setLast_check_time(time);
                        info.setIs_updateed(true);
                        info.setUpdate_chapter_num(manga.getChapters().size()-info.getTotal_chapter_num());
                    }else {
                        info.setLast_check_time(time);
                    }

                    activity.getMyApp().getDbManager().saveOrUpdate(info);
                    // The update list on screen shows the new count at once.
                    if (listFor==214&&info.isIs_updateed()){
                        mangaList.clear();
                        adapter.notifyDataSetChanged();
                        onListLoaded(MangaInfoDao.getUpdateList(activity.getMyApp().getDbManager()));
                    }
                }
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

    }
    /**
     * Runs the update check off the main thread; onPostExecute then hands the result to
     * onUpdateResult on the UI thread, where dialogs can be made.
     */
    private class UpdateCheckTask extends AsyncTask<Void, Void, AppUpdateResult> {

        private int checkCount = 0;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected AppUpdateResult doInBackground(Void[] params) {
            return fetchUpdate(params);
        }

        protected AppUpdateResult fetchUpdate(Void... params) {
            return new AppUpdateResult();
        }

        @Override
        protected void onPostExecute(AppUpdateResult result) {
            onUpdateResult(result);
        }

        protected void onUpdateResult(AppUpdateResult info) {
            super.onPostExecute(info);

            // A dialog is made only when the result reports an update and holds at least one item.
            if (info.hasUpdate())
            {
                long currentTime = System.currentTimeMillis();
                DataReader dataReader  = new DataReader(activity);

                dataReader.read("app_update");

                AppUpdateResult.UpdateItem[] updateItems = info.getItems();
                if (updateItems.length == 0) return;

                String[] items = new String[updateItems.length];
                for (int i = 0; i < items.length; i ++)
                {
                    AppUpdateResult.UpdateItem item = updateItems[i];
                    items[i] = item.getTitle();
                }

                AppUpdateDialog dialog = new AppUpdateDialog(activity, updateItems);
            }

        }

    }

    /**
     * The first call only stores the current time as a reference; after that a check starts once
     * more than 28,800,000 ms, eight hours, have passed since the stored time, which is then
     * reset. For example, 7 hours after the reference nothing starts, while 9 hours after it the
     * task runs.
     */
    private void checkUpdate() {

        long lastCheckTime = activity.getMyApp().getPreferences().getLong("lastCheckTime", 0);
        if (lastCheckTime == 0)//use first time as ref
        {
            activity.getMyApp().getPreferences().edit().putLong("lastCheckTime", System.currentTimeMillis()).commit();
            return;
        }
        long compareResult = System.currentTimeMillis() - lastCheckTime;

        boolean isSubmitTask = compareResult > 28800000L;
        if (isSubmitTask)
        {
            UpdateCheckTask checkTask = new UpdateCheckTask();
            checkTask.execute();
            activity.getMyApp().getPreferences().edit().putLong("lastCheckTime", System.currentTimeMillis()).commit();
        }
    }
}

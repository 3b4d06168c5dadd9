/*
 * Turns one site's filter and search choices into /search/ query strings and hands each loaded
 * page to the AsyncTask that parses it. applyFilters, from FilterGroup options, or setSearchState,
 * from SparseArray groups, fills the genre, order, status and rank fields. newPageRequest and
 * newSearchRequest read those fields when building URLs. Loaded HTML returns through onUrlsLoaded
 * or onPagesLoaded, which pick a task by the flag given at request time and add it to tasks, where
 * cancelAll can stop it.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.task.AlphaListTask;
import com.telroza.manga_fans.task.ChapterPageListTask;
import com.telroza.manga_fans.task.MangaInfoTask;
import com.telroza.manga_fans.task.MangaSearchPageTask;
import com.telroza.manga_fans.task.MangaSearchTask;
import com.telroza.manga_fans.task.PageListTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;

/**
 * Scraper for one site. Search URLs are built under getBaseURL() + "/search/" from the rd,
 * status, order, genre and p parameters.
 */
public class SiteScraper extends BaseScraper {
    /**
     * hasMore starts false; the selector points downloadPages at the img inside the link under
     * #imgholder.
     */
    public SiteScraper(){
        this.hasMore=false;
        pageSelector = "#imgholder>a>img";
    }

    @Override
    public PageLoader  newPageRequest(int filter, int page) {
        // Filter 3 requests the filtered search listing at offset page*pageSize; for example, page
        // 2 gives p=60. Filter 0 starts AlphaListTask on the alphabetical list, and it and any
        // other filter return the plain PageLoader created below.
        pageIndex = page;
        String url="";
        PageLoader pageLoader = new PageLoader();
        if(pageIndex==0){
            url="";
        }else{
            url = "/"+pageIndex*pageSize;
        }
        switch (filter) {
            case 3:   pageLoader = newRequest(mangaSource.getBaseURL() + "/search/?w=&rd="+rankFilter+"&status="+statusFilter+"&order="+orderFilter+"&genre="+genreFilter+"&p="+(page*pageSize),7200000,856);
                break;
            case 0: tasks.add(new AlphaListTask(this).execute(mangaSource.getBaseURL()+"/alphabetical"));
                break;
        }

        return pageLoader;
    }
    /**
     * Search parameters kept between calls and replaced by applyFilters or setSearchState; order
     * starts at 2, and status and rank at 0.
     */
    private  String genreFilter="";
    private String orderFilter="2";
    private String statusFilter="0";
    private String rankFilter="0";

    /**
     * Expects filters in the order category, rank, status, order. The genre string has one digit
     * for each category option after the first: options All, Action (selected), Adventure give 10
     * and the description Action&. A selected first option sends a fixed run of zeros instead. For
     * rank, status and order, the last selected option's value wins, a group with nothing selected
     * keeps its old value, and only options after the first add to the description. It ends by
     * requesting the current page again.
     */
    @Override
    public void applyFilters(){
        genreFilter="";
        String filterDesc="";
        FilterGroup categoryFilter = filters.get(0);

        if("1".equals(categoryFilter.getOptions().get(0).get(2))){
            genreFilter="0000000000000000000000000000000000000";
            filterDesc="";
        }else {
            filterDesc="";
            for (int i = 1; i < categoryFilter.getOptions().size(); i++) {
                if (categoryFilter.getOptions().get(i).get(2).equals("1")) {
                    filterDesc = filterDesc + categoryFilter.getOptions().get(i).get(0) + "&";
                    genreFilter = genreFilter + "1";
                } else {
                    genreFilter = genreFilter + "0";
                }
            }
        }
        FilterGroup filterRank = filters.get(1);
        for (int i = 0; i < filterRank.getOptions().size(); i++) {
            if (filterRank.getOptions().get(i).get(2).equals("1")) {
                rankFilter = filterRank.getOptions().get(i).get(1);
                if(i!=0) {
                    filterDesc = filterDesc + filterRank.getOptions().get(i).get(0) + "; ";
                }
            }
        }
        FilterGroup filterStatus = filters.get(2);

        for(int i=0;i<filterStatus.getOptions().size();i++){
            if(filterStatus.getOptions().get(i).get(2).equals("1")){

                statusFilter=filterStatus.getOptions().get(i).get(1);
                if(i!=0) {
                    filterDesc = filterDesc + filterStatus.getOptions().get(i).get(0) + "; ";
                }
            }
        }
        FilterGroup filterOrder = filters.get(3);
        for(int i=0;i<filterOrder.getOptions().size();i++){
            if(filterOrder.getOptions().get(i).get(2).equals("1")){
                orderFilter=filterOrder.getOptions().get(i).get(1);
                if(i!=0) {
                    filterDesc = filterDesc + filterOrder.getOptions().get(i).get(0) + "; ";
                }
            }
        }
        setFilterParams(filterDesc);
        newPageRequest(3,getPageIndex());
    }
    // the flag given to the loader picks the task that parses the loaded page
    @Override
    public void onUrlsLoaded(String body, String url, int type) {
        // 856 and 834 are search results from newPageRequest and newSearchRequest, 720 is a manga
        // page, and 893 and 799 are chapter pages parsed with false or true; an unknown flag
        // starts nothing.
        switch (type){
            case 856:tasks.add(new MangaSearchTask(this).execute(body)); break;
            case 834: tasks.add(new MangaSearchPageTask(this).execute(body)); break;
            case 720: tasks.add(new MangaInfoTask(this).execute(body, url)); break;
            case 893: tasks.add(new PageListTask(this,false).execute(body, url)); break;
            case 799: tasks.add(new PageListTask(this,true).execute(body, url)); break;
        }
    }

    @Override
    public void onPagesLoaded(String body,String url,int type,MangaInfo mangaInfo,Chapter chapter){
        // Every type is handled the same way, starting the task with the manga and chapter the
        // loader carried.
        tasks.add(new ChapterPageListTask(this,mangaInfo,chapter).execute(body));
    }

    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback){

        // Errors go only to the list listener and are dropped when none is set.
        if(getMangaListListener()!=null){
            getMangaListListener().onRequestError(ex);
        }
    }

    @Override
    public PageLoader newSearchRequest(String searchKey, int page) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        searchKey = Uri.encode(searchKey);
        // Offset in items: page 1 with pageSize 30 gives p=30.
        int skip = page * pageSize;
        String url=mangaSource.getBaseURL() + "/search/?w="+searchKey+"&p="+(skip);
        // genreFilter and orderFilter start non-null, so the filtered URL is used whenever
        // statusFilter is non-empty; rank is fixed at 0 here.
        if(genreFilter!=null && !"".equals(statusFilter) && orderFilter!=null){
            url=mangaSource.getBaseURL() + "/search/?w="+searchKey+"&rd=0&status="+statusFilter+"&order="+orderFilter+"&genre="+genreFilter+"&p="+(skip);
        }
        return newRequest(url, 7200000, 834);
    }
    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }

    /**
     * Builds the genre string in the site's genre order, taken from the div list below, with one
     * digit per genre. If the first group is selected, every digit is 0. Otherwise each selected
     * group's name is changed to the site's spelling and matched without regard to case; for
     * example, Sci fi becomes Sci-Fi and sets that genre's digit to 1. If nothing matches, or
     * there are no groups, every digit is 2.
     */
    @Override
    public void setSearchState(ArrayList<SparseArray<String>> filters, String sort, String status) {
        super.setSearchState(filters, sort, status);
        String collect = "<div>Action</div><div>Adventure</div><div>Comedy</div><div>Demons</div><div>Drama</div><div>Ecchi</div><div>Fantasy</div><div>Gender Bender</div><div>Harem</div><div>Historical</div><div>Horror</div><div>Josei</div><div>Magic</div><div>Martial Arts</div><div>Mature</div><div>Mecha</div><div>Military</div><div>Mystery</div><div>One Shot</div><div>Psychological</div><div>Romance</div><div>School Life</div><div>Sci-Fi</div><div>Seinen</div><div>Shoujo</div><div>Shoujoai</div><div>Shounen</div><div>Shounenai</div><div>Slice of Life</div><div>Smut</div><div>Sports</div><div>Super Power</div><div>Supernatural</div><div>Tragedy</div><div>Vampire</div><div>Yaoi</div><div>Yuri</div>";

        Document parse = Jsoup.parse(collect);
        Elements elements = parse.select("div");
        String[] isSearchGenres =new String[elements.size()];

        for(int i=0;i<elements.size();i++){
            isSearchGenres[i] = "0";
        }
        genreFilter="";

        Boolean allNo=true;
        if(filterGroups.size()>0 && filterGroups.get(0).get(2).equals("1")){
            for(int i=0;i<isSearchGenres.length;i++){
                genreFilter=genreFilter+isSearchGenres[i];
            }

        }else {
            // Starts at 1 because group 0 is the all option checked above.
            for(int i=1;i<filterGroups.size();i++){
                if(!filterGroups.get(i).get(2).equals("0")){
                    String s = filterGroups.get(i).get(0);
                    switch (s){
                        case "Shounen ai":s="Shounenai";break;
                        case "Gender bender":s="Gender Bender";break;
                        case "Shoujo ai":s="Shoujoai";break;
                        case "Slice of life":s="Slice of Life";break;
                        case "School life":s="School Life";break;
                        case "Martial arts":s="Martial Arts";break;
                        case "Super power":s="Super Power";break;
                        case "One shot":s="One Shot";break;
                        case "Sci fi":s="Sci-Fi";break;
                    }

                    for(int j=0;j<elements.size();j++){
                        if(elements.get(j).text().toLowerCase().equals(s.toLowerCase())){
                            isSearchGenres[j]="1";
                            allNo=false;
                        }
                    }
                }
            }
            if(allNo==true){
                for(int i=0;i<isSearchGenres.length;i++){
                    genreFilter=genreFilter+"2";

                }
            }else {
                for(int i=0;i<isSearchGenres.length;i++){
                    genreFilter=genreFilter+isSearchGenres[i];
                }
            }

        }
        // sort and status must not be null, since a switch on a null String throws
        // NullPointerException. Only popular maps to order 2, and anything else clears the order;
        // ongoing and completed map to status 1 and 2, and anything else to 0.
        switch (this.sort){
            case "popular":orderFilter="2";break;
            case "":orderFilter="";break;
            default:orderFilter="";
        }
        switch (this.status){
            case "ongoing":statusFilter="1";break;
            case "completed":statusFilter="2";break;
            case "":statusFilter="0";break;
            default:statusFilter="0";
        }
    }
}

/*
 * Builds request URLs for a site's genre listing and keyword search, and passes each fetched body
 * to a parser picked by its type code. Listing pages come from newPageRequest with type 3 and
 * searches from newSearchRequest, and onUrlsLoaded dispatches their results. Chapter page bodies
 * go to ChapterPageListTask.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;

import com.telroza.manga_fans.parse.ChapterPageListTask;
import com.telroza.manga_fans.parse.PageListTask;
import com.telroza.manga_fans.parse.MangaDetailTask;
import com.telroza.manga_fans.parse.PagedSearchTask;
import com.telroza.manga_fans.search.SearchResultTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import org.xutils.common.Callback;

/**
 * Codes 856 go to SearchResultTask, 834 to PagedSearchTask, 720 to MangaDetailTask, and 799/893 to
 * PageListTask with the flag set accordingly.
 */
public class GenreListSource extends BaseScraper  {


    protected int page=0;
    protected int defaultPage=1;
    public GenreListSource() {
        this.hasMore=false;
        this.pageSelector="#imgholder>a>img";
    }

    @Override
    public PageLoader newPageRequest(int type, int page) {
        this.page=page;
        PageLoader loader=new PageLoader();
        // Types other than 3 return an empty loader that has no request.
        switch (type){
        case 0:
            break;
        case 3:
            int requestPage=page+1;
            String url=mangaSource.getBaseURL()+"/Genre/All/"+requestPage;
            // Page 0 fetches the site's base URL itself. Later pages use /Genre/All/ with a
            // 1-based number, so page 1 becomes /Genre/All/2.
            if (page==0){
                url=mangaSource.getBaseURL();
            }
            loader=newRequest(url,7200000,856);
            break;
    }
        return loader;
    }

    @Override
    public void onUrlsLoaded(String body, String url, int type) {
        switch (type){
            case 856:
                new SearchResultTask(this).execute(body);
                break;
            case 834:
                tasks.add(new PagedSearchTask(this).execute(body));
                break;
            case 720:
                new MangaDetailTask(this).execute(body,url);
                break;
            case 799:
                new PageListTask(this,true).execute(body,url);
                break;
            case 893:
                new PageListTask(this,false).execute(body,url);
                break;

        }
    }

    @Override
    public PageLoader newSearchRequest(String filter, int page) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        filter = Uri.encode(filter);
        String url;

            // p is an item offset, not a page number: if pageSize were 20, page 2 would give p=40.
            url = mangaSource.getBaseURL()+"/search/?w=" + filter + "&p=" + page * pageSize;


        // 834 selects PagedSearchTask in onUrlsLoaded.
        return newRequest(url,7200000,834);
    }



    @Override
    public void onPagesLoaded(String body, final String url, int type, MangaInfo info, Chapter chapter) {
        // The type argument is not used; every page body goes to ChapterPageListTask.
        tasks.add(new ChapterPageListTask(this,info,chapter).execute(body));

    }

    /**
     * This source offers no filters, so applying them changes nothing.
     */
    @Override
    public void applyFilters() {

    }

    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback) {

    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }
}

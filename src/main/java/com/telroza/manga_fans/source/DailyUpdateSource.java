/*
 * Builds request URLs for a manga listing site and sends each downloaded page to a parser chosen
 * by the state code it was tagged with. newPageRequest and newSearchRequest create requests
 * through newRequest, tagging catalog pages 856 and search pages 834. onUrlsLoaded later receives
 * the HTML with that code and hands it to MangaCatalogLoader, ChapterPageLoader or
 * MangaDetailLoader, or parses search hits itself. applyFilters copies the selected filter options
 * into the genre, type and state fields that newPageRequest reads, so it must run before the
 * filtered list is requested. Search hits are expanded by fetching each hit's detail page and
 * reporting it to the manga info listener.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.source.detail.ChapterPageLoader;
import com.telroza.manga_fans.source.detail.ChapterPageWithInfoLoader;
import com.telroza.manga_fans.source.detail.MangaCatalogLoader;
import com.telroza.manga_fans.source.detail.MangaDetailLoader;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;
import org.xutils.common.Callback;
import org.xutils.common.task.Priority;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DailyUpdateSource extends BaseScraper {
    /**
     * Query values for the filtered list URL. The defaults match the unfiltered URL in
     * newPageRequest, and applyFilters overwrites them with the value (index 1) of a selected
     * option.
     */
    private String genreFilter = "all";
    private String typeFilter = "topview";
    private String stateFilter = "all";


    public DailyUpdateSource() {
        hasMore = false;
        pageSelector = "";
    }

    @Override
    public PageLoader newPageRequest(int type, int pageIndex) {
        // Stored zero-based, while the site's page parameter is one higher, so pageIndex 0
        // requests page=1 and pageIndex 2 requests page=3.
        this.pageIndex = pageIndex;
        PageLoader newPage = new PageLoader();
        switch (type) {
            case 3:
                // Without filters the list is sorted by topview across all categories and states;
                // any other type returns the empty PageLoader created above.
                String pageUrl = getMangaSource().getBaseURL() + "/manga_list?type=topview&category=all&state=all&page=" + (this.pageIndex + 1);
                // Any filter group present switches to the field-based URL, even before
                // applyFilters has changed the defaults; with the defaults the two URLs are
                // identical.
                if(getFilters().size() != 0) {
                    pageUrl = getMangaSource().getBaseURL() + "/manga_list?type=" + typeFilter +
                            "&category=" + genreFilter + "&state=" + stateFilter + "&page=" + (this.pageIndex + 1);
                }
                // Tag 856 makes onUrlsLoaded route the returned HTML to MangaCatalogLoader.
                newPage = newRequest(pageUrl, 7200000, 856);
                break;
        }
        return newPage;
    }

    @Override
    public void onUrlsLoaded(String html, String url, int state) {
        switch (state) {
            case 893: //page list in chapter
                new ChapterPageLoader(this, false).execute(html, url);
                break;
            case 856: //Catalog
                new MangaCatalogLoader(this).execute(html);
                break;
            case 720: //detail
                new MangaDetailLoader(this).execute(html, url);
                break;
            case 834: //Search Detail
            {
                // Search page: each .daily-update-item is a hit whose link leads to its detail
                // page, which is fetched separately to fill one MangaInfo.
                Document doc = Jsoup.parse(html);

                final ArrayList<MangaInfo> listPager = new ArrayList<>();
                Elements itemsPage = doc.select(".daily-update-item");
                String[] detail = new String[itemsPage.size()];

                // at most 60 results are loaded in detail
                int count = Math.min(itemsPage.size(), 60);
                // Counts the outstanding detail requests. It is held in a one-element array so the
                // anonymous callbacks can decrement it, and the last callback to finish signals
                // onLoadFinished.
                final int[] pending = {count};

                // With no hits no callback would ever fire, so the finish signal is sent here
                // directly.
                if (count == 0) getMangaInfoListener().onLoadFinished();
                for (int i = 0; i < count; i++) {
                    Element item = itemsPage.get(i);
                    final String href = item.select(".item-name>a").attr("href");
                    final String title = item.select(".item-name>a").text();
                    detail[i] = href;
                    final MangaInfo detailSearch = new MangaInfo();
                    RequestParams params = new RequestParams(href);
                    // Each detail page is a separate background GET through xUtils, so the
                    // requests can complete in any order.
                    params.setPriority(Priority.BG_TOP);
                    x.http().get(params, new Callback.CommonCallback<String>() {

                        @Override
                        public void onSuccess(String result) {
                            parseDetail(result);
                        }

                        public void parseDetail(String html) {
                            // Fields are read by position from the .manga-info-text list items:
                            // item 0 holds the h1 title and alternative names, 1 the author, 2 the
                            // status, 3 is stored as release years, 4 as artist and 6 as genres. A
                            // page with fewer items throws before the URL is set, so that hit is
                            // left out in onFinished.
                            Document htmlDoc = Jsoup.parse(html);
                            Elements bg_left = htmlDoc.select(".manga-info-top");
                            String anh = bg_left.select(".manga-info-pic>img").attr("src");
                            detailSearch.setThumpURL(anh);

                            //noi dung chinh
                            Elements noidung = bg_left.select(".manga-info-text>li");
                            String tomTat = htmlDoc.select("#noidungm").html();
                            detailSearch.setSummary(tomTat);
                            String tenTruyen = noidung.get(0).select("h1").text();
                            detailSearch.setName(tenTruyen);
                            String tacGia = noidung.get(1).text();
                            detailSearch.setAuthor(tacGia);
                            String trangthai = noidung.get(2).text();
                            detailSearch.setStatus(trangthai);
                            String lienket = noidung.get(3).text();
                            detailSearch.setYearsRelase(lienket);
                            String noiphathanh = noidung.get(4).text();
                            detailSearch.setArtist(noiphathanh);
                            String tenkhac = noidung.get(0).select(".story-alternative").text();
                            detailSearch.setaName(tenkhac);
                            String tuKhoa = noidung.get(6).text();
                            detailSearch.setGenres(tuKhoa);
                            // listInfo holds the author first and the summary second.
                            detailSearch.setListInfo(new ArrayList<String>());
                            detailSearch.getListInfo().add(detailSearch.getAuthor());
                            detailSearch.getListInfo().add(detailSearch.getSummary());
                            detailSearch.setMangaSource(getMangaSource());


                            String rate = htmlDoc.select("#rate_row_cmd > em > em:nth-child(2) > em > em:nth-child(1)").text();

                            // The name read from the h1 is replaced by the link text from the
                            // search result. The URL is set last so that onFinished can tell a
                            // fully parsed hit.
                            detailSearch.setName(title);
                            detailSearch.setMangaURL(href);
                            listPager.add(detailSearch);
                        }


                        @Override
                        public void onError(Throwable ex, boolean isOnCallback) {
                        }

                        @Override
                        public void onCancelled(CancelledException cex) {
                        }

                        @Override
                        public void onFinished() {
                            // Only a hit whose detail page was read whole (its URL is set last)
                            // is listed.
                            if (detailSearch.getMangaURL() != null) getMangaInfoListener().onInfoLoaded(detailSearch);
                            // In xUtils onFinished runs after success, error or cancellation, so
                            // every request decrements the counter and onLoadFinished fires when
                            // the last of the count requests ends.
                            pending[0]--;
                            if (pending[0] <= 0) {
                                getMangaInfoListener().onLoadFinished();

                            }

                        }
                    });

                }
                break;
            }
        }

    }
    @Override
    public PageLoader newSearchRequest(String name, int page) {
        // The site expects underscores for spaces, e.g. "one piece" becomes "one_piece"; the rest
        // is encoded, so "#" or "?" stay part of the name.
        name = Uri.encode(name.replaceAll(" ", "_"));
        String pageUrl = mangaSource.getBaseURL() + "/search/" + name;
        return newRequest(pageUrl, 7200000, 834);
    }

    @Override
    public void applyFilters() {
        // Collects the labels (index 0) of the selected options, separated by spaces, for
        // setFilterParams.
        String filterParams = "";
        //Duyệt các cụm filter
        for (int i = 0; i < getFilters().size(); i++) {
            FilterGroup filterGroup = getFilters().get(i);
            //trong mỗi cụm duyệt từng Option
            for (int j = 0; j < filterGroup.getOptions().size(); j++) {
                SparseArray<String> filterOption = filterGroup.getOptions().get(j);
                if (filterOption.get(2).equals("1")) {
                    if (j != 0) //j = 0 là thẻ title
                        filterParams += filterGroup.getOptions().get(j).get(0) + " ";

                    // The group title picks which URL field takes the option's value (index 1).
                    // This also runs for the title option, and when several options in one group
                    // are selected the last one wins. Groups with other titles only add their
                    // label.
                    switch (filterGroup.getTitle()) {
                        case "Genres":
                            genreFilter = filterGroup.getOptions().get(j).get(1);
                            break;
                        case "State":
                            stateFilter = filterGroup.getOptions().get(j).get(1);
                            break;
                        case "Sort By":
                            typeFilter = filterGroup.getOptions().get(j).get(1);
                            break;
                    }
                }
            }
        }
        setFilterParams(filterParams);
        // Requests the first page again so the new field values take effect.
        newPageRequest(3, 0);
    }

    @Override
    public void setSearchState(ArrayList<SparseArray<String>> mSearchGenresState, String sort, String status) {

    }

    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback) {
        // Errors are forwarded only when a mangaListListener has been set.
        if (mangaListListener != null) {
            mangaListListener.onRequestError(ex);
        }
    }

    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }

    @Override
    public void onPagesLoaded(String html, String url, int state, MangaInfo manga, Chapter chapter) {
        // The downloaded chapter page goes to ChapterPageWithInfoLoader together with its manga
        // and chapter.
        new ChapterPageWithInfoLoader(this, manga, chapter).execute(html);
    }

    @Override
    public PageLoader newChapterImageRequest(MangaInfo manga, Chapter chapter) {
        return null;
    }

}

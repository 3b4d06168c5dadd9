/*
 * Builds request URLs for one manga site and sends each downloaded body to a parser task chosen by
 * an integer type code. Directory listings are built from six filter codes plus an optional sort
 * suffix, and applyFilters fills those codes from the filter groups the user selected. Searches
 * are built from a URL-encoded query and a genre parameter string that setSearchState prepares
 * beforehand. So setSearchState must run before newSearchRequest, and applyFilters before
 * newPageRequest, or the defaults are used. onUrlsLoaded receives the bodies of requests made with
 * newRequest and dispatches on the code each request was given.
 */
package com.telroza.manga_fans.source;

import android.net.Uri;
import android.util.SparseArray;

import com.telroza.manga_fans.parser4.ChapterPageParser;
import com.telroza.manga_fans.parser4.MangaDetailParser;
import com.telroza.manga_fans.parser4.PageListParser;
import com.telroza.manga_fans.parser4.MangaListParser;
import com.telroza.manga_fans.parser4.SearchResultParser;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.xutils.common.Callback;

public class MangaTownParser extends BaseScraper {

    // Filters
    private String statusFilter = "0";
    /**
     * newPageRequest joins these six codes with "-" in the order demographic, genre, year, status,
     * initial, type. "0" is the default for each position, so with no filters the path segment is
     * "0-0-0-0-0-0".
     */
    private String demographicFilter = "0";
    private String genreFilter="0";
    private String typeFilter = "0";
    private String initialFilter = "0";
    private String yearFilter = "0";
    /**
     * When empty, no sort suffix is added. Otherwise applyFilters sets the value and it is
     * appended as-is after the directory path.
     */
    private String sortFilter = "";

    // Query settings
    private String genreList = "4 Koma&Action&Adventure&Comedy&Cooking&Doujinshi&Drama&Ecchi&Fantasy&Gender Bender&Harem" +
            "&Historical&Horror&Martial Arts&Mature&Mecha&Music&Mystery&One Shot&Psychological&Reverse Harem&Romance" +
            "&School Life&Sci Fi&Slice Of Life&Sports&Supernatural&Suspense&Tragedy&Vampire&Webtoons&Youkai&";
    /**
     * Empty, or a run of "&genres%5B...%5D=n" pairs built by setSearchState. It is inserted after
     * "&demographic=" in the search URL.
     */
    private String genreQuery = "";
    private String extraQuery = "";

    /**
     * No further pages are expected by default. pageSelector picks img elements inside links that
     * are direct children of the #viewer element.
     */
    public MangaTownParser(){
        hasMore = false;
        pageSelector = "#viewer>a>img";
    }

    @Override
    public PageLoader newPageRequest(int type, int pageIndex) {
        this.pageIndex = pageIndex;
        switch(type){
            case 3: {
                int nextPage = pageIndex + 1;
                // Example: with statusFilter "2" and the rest at "0" this is "0-0-0-2-0-0".
                String fullPath = demographicFilter + "-" + genreFilter + "-" + yearFilter + "-" + statusFilter + "-" + initialFilter + "-" + typeFilter;
                // pageIndex is zero-based. Index 0 gives nextPage 1 and the URL
                // "/directory/0-0-0-0-0-0/". Index 2 gives nextPage 3 and
                // "/directory/0-0-0-0-0-0/3.htm".
                String fullUrl = (nextPage >= 2) ? (mangaSource.getBaseURL() + "/directory/" + fullPath + "/" + nextPage + ".htm") :
                        (mangaSource.getBaseURL() + "/directory/" + fullPath + "/");
                if(sortFilter!=""){
                    fullUrl+=sortFilter;
                }
                // Code 856 routes the loaded body to MangaListParser in onUrlsLoaded. Any type
                // other than 3 gets an empty PageLoader.
                return newRequest(fullUrl, 2 * 60 * 60 * 1000, 856);
            }
            default: return new PageLoader();
        }
    }

    @Override
    public void onUrlsLoaded(String body, String url, int type) {
        switch(type){
            // Each code matches one request kind. Only code 720 (detail) and the two page-list
            // codes also pass the URL along with the body. Unknown codes are ignored.
            case 720: new MangaDetailParser(this).execute(new String[]{body, url}); break;
            case 856: new MangaListParser(this).execute(new String[]{body}); break;
            // Only the search parser task is kept in tasks. The other tasks are started and not
            // stored.
            case 834: tasks.add(new SearchResultParser(this).execute(new String[]{body})); break;
            // Codes 799 and 893 differ only in the boolean given to PageListParser.
            case 799: new PageListParser(this, true).execute(new String[]{body, url}); break;
            case 893:  new PageListParser(this, false).execute(new String[]{body, url}); break;
        }
    }

    @Override
    public void onLoadError(Throwable ex, boolean isOnCallback) {
        // Errors are reported only through the list listener. If it is not set, the error is
        // dropped.
        if(getMangaListListener()!=null){
            getMangaListListener().onRequestError(ex);
        }
    }

    @Override
    public void onPagesLoaded(String body, String url, int type, MangaInfo manga, Chapter chapter) {
        // The url and type are not used. The manga and chapter are handed to the parser so the
        // pages can be attached to them.
        new ChapterPageParser(this, manga, chapter).execute(new String[]{body});
    }

    @Override
    public PageLoader newSearchRequest(String query, int pageIndex) {
        // Encoded, so spaces, "&" and "#" in the search text stay part of it.
        query = Uri.encode(query);
        int nextPage = pageIndex + 1;
        // genreQuery begins with "&", so "&demographic=" stays empty and the genre pairs follow as
        // separate parameters.
        String fullUrl = "http://www.mangatown.com/search.php" +
                "?name_method=cw" +
                "&name=" + query +
                //author.rule
                "&author_method=cw" +
                "&author=" +
                //artist.rule
                "&artist_method=cw" +
                "&artist=" +
                "&type=" +
                //genre
                "&demographic=" + genreQuery +
                //released.method
                "&released_method=eq" +
                //released.year
                "&released=" +
                //rating.method
                "&rating_method=eq" +
                //rating.rating
                "&rating=" +
                "&is_completed=" +
                "&advopts=1";
        // Zero-based again: pageIndex 0 adds no page parameter, and pageIndex 1 adds "&page=2".
        // Code 834 is routed to SearchResultParser.
        fullUrl += (nextPage > 1) ? ("&page=" + nextPage) : "";
        return newRequest(fullUrl, 2 * 60 * 60 * 1000, 834);
    }

    @Override
    public void applyFilters() {
        String filterDesc = "";
        // For each group, the first option whose flag at key 2 is "1" is taken. A group with no
        // selected option leaves its field unchanged.
        for(int i=0; i<getFilters().size(); i++){
            FilterGroup group = getFilters().get(i);
            int j =0;
            for(j = 0; j<group.getOptions().size();j++){
                SparseArray<String> option = group.getOptions().get(j);
                if(!option.get(2).equals("1")){
                    continue;
                }
                //e.g. Genre Slight of Hand ..
                if (j != 0) {
                    // Option 0 of a group is left out of the description that setFilterParams
                    // shows. Any later option's label at key 0 is added with a trailing space.
                    filterDesc += option.get(0) + " ";
                }

                // The option path is reduced to its dash-separated codes. For example,
                // "/directory/0-x-0-0-0-0/" becomes ["0","x","0","0","0","0"], and value ends up
                // as "x", the last code that is not "0". All zeros leave value "0".
                String[] items = option.get(1).replaceAll("/directory/","").replaceAll("/", "").split("-");
                String value = "0";
                for(int k = 0; k<items.length;k++){
                    if (!items[k].equals("0")) value = items[k];
                }

                // The group title decides which field is set. Titles not listed here are read but
                // change nothing.
                switch (group.getTitle()){
                    case "Status": statusFilter = value; break;
                    case "Demographic": demographicFilter = value; break;
                    case "Genres": genreFilter = value; break;
                    case "Type": typeFilter = value; break;
                    case "Initial Alphabetic": initialFilter = value; break;
                    case "Year of Released": yearFilter = value; break;
                    case "Sort By": sortFilter = value; break;
                    default: break;
                }
                // The loop stops after the first selected option, so at most one value per group
                // is applied.
                break;
            }
        }
        setFilterParams(filterDesc);
        // Builds the first directory page (index 0) from the fields just updated.
        newPageRequest(3, 0);
    }

    @Override
    public void setSearchState(ArrayList<SparseArray<String>> states, String sort, String status) {
        super.setSearchState(states, sort, status);
        // A selected state 0 puts a block of every genre at "=0" in front of the per-genre pairs
        // built below.
        if(states.get(0).get(2).equals("1")){
            genreQuery = "&genres%5B4+koma%5D=0" +
            "&genres%5Baction%5D=0" +
            "&genres%5Badventure%5D=0" +
            "&genres%5Bcomedy%5D=0" +
            "&genres%5Bcooking%5D=0" +
            "&genres%5Bdoujinshi%5D=0" +
            "&genres%5Bdrama%5D=0" +
            "&genres%5Becchi%5D=0" +
            "&genres%5Bfantasy%5D=0" +
            "&genres%5Bgender+bender%5D=0" +
            "&genres%5Bharem%5D=0" +
            "&genres%5Bhistorical%5D=0" +
            "&genres%5Bhorror%5D=0" +
            "&genres%5Bmartial+arts%5D=0" +
            "&genres%5Bmature%5D=0" +
            "&genres%5Bmecha%5D=0" +
            "&genres%5Bmusic%5D=0" +
            "&genres%5Bmystery%5D=0" +
            "&genres%5Bone+shot%5D=0" +
            "&genres%5Bpsychological%5D=0" +
            "&genres%5Breverse+harem%5D=0" +
            "&genres%5Bromance%5D=0" +
            "&genres%5Bschool+life%5D=0" +
            "&genres%5Bsci+fi%5D=0" +
            "&genres%5Bslice+of+life%5D=0" +
            "&genres%5Bsports%5D=0" +
            "&genres%5Bsupernatural%5D=0" +
            "&genres%5Bsuspense%5D=0" +
            "&genres%5Btragedy%5D=0" +
            "&genres%5Bvampire%5D=0" +
            "&genres%5Bwebtoons%5D=0" +
            "&genres%5Byoukai%5D=0";
        }else {
            genreQuery = "";
        }
        String selectedGenre = "";
        // States from index 1 on are genres. If several are selected, the last one wins.
        for(int p = 1; p<states.size(); p++){
            if (states.get(p).get(2).equals("1")) selectedGenre = states.get(p).get(0);
        }
        Boolean filterNotFound = true;
        // The trailing "&" leaves no empty entry, because split drops trailing empty strings. This
        // gives 32 genre names.
        String[] genres = genreList.split("&");
        for(int i=0; i<genres.length; i++){
            if(selectedGenre.toLowerCase().equals(genres[i].toLowerCase())){
                // The match ignores case. URLEncoder.encode turns "genres[Sci Fi]" into
                // "genres%5BSci+Fi%5D", so the selected genre gets "=1" and every other genre gets
                // "=0".
                genreQuery += "&" + URLEncoder.encode("genres[" + genres[i] + "]") + "=1";
                filterNotFound = false;
            }else{
                genreQuery += "&" + URLEncoder.encode("genres[" + genres[i] + "]") + "=0";
            }
        }
        // With no matching genre, including when nothing is selected, everything built above is
        // dropped, even the state 0 prefix, and every genre is sent as "=2".
        if(filterNotFound){
            genreQuery="";
            for(int i=0; i<genres.length; i++){
                genreQuery += "&" + URLEncoder.encode("genres[" + genres[i] + "]") + "=2";
            }
        }
        this.extraQuery = status;
    }


    @Override
    public void onLoadCancelled(Callback.CancelledException cex) {

    }

}

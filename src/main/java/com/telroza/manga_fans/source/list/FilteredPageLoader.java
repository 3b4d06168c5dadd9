package com.telroza.manga_fans.source.list;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A FilteredPageLoader is a type of PageListTask
 * It provides the pages of a chapter from the answer to the chapter query
 *
 * @see PageListTask
 */
public class FilteredPageLoader extends PageListTask {
    public FilteredPageLoader(BaseScraper parser, boolean refresh) {
        super(parser, refresh);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... param) {
        return readPages(param[0]);
    }

    /**
     * The answer is {"data":{"chapter":{..., "pages":"[image URLs as a JSON array]"}}}; pages are
     * numbered from 0 in array order. No answer, or no such chapter, gives null.
     */
    static ArrayList<MangaPage> readPages(String json) {
        if (json == null || json.length() == 0) return null;
        try {
            JSONObject chapter = new JSONObject(json).getJSONObject("data").getJSONObject("chapter");
            JSONArray images = new JSONArray(chapter.getString("pages"));
            ArrayList<MangaPage> pages = new ArrayList<>();
            for (int i = 0; i < images.length(); i++) {
                MangaPage page = new MangaPage();
                page.setImgSrc(images.getString(i));
                page.setPageNumber(i);
                pages.add(page);
            }
            return pages;
        } catch (JSONException e) {
            return null;
        }
    }
}

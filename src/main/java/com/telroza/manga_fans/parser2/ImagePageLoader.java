/*
 * Parses a chapter's HTML into MangaPage entries by the same route as the chapter loader: a regex
 * cuts the inline "var chapter" script out of the head, it is patched into JSON, and each image
 * URL becomes one page. No chapter id or cache flag is set on the pages, only the image source and
 * a 0-based page number.
 */
package com.telroza.manga_fans.parser2;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.PageListTask;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ImagePageLoader extends PageListTask {
    @Override
    protected ArrayList<MangaPage> doInBackground(String... params) {
        return doLoad(params);
    }

    public ImagePageLoader(BaseScraper parser, boolean refresh) {
        super(parser, refresh);
    }

    @Override
    protected ArrayList<MangaPage> doLoad(String... params) {
        // Returns null for missing or empty HTML and for malformed JSON, but an empty list when
        // the head holds no matching script.
        if (params[0] == null || params[0].length() == 0) return null;
        ArrayList<MangaPage> pages = new ArrayList<>();
        String htmldoc = Jsoup.parse(params[0]).
                select("head").html();
        Pattern p =Pattern.compile("var chapter =.*\\};", Pattern.DOTALL);
        Matcher m = p.matcher(htmldoc);
        if (m.find()){
            // turn the inline script object into parseable JSON
            String json = new String(m.group());
            json = json.replaceAll(";$","");
            json = json.replaceAll("^var chapter = ","");
            json = json.replaceAll("id:","\"id\":");
            json = json.replaceAll("image: ","\"image\":");
            json = json.replaceAll("'","\"");
            // Removes the comma after the image array, so the object ends in "]}" instead of
            // "],}".
            json = json.replaceAll("\\],","]");
            System.out.println(json);
            try {
                JSONObject jsobj = new JSONObject(json);
                JSONArray images = new JSONArray(jsobj.get("image").toString());
                for (int i = 0; i <images.length(); i++){
                    MangaPage mangaPage = new MangaPage();
                    mangaPage.setImgSrc(images.get(i).toString());
                    mangaPage.setPageNumber(i);
                    pages.add(mangaPage);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        }

        return pages;
    }
}

/*
 * Builds the page list of one chapter from its HTML. It cuts the inline "var chapter = {...};"
 * script out of the head, rewrites it into JSON, and turns each entry of its image array into a
 * MangaPage tied to the chapter given to the constructor. doInBackground only forwards its params
 * to doLoad.
 */
package com.telroza.manga_fans.parser2;

import com.telroza.manga_fans.source.BaseScraper;
import com.telroza.manga_fans.source.base.ChapterPagesTask;
import com.telroza.manga_fans.sqlEntrity.Chapter;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.MangaPage;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;

public class ChapterPageLoader extends ChapterPagesTask {
    @Override
    protected ArrayList<MangaPage> doInBackground(String... params) {
        return doLoad(params);
    }

    public ChapterPageLoader(BaseScraper parser, MangaInfo mangaInfo, Chapter chapter) {
        super(parser, mangaInfo, chapter);
    }
    @Override
    protected ArrayList<MangaPage> doLoad(String... params) {
        if (params[0] == null || params[0].length() == 0) return null;
        ArrayList<MangaPage> pages = new ArrayList<>();
        String htmldoc = Jsoup.parse(params[0]).
                select("head").html();

        // DOTALL lets the match cross lines. The greedy .* runs to the last "};" in the head.
        Pattern p =Pattern.compile("var chapter =.*\\};", Pattern.DOTALL);
        Matcher m = p.matcher(htmldoc);
        if (m.find()){
            // turn the inline script object into parseable JSON
            String json = new String(m.group());
            // Example: "var chapter = {id: 5, image: ['a.jpg','b.jpg'],};" becomes {"id": 5,
            // "image":["a.jpg","b.jpg"]} after these six replacements. The last one drops the
            // comma after the array.
            json = json.replaceAll(";$","");
            json = json.replaceAll("^var chapter = ","");
            json = json.replaceAll("id:","\"id\":");
            json = json.replaceAll("image: ","\"image\":");
            json = json.replaceAll("'","\"");
            json = json.replaceAll("\\],","]");
            System.out.println(json);
            try {
                JSONObject jsobj = new JSONObject(json);
                JSONArray images = new JSONArray(jsobj.get("image").toString());
                for (int i = 0; i <images.length(); i++){
                    MangaPage mangaPage = new MangaPage();
                    mangaPage.setImgSrc(images.get(i).toString());
                    // Page numbers start at 0 in array order. The method returns null on a JSON
                    // error but an empty list when no script matches.
                    mangaPage.setPageNumber(i);
                    mangaPage.setChapter_id(this.chapter.getId());
                    mangaPage.setWillCache(-1);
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

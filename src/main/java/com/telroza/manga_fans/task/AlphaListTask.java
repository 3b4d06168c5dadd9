/*
 * Turns the page at the first URL into a list of MangaInfo entries, one per link in the site's
 * alphabetical series lists, each holding the link's href and text. The background step writes
 * each entry both into the scraper's shared manga list and into the result it returns, so on
 * success the two hold the same entries. On the UI thread the result goes to the scraper's list
 * listener. An IOException is reported to that listener's onRequestError, if one is set, and the
 * task returns null.
 */
package com.telroza.manga_fans.task;

import android.os.AsyncTask;

import com.telroza.manga_fans.source.SiteScraper;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class AlphaListTask extends AsyncTask<String, Integer, ArrayList<MangaInfo>> {

    /**
     * The scraper receives the parsed entries and also supplies the listener that results and
     * errors go to.
     */
    private SiteScraper callback;


    public AlphaListTask(SiteScraper callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }


    @Override
    protected ArrayList<MangaInfo> doInBackground(String... urls) {
        return fetchAlphaList(urls);
    }

    @Override
    protected void onCancelled(ArrayList<MangaInfo> result) {
        handleCancelled(result);
    }

    @Override
    protected void onPostExecute(ArrayList<MangaInfo> result) {
        deliverResults(result);
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        reportProgress(values);
    }

    protected void deliverResults(ArrayList<MangaInfo> result) {
        // The result, which is null after a failed fetch, is delivered through the list listener's
        // onListLoaded.
        callback.getMangaListListener().onListLoaded(result);
    }

    protected void reportProgress(Integer... values) {
        super.onProgressUpdate(values);
        System.out.println(values);
    }

    protected void handleCancelled(ArrayList<MangaInfo> result) {
        super.onCancelled(result);
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    protected ArrayList<MangaInfo> fetchAlphaList(String... urls) {
        try {

            ArrayList<MangaInfo> results = new ArrayList<>();
            // The scraper's list is reset before the network call, so after a failed fetch it is
            // left empty rather than holding an earlier result.
            callback.setMangaList(new ArrayList<MangaInfo>());
            // Only the first URL is used; Jsoup downloads and parses it on the background thread
            // and throws IOException on a network failure.
            Document document = Jsoup.connect(urls[0]).get();
            Elements elements = document.select(".series_col>.series_alpha>ul>li>a");
            for (int i = 0; i < elements.size(); i++) {

                Element element = elements.get(i);
                String mangaURL = element.attr("href");
                String mangaName = element.text();
                MangaInfo mangaInfo = new MangaInfo(mangaURL, mangaName);
                // Entries are added to the shared list while the loop runs, before the task
                // completes.
                callback.getMangaList().add(mangaInfo);
                System.out.println(mangaInfo);
                results.add(mangaInfo);
            }
            return results;
        } catch (IOException e) {
            // The list listener is optional on this path; the null result is still returned.
            if (callback.getMangaListListener() != null) {
                callback.getMangaListListener().onRequestError(e);
            }
            e.printStackTrace();
            return null;
        }
    }
}

/*
 * Runs the inherited checkJobs for "Manga Freak" with 0, where "%2$s %1$d" puts the second
 * argument first.
 */
package com.telroza.manga_fans;

import org.junit.Test;

public class MangaFreakSiteTest extends ScraperJobs {
    @Test
    public void listsSearchesOpensAndReads() {
        checkJobs("Manga Freak", 0, "Hidden", "%2$s %1$d");
    }
}

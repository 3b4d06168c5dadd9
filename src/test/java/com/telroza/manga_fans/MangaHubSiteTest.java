/*
 * Runs the inherited checkJobs for "Manga Hub", where the format "Chapter %1$d" turns 3 into
 * "Chapter 3".
 */
package com.telroza.manga_fans;

import org.junit.Test;

public class MangaHubSiteTest extends ScraperJobs {
    @Test
    public void listsSearchesOpensAndReads() {
        checkJobs("Manga Hub", 2, "Blade", "Chapter %1$d");
    }
}

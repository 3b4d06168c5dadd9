/*
 * Runs the inherited checkJobs for "Manga Fox", where "Ch.%03d" zero-pads, so 7 gives "Ch.007".
 */
package com.telroza.manga_fans;

import org.junit.Test;

public class MangaFoxSiteTest extends ScraperJobs {
    @Test
    public void listsSearchesOpensAndReads() {
        checkJobs("Manga Fox", 2, "Golden", "Ch.%03d");
    }
}

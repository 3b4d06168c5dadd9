/*
 * Runs the inherited checkJobs for "Manga Park" with 0, where the format "Ch.%d" turns 3 into
 * "Ch.3".
 */
package com.telroza.manga_fans;

import org.junit.Test;

public class MangaParkSiteTest extends ScraperJobs {
    @Test
    public void listsSearchesOpensAndReads() {
        checkJobs("Manga Park", 0, "Iron", "Ch.%d");
    }
}

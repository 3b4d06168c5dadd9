/*
 * Runs the inherited checkJobs for "Good Manga", where the format "Chapter %1$d" turns 3 into
 * "Chapter 3".
 */
package com.telroza.manga_fans;

import org.junit.Test;

public class GoodMangaSiteTest extends ScraperJobs {
    @Test
    public void listsSearchesOpensAndReads() {
        checkJobs("Good Manga", 2, "Knight", "Chapter %1$d");
    }
}

/*
 * Runs the inherited checkJobs for "Fun Manga", where the format "Chapter %1$d" turns 3 into
 * "Chapter 3".
 */
package com.telroza.manga_fans;

import org.junit.Test;

public class FunMangaSiteTest extends ScraperJobs {
    @Test
    public void listsSearchesOpensAndReads() {
        checkJobs("Fun Manga", 2, "Garden", "Chapter %1$d");
    }
}

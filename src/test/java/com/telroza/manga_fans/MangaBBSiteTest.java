/*
 * Runs the inherited checkJobs for "Manga BB", where "%2$s %1$d" puts the second argument first,
 * so "X" and 3 give "X 3".
 */
package com.telroza.manga_fans;

import org.junit.Test;

public class MangaBBSiteTest extends ScraperJobs {
    @Test
    public void listsSearchesOpensAndReads() {
        checkJobs("Manga BB", 2, "Lunar", "%2$s %1$d");
    }
}

/*
 * Runs the inherited checkJobs for "Manga Panda" with 0, where "%2$s %1$d" puts the second
 * argument first.
 */
package com.telroza.manga_fans;

import org.junit.Test;

public class MangaPandaSiteTest extends ScraperJobs {
    @Test
    public void listsSearchesOpensAndReads() {
        checkJobs("Manga Panda", 0, "Silent", "%2$s %1$d");
    }
}

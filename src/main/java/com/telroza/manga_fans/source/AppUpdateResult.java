package com.telroza.manga_fans.source;

/**
 * The outcome of an app update check: the items of the new version, none when there is no update.
 */
public class AppUpdateResult {
    private UpdateItem[] items = new UpdateItem[0];

    public boolean hasUpdate() {
        return items.length > 0;
    }

    public UpdateItem[] getItems() {
        return items;
    }

    public static class UpdateItem {
        private String title;

        public String getTitle() {
            return title;
        }
    }
}

package com.telroza.manga_fans.data;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads values the app has stored under a key, in the "data" preferences file.
 */
public class DataReader {
    private final SharedPreferences store;

    public DataReader(Context context) {
        store = context.getSharedPreferences("data", Context.MODE_PRIVATE);
    }

    /**
     * The stored text, or null when nothing is stored under the key.
     */
    public String read(String key) {
        return store.getString(key, null);
    }
}

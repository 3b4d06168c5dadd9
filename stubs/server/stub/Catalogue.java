// Stand-in for the manga sites (they cannot be reached here): the titles every stand-in site serves.
// Generated, not fetched: each title's fields are computed from its index. Tests may add chapters.
package stub;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class Catalogue {
    public static final String[] GENRES = {"Action", "Adventure", "Comedy", "Drama", "Fantasy", "Horror", "Romance", "Sci-fi"};
    private static final String[] FIRST = {"Crimson", "Silent", "Golden", "Hidden", "Iron", "Lunar", "Wandering", "Frozen", "Burning"};
    private static final String[] SECOND = {"Blade", "Garden", "Tower", "River", "Knight", "Melody"};
    private static final String[] PEOPLE = {"Aki Mori", "Ren Sato", "Yui Kato", "Sora Ito", "Mei Abe"};
    public static final int SIZE = 36;

    private static Catalogue instance;
    private final List<Title> titles = new ArrayList<Title>();

    /** One manga of the stand-in catalogue. */
    public static class Title {
        public final int index;
        public final String name, slug, altName, author, artist, status, summary;
        public final String[] genres;
        public final int year, views;
        public final double rating;
        int chapters;

        Title(int i) {
            index = i;
            name = FIRST[i % FIRST.length] + " " + SECOND[(i / FIRST.length + i) % SECOND.length] + (i >= FIRST.length * 2 ? " " + (i / (FIRST.length * 2) + 1) : "");
            slug = slugOf(name);
            altName = "Alt " + name;
            author = PEOPLE[i % PEOPLE.length];
            artist = PEOPLE[(i + 2) % PEOPLE.length];
            status = i % 3 == 0 ? "Completed" : "Ongoing";
            genres = new String[]{GENRES[i % GENRES.length], GENRES[(i + 3) % GENRES.length]};
            year = 2000 + i % 20;
            views = 1000 + (i * 7919) % 9000;
            rating = 3.0 + (i * 7 % 21) / 10.0;
            chapters = 3 + i % 4;
            summary = "The story of " + name + ", drawn by " + artist + ".";
        }

        public synchronized int chapterCount() {
            return chapters;
        }

        /** Pages of chapter number n (1-based). */
        public int pageCount(int n) {
            return 3 + (index + n) % 3;
        }

        public boolean hasGenre(String genre) {
            for (String g : genres) {
                if (g.equalsIgnoreCase(genre) || slugOf(g).equals(genre)) return true;
            }
            return false;
        }

        /** A colour that tells the titles apart, for its cover. */
        public int colour() {
            return Png.colour(index);
        }
    }

    public static String slugOf(String text) {
        return text.toLowerCase(Locale.ROOT).replace(' ', '-');
    }

    public static synchronized Catalogue get() {
        if (instance == null) instance = new Catalogue();
        return instance;
    }

    private Catalogue() {
        for (int i = 0; i < SIZE; i++) titles.add(new Title(i));
    }

    public List<Title> all() {
        return new ArrayList<Title>(titles);
    }

    public Title bySlug(String slug) {
        for (Title t : titles) {
            if (t.slug.equals(slug)) return t;
        }
        return null;
    }

    /** Adds one chapter to a title, as a site does when a new chapter comes out. */
    public void addChapter(String slug) {
        Title t = bySlug(slug);
        synchronized (t) {
            t.chapters++;
        }
    }

    /**
     * The titles matching a query (every word, case-insensitive, in the name), a genre and a status (null or ""
     * means any), in the given order: "views" (default), "name", "rating", "latest" (newest first).
     */
    public List<Title> find(String query, String genre, String status, String order) {
        List<Title> out = new ArrayList<Title>();
        for (Title t : titles) {
            if (query != null && !matches(t.name, query)) continue;
            if (genre != null && !genre.isEmpty() && !t.hasGenre(genre)) continue;
            if (status != null && !status.isEmpty() && !t.status.equalsIgnoreCase(status)) continue;
            out.add(t);
        }
        final String o = order == null ? "views" : order;
        Collections.sort(out, new Comparator<Title>() {
            @Override
            public int compare(Title a, Title b) {
                switch (o) {
                    case "name":
                        return a.name.compareTo(b.name);
                    case "rating":
                        return Double.compare(b.rating, a.rating);
                    case "latest":
                        return b.index - a.index;
                    default:
                        return b.views - a.views;
                }
            }
        });
        return out;
    }

    static boolean matches(String name, String query) {
        String n = name.toLowerCase(Locale.ROOT);
        for (String w : query.toLowerCase(Locale.ROOT).replace('_', ' ').split("[\\s+]+")) {
            if (!w.isEmpty() && !n.contains(w)) return false;
        }
        return true;
    }

    /** Page `page` (0-based) of a list, `size` titles a page. */
    public static <T> List<T> page(List<T> list, int page, int size) {
        int from = Math.min(list.size(), Math.max(0, page) * size);
        return list.subList(from, Math.min(list.size(), from + size));
    }

    /** Number of pages of `size` titles, at least 1. */
    public static int pages(List<?> list, int size) {
        return Math.max(1, (list.size() + size - 1) / size);
    }
}

/*
 * The manga is read from list at position when the dialog is built, and the OK listener uses that
 * same position later, so list has to stay unchanged until OK. Each listFor value clears one kind
 * of mark. Any other value changes nothing in the database but still takes the manga off the list.
 */
package com.telroza.manga_fans.dialog;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.activity.MainActivity;
import com.telroza.manga_fans.adapter.MangaListAdapter;
import com.telroza.manga_fans.db.MangaInfoDao;
import com.telroza.manga_fans.helper.FavouriteChecker;
import com.telroza.manga_fans.sqlEntrity.MangaInfo;
import com.telroza.manga_fans.sqlEntrity.SqlHistory;

import java.util.ArrayList;

import org.xutils.DbManager;
import org.xutils.db.sqlite.WhereBuilder;
import org.xutils.ex.DbException;

/**
 * Asks before removing a manga from a saved list (listFor 890 favourites, 344 history, 214 update
 * notices); on OK it leaves that list in the database and on screen. Shown by the constructor.
 */
public class DeleteMangaDialog {

    public DeleteMangaDialog(final MainActivity activity, final int position, final int listFor,
                             final ArrayList<MangaInfo> list, final MangaListAdapter adapter) {
        final MangaInfo manga = list.get(position);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.delete_manga_title)
                .setMessage(manga.getName())
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DbManager db = activity.getMyApp().getDbManager();
                        switch (listFor) {
                            case 890:
                                // This flips rather than clears: it reads the stored flag and
                                // writes its opposite, so it removes the favourite only while the
                                // stored row says favourite.
                                new FavouriteChecker(db, manga).toggle();
                                break;
                            case 344:
                                try {
                                    // Deletes every read of the manga, not only the newest row
                                    // that HistoryLoader finds.
                                    db.delete(SqlHistory.class, WhereBuilder.b("m_id", "=", manga.getId()));
                                } catch (DbException e) {
                                    // A failed delete is only logged, and the manga still leaves
                                    // the screen.
                                    e.printStackTrace();
                                }
                                break;
                            case 214:
                                MangaInfoDao.removeUpdateNotify(db, manga.getId());
                                break;
                        }
                        // Items after position move down one place.
                        list.remove(position);
                        // Rows keep their position in a tag, so every row is bound again.
                        adapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}

/*
 * Overlays a reading screen with a top bar and a bottom bar that slide in and out, a page progress
 * bar, per-page bookmark toggling and two popup menus. The save and settings buttons open their
 * popups here, and the bookmark buttons are toggled here. Taps on the other buttons, the title and
 * the progress bar, and every popup selection, go to one MenuCallback by id. As a
 * ReaderProgressListener it moves the progress bar and swaps the bookmark button for the current
 * page. As a page change listener it passes idle pages on as page requests. Only the menu's
 * visibility is kept across saved instance state.
 */
package com.telroza.manga_fans.components;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPropertyAnimatorCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.reader.ReaderProgressListener;
import com.telroza.manga_fans.components.reader.recyclerpager.RecyclerViewPager;

import java.util.TreeSet;

public class ReaderMenu extends FrameLayout implements View.OnClickListener, View.OnLongClickListener, PopupMenu.OnMenuItemClickListener, ReaderProgressListener,RecyclerViewPager.OnPageChangeListener {
    /**
     * Set when a gesture starts in an edge strip and kept until that gesture ends, so the whole
     * gesture is consumed.
     */
    private boolean touchedEdge;
    /**
     * Edge strip size in pixels: the top strip is this tall, and the bottom strip twice as tall.
     */
    private int menuMargin;
    private TextView titleView;
    /**
     * Index 0 is the top bar and 1 the bottom bar; the slide animations move them in opposite
     * directions.
     */
    private View[] menuViews;
    private PopupMenu saveMenu, optionsMenu;
    /**
     * Pages that carry a bookmark, held only in memory.
     */
    private TreeSet<Integer> bookmarks;
    private ProgressBar progressBar;
    /**
     * Order is fixed in initView: button 3 anchors the save popup, 6 anchors the options popup,
     * and 4 and 8 are the bookmark and unbookmark buttons, only one of which is shown at a time.
     */
    private ImageView[] buttons;
    /**
     * Changes as soon as showMenu or hideMenu is called, not when the animation ends.
     */
    private boolean menuVisible;
    @Nullable
    private MenuCallback callback;


    public ProgressBar getProgressBar() {
        return progressBar;
    }
    public PopupMenu getOptionsMenu() {
        return optionsMenu;
    }

    public interface MenuCallback {
        void onMenuVisibilityChanged(boolean visible);

        void onPageRequested(int page);

        void onMenuItemSelected(int id, MenuItem item);
    }

    /**
     * Each start action makes both bars visible, so whichever animation starts first shows the two
     * together.
     */
    private final Runnable showMenuAction = new Runnable() {
        @Override
        public void run() {
            menuViews[0].setVisibility(View.VISIBLE);
            menuViews[1].setVisibility(View.VISIBLE);
        }
    };
    /**
     * Runs at the end of the hide. INVISIBLE rather than GONE keeps the bars laid out, so showMenu
     * can still read their heights.
     */
    private final Runnable hideMenuAction = new Runnable() {
        @Override
        public void run() {
            menuViews[0].setVisibility(View.INVISIBLE);
            menuViews[1].setVisibility(View.INVISIBLE);
        }
    };



    public ReaderMenu(Context context) {
        super(context);
        initView(context);
    }

    public ReaderMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);

    }

    public ReaderMenu(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ReaderMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);

    }

    public void setCallback(@Nullable MenuCallback callback) {
        this.callback = callback;
    }
    private void initView(Context context)
    {
        menuVisible = false;
        bookmarks = new TreeSet<>();
        LayoutInflater.from(context).inflate(R.layout.readermenu, this, true);
        menuMargin = getContext().getResources().getDimensionPixelOffset(R.dimen.activity_vertical_margin);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleView = (TextView)findViewById(android.R.id.title);
        menuViews = new View[]{
                findViewById(R.id.menu_top),
                findViewById(R.id.menu_bottom)
        };
        buttons = new ImageView[]{
                (ImageView)findViewById(android.R.id.home),
                (ImageView)findViewById(R.id.menuitem_favourite),
                (ImageView)findViewById(R.id.menuitem_unfavourite),
                (ImageView)findViewById(R.id.menuitem_save),
                (ImageView)findViewById(R.id.menuitem_bookmark),
                (ImageView)findViewById(R.id.menuitem_rotation),
                (ImageView)findViewById(R.id.menuitem_settings),
                (ImageView)findViewById(R.id.menuitem_thumblist),
                (ImageView)findViewById(R.id.menuitem_unbookmark),
        };

        for (ImageView button : buttons) {
            button.setOnClickListener(this);
            button.setOnLongClickListener(this);
        }

        titleView.setOnClickListener(this);
        progressBar.setOnClickListener(this);
        // Each popup is anchored to the button that opens it and reports its chosen items through
        // onMenuItemClick.
        saveMenu = new PopupMenu(context, buttons[3]);
        saveMenu.inflate(R.menu.save);
        saveMenu.setOnMenuItemClickListener(this);

        optionsMenu = new PopupMenu(context, buttons[6]);
        optionsMenu.inflate(R.menu.read_prefs);
        optionsMenu.setOnMenuItemClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Any touch first closes an open menu.
                if (menuVisible)
                    hideMenu();
                // Touches starting near the top or bottom edge are consumed
                if (event.getY()<menuMargin|| ( getHeight() - event.getY())<(menuMargin*2)) {
                    // With menuMargin 48 and a height of 1920, a touch at y 30 or y 1850 is an
                    // edge touch, while one at y 1800 is not.
                    touchedEdge = true;
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                if (touchedEdge) {
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The gesture ends here, so for UP and CANCEL the return below leaves the result
                // to the superclass.
                touchedEdge = false;
            default: {
            }
        }
        return touchedEdge || super.onTouchEvent(event);
    }

    public void clearBookmarks() {
        // The bookmark buttons keep their current state until the next onPageProgress.
        bookmarks.clear();
    }

    public void setTitleText(String text) {
        titleView.setText(text);
    }

    public void showMenu() {
        // Runs even when the menu is already visible, because it comes before the early return.
        prepareMenu();
        if (menuVisible) return;
        menuVisible = true;
        // The callback hears of the change before the animation starts.
        if (callback != null) callback.onMenuVisibilityChanged(true);

        // Each bar starts offset by its own height, the top bar upwards and the bottom bar
        // downwards, then slides to 0 over 250 ms.
        menuViews[0].setTranslationY(-menuViews[0].getHeight());
        menuViews[1].setTranslationY(menuViews[1].getHeight());

        ViewPropertyAnimatorCompat[] show = {
                ViewCompat.animate(menuViews[0])
                        .translationY(0)
                        .setDuration(250)
                        .withStartAction(showMenuAction),
                ViewCompat.animate(menuViews[1])
                        .translationY(0)
                        .setDuration(250)
                        .withStartAction(showMenuAction)
        };
        show[0].start();
        show[1].start();
    }

    public void hideMenu() {
        // A repeated hide returns early, so the callback fires once per change.
        if (!menuVisible) return;
        menuVisible = false;

        if (callback != null) callback.onMenuVisibilityChanged(false);

        ViewPropertyAnimatorCompat[] hide = {
                ViewCompat.animate(menuViews[0])
                        .translationY(-menuViews[0].getHeight())
                        .setDuration(250)
                        .withEndAction(hideMenuAction),
                ViewCompat.animate(menuViews[1])
                        .translationY(menuViews[1].getHeight())
                        .setDuration(250)
                        .withEndAction(hideMenuAction)
        };
        hide[0].start();
        hide[1].start();
    }

    public void prepareMenu() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.menuitem_save:
                saveMenu.show();
                break;
            case R.id.menuitem_settings:
                optionsMenu.show();
                break;
            case R.id.menuitem_bookmark:
            case R.id.menuitem_unbookmark:
                // The current page is the progress that onPageProgress set; the buttons follow it.
                int page = progressBar.getProgress();
                // TreeSet.remove returns false when the page had no bookmark, so one tap toggles
                // it: on page 12 without a bookmark the first tap adds 12 and a second tap removes
                // it.
                if (!bookmarks.remove(page)) bookmarks.add(page);
                // Passing the same page again swaps the bookmark and unbookmark buttons to match.
                onPageProgress(page, page);
                break;
            default:
                // Covers the remaining buttons, the title and the progress bar; for these the item
                // argument is null, unlike popup selections.
                if (callback != null)
                    callback.onMenuItemSelected(v.getId(), null);
                break;
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning true marks the long press on a button as handled, so Android does not also
        // deliver a click for it.
        if (v instanceof ImageView) {
            return true;
        }
        return false;
    }

    @Override
    public void onPageProgress(int oldPage, int page) {
        // The progress value doubles as the current page that the bookmark buttons read; oldPage
        // is not used.
        progressBar.setProgress(page);

        if (bookmarks.contains(page)) {
            buttons[4].setVisibility(GONE);
            buttons[8].setVisibility(VISIBLE);
        } else {
            buttons[8].setVisibility(GONE);
            buttons[4].setVisibility(VISIBLE);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (callback != null)
            callback.onMenuItemSelected(item.getItemId(), item);
        // Returning true marks the popup item as handled.
        return true;
    }

    @Override
    public void onPageIdle(int page) {
        // A page the pager settled on is passed on as a page request.
        if (callback != null)
            callback.onPageRequested(page);
    }
    /**
     * Adds one byte, the visibility flag, to the view's saved state; the Parcel constructor reads
     * fields in the order writeToParcel writes them.
     */
    static class SavedState extends BaseSavedState {
        boolean visible;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            visible = in.readByte() == 1;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeByte((byte) (visible ? 1 : 0));
        }

        /**
         * Parcelable requires this to rebuild the state from a Parcel.
         */
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel source) {
                return new SavedState(source);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.visible = this.menuVisible;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // State this class did not write goes to the superclass unchanged.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }
        SavedState savedState = (SavedState)state;
        super.onRestoreInstanceState(savedState.getSuperState());
        menuVisible = savedState.visible;
        // Applied straight away, without animation and without calling the callback. Hidden bars
        // use the INVISIBLE that hideMenu uses, so they keep their heights for the next show.
        if(menuVisible){
            menuViews[0].setVisibility(VISIBLE);
            menuViews[1].setVisibility(VISIBLE);
        }else{
            menuViews[0].setVisibility(INVISIBLE);
            menuViews[1].setVisibility(INVISIBLE);
        }

    }

    public ImageView[] getButtons() {
        return buttons;
    }

}

/*
 * Shows one filter group as a title, a text of the current selection, an optional multi-select
 * switch and a grid of tappable option cells. setData builds one TextView per option of the
 * FilterGroup, tags each with its option index and colours it from that option's flag. A tap
 * passes the index to the group's selectOption, then repaints every cell from the flags the group
 * now holds. The switch moves the group between single and multiple choice, and refreshSelection
 * and resetSelection repaint cells from the group's state. Grid cell i is assumed to be option i
 * throughout.
 */
package com.telroza.manga_fans.components;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.source.FilterGroup;

public class FilterGroupView extends FrameLayout {

    /**
     * Told of every option tap, with the tapped cell and the group's title, before the group's
     * selection changes, so flags read during the call are still the previous ones.
     */
    public interface ItemSelectListener {
        public void onItemSelected(View view,String filterName);
    }

    private ItemSelectListener itemSelectListener;
    /**
     * Read only by getColumnCount and written by setColumnCount; setData sets the grid's columns
     * from the group's kind without updating it.
     */
    private int columnCount = 3;
    /**
     * The group shown; null until setData, and the switch handler does nothing while it is.
     */
    private FilterGroup data;
    private Context context;
    private GridLayout dataGrid;
    private TextView titleText;
    private TextView selectText;
    private Switch selectSwitch;

    public FilterGroupView(@NonNull Context context) {
        super(context);
        initViews(context);
    }

    public FilterGroupView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public FilterGroupView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public int getColumnCount() {
        return columnCount;
    }

    public void setColumnCount(int columnCount) {
        this.columnCount = columnCount;
        dataGrid.setColumnCount(columnCount);
    }



    /**
     * Every view field is filled here, so this must run before any other method; each constructor
     * calls it once.
     */
    public void initViews(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.filter_group_layout, this, true);
        titleText = (TextView) findViewById(R.id.title_txt);
        selectText = (TextView) findViewById(R.id.select_txt);
        dataGrid = (GridLayout) findViewById(R.id.dataContainer);
        selectSwitch = (Switch) findViewById(R.id.switchselect);
        selectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (data != null) {
                    // Checked allows several options. Unchecking returns to single choice, resets
                    // the group to its default selection and repaints the grid.
                    if (isChecked) data.setSingle(false);
                    else {
                        data.setSingle(true);
                        refreshSelection();
                    }
                }
            }
        });
    }

    public void setData(final FilterGroup group) {
        data = group;
        // The switch appears only for groups whose getEnabled returns true.
        if (group.getEnabled()) {
            selectSwitch.setVisibility(View.VISIBLE);
        } else selectSwitch.setVisibility(View.GONE);
        // The group's kind becomes the column count, e.g. a kind of 3 lays the options out three
        // per row.
        dataGrid.setColumnCount(group.getKind());
        titleText.setText(group.getTitle());
        for (int i = 0; i < group.getOptions().size(); i++)
        {
            // Each option is keyed by position: key 0 holds the label and key 2 the selection
            // flag, where "0" means unselected.
            SparseArray<String> option = group.getOptions().get(i);
            TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.filter_data_item, dataGrid, false);
            itemView.setText(option.get(0));
            // The click handler reads this index back from the tag to learn which option was
            // tapped.
            itemView.setTag(i);
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(itemSelectListener!=null)
                    {
                        itemSelectListener.onItemSelected(v,group.getTitle());
                    }


                        // After selectOption, every cell is repainted from the group's flags, so
                        // any option whose flag changed, not only the tapped one, shows its new
                        // state.
                        int tag = (int) v.getTag();
                        group.selectOption(tag);
                        for (int o = 0; o < group.getOptions().size(); o++) {
                            // Lollipop and later use the bordder and border_selected drawables,
                            // and older versions use the _16 variants. Any flag other than "0"
                            // counts as selected here.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                if (group.getOptions().get(o).get(2).equals("0")) {
                                   dataGrid.getChildAt(o).setBackgroundResource(R.drawable.bordder);
                                }
                                else {
                                    dataGrid.getChildAt(o).setBackgroundResource(R.drawable.border_selected);
                                }
                            }
                            else{
                                if (group.getOptions().get(o).get(2).equals("0")) {
                                    dataGrid.getChildAt(o).setBackgroundResource(R.drawable.border_16);
                                }
                                else {
                                    dataGrid.getChildAt(o).setBackgroundResource(R.drawable.border_selected_16);
                                }
                            }
                            selectText.setText(group.getSelectedText());
                        }


                }
            });
            // Here the flag is parsed as a number, so a flag that is not an integer throws
            // NumberFormatException while the grid is built.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (Integer.parseInt(option.get(2)) == 0)
                    itemView.setBackgroundResource(R.drawable.bordder);
                else itemView.setBackgroundResource(R.drawable.border_selected);
            } else {

                if (Integer.parseInt(option.get(2)) == 0)
                    itemView.setBackgroundResource(R.drawable.border_16);
                else itemView.setBackgroundResource(R.drawable.border_selected_16);

            }
            // Cells are appended in option order, which makes child index i match option i as long
            // as the grid held no cells before this call.
            dataGrid.addView(itemView);
        }
        // The group recomputes its selection text from the flags before the text is displayed.
        data.updateSelectedText();
        selectText.setText(group.getSelectedText());
        invalidate();
    }

    public ItemSelectListener getItemSelectListener() {
        return itemSelectListener;
    }

    public void setItemSelectListener(ItemSelectListener itemSelectListener) {
        this.itemSelectListener = itemSelectListener;
    }

    @Override
    public void invalidate() {
        super.invalidate();

    }

    /**
     * Requires setData to have run. After selectDefault, a flag of "1" paints a cell as selected
     * and any other value as unselected. Options beyond the grid's child count are skipped.
     */
    public void refreshSelection() {
        data.selectDefault();
        for (int i = 0; i < data.getOptions().size(); i++) {
            if (i < dataGrid.getChildCount()) {
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                    if (data.getOptions().get(i).get(2).equals("1"))
                        dataGrid.getChildAt(i).setBackgroundResource(R.drawable.border_selected);
                    else dataGrid.getChildAt(i).setBackgroundResource(R.drawable.bordder);
                }
                else{
                    if (data.getOptions().get(i).get(2).equals("1")) {
                        dataGrid.getChildAt(i).setBackgroundResource(R.drawable.border_selected_16);
                    }
                    else dataGrid.getChildAt(i).setBackgroundResource(R.drawable.border_16);

                }
            }
        }
        selectText.setText(data.getSelectedText());
    }
    // Highlights the first option when none of the others is selected
    public void resetSelection()
    {
        boolean found =false;
        // The loop starts at 1, so cell 0 is not repainted here, and found records whether any
        // later flag is not "0". Unlike refreshSelection there is no bounds check, so the grid
        // needs a cell for every option.
        for (int i = 1; i < data.getOptions().size(); i++) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                if (data.getOptions().get(i).get(2).equals("0"))
                    dataGrid.getChildAt(i).setBackgroundResource(R.drawable.bordder);
                else {
                    found = true;
                    dataGrid.getChildAt(i).setBackgroundResource(R.drawable.border_selected);
                }
            }
            else{
                if (data.getOptions().get(i).get(2).equals("0"))
                    dataGrid.getChildAt(i).setBackgroundResource(R.drawable.border_16);
                else {
                    found = true;
                    dataGrid.getChildAt(i).setBackgroundResource(R.drawable.border_selected_16);
                }
            }
        }
        // Cell 0 is highlighted by position alone, whatever its own flag says, and its flag is not
        // changed. With flags "0","0","0" cell 0 is highlighted; with "0","1","0" cell 1 is
        // highlighted and cell 0 keeps its earlier background.
        if(!found)
        {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                dataGrid.getChildAt(0).setBackgroundResource(R.drawable.border_selected);
            }
            else{
                dataGrid.getChildAt(0).setBackgroundResource(R.drawable.border_selected_16);
            }
        }
        selectText.setText(data.getSelectedText());
    }
}

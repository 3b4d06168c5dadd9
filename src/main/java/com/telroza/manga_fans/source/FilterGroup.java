/*
 * Keeps one titled filter's options and their selection state, and rebuilds a comma-joined label
 * of the selected options after each change. Each option is a SparseArray whose key 0 is its shown
 * text and whose key 2 holds "1" for selected or "0" for not. Option 0 is the default choice,
 * which is selected whenever nothing else is. In single mode a selection replaces the previous
 * one; in multi mode options toggle, and option 0 is cleared or restored so that at least one
 * option stays selected.
 */
package com.telroza.manga_fans.source;

import android.util.SparseArray;

import java.util.ArrayList;

public class FilterGroup {
    private String title;
    /**
     * Options are read with get(2), which looks up by key, but written with setValueAt(2, ...),
     * which writes by position, so each option needs keys 0, 1 and 2 for both to reach the same
     * entry.
     */
    private ArrayList<SparseArray<String>> options;
    private Boolean single = true;
    private int kind = 2;
    /**
     * Stays null until selectOption, toggleOption, selectDefault or updateSelectedText runs.
     */
    private String selectedText;
    private Boolean enabled = false;

    // Create a FilterGroup object with title of filter and its kind
    public FilterGroup(String title, int kind) {
        this.title = title;
        this.kind = kind;
        options = new ArrayList<>();
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public void setSingle(Boolean single) {
        this.single = single;
    }

    public int getKind() {
        return kind;
    }

    public String getTitle() {
        return this.title;
    }
    public ArrayList<SparseArray<String>> getOptions() { return this.options; }
    public void addOption(SparseArray<String> option) { this.options.add(option); }
    public String getSelectedText() { return this.selectedText; }
    // Change options when selected corresponding option
    public void selectOption(int position) {
        // A position at or past the end changes nothing, but the label is still rebuilt below.
        if(position < options.size()) {
            if(this.single) {
                for (int idx = 0; idx < options.size(); idx++)
                    options.get(idx).setValueAt(2, "0");
                options.get(position).setValueAt(2, "1");
            } else {
                // In multi mode, picking option 1, for example, clears option 0 and flips option
                // 1; picking option 0 instead clears every other option.
                if(position != 0) {
                    options.get(0).setValueAt(2, "0");
                    if(options.get(position).get(2).equals("0"))
                        options.get(position).setValueAt(2, "1");
                    else options.get(position).setValueAt(2, "0");
                } else {
                    options.get(0).setValueAt(2, "1");
                    for(int idx = 1; idx < options.size(); idx++) {
                        options.get(idx).setValueAt(2, "0");
                    }
                }

                // If the toggle left no option past 0 selected, option 0 is set again so the group
                // is never without a selection.
                boolean isSelected = false;
                for(int idx = 1; idx < options.size(); idx++) {
                    if(options.get(idx).get(2).equals("1")) {
                        isSelected = true;
                        break;
                    }
                }

                if(!isSelected) options.get(0).setValueAt(2, "1");
            }
        }
        updateSelectedText();
    }

    public void updateSelectedText() {
        // With "Action" and "Drama" selected the label becomes "Action, Drama"; with nothing
        // selected it stays empty.
        selectedText = "";
        for (int selectIdx = 0; selectIdx < options.size(); selectIdx++) {
            if(options.get(selectIdx).get(2).equals("1"))
                if(selectedText.equals("")) selectedText += options.get(selectIdx).get(0);
                else selectedText += ", " + options.get(selectIdx).get(0);
        }
    }

    public void selectDefault() {
        for(int selectIdx = 0; selectIdx < options.size(); selectIdx++) {
            if(selectIdx == 0)
                options.get(selectIdx).setValueAt(2, "1");
            else
                options.get(selectIdx).setValueAt(2, "0");
        }
        updateSelectedText();
    }

    public void toggleOption(int position) {
        if(position < options.size()) {
            if(!this.single) {
                if(position != 0) {
                    options.get(0).setValueAt(2, "0");
                    if(options.get(position).get(2).equals("0"))
                        options.get(position).setValueAt(2, "1");
                    else
                        options.get(position).setValueAt(2, "0");
                }
                boolean isSelected = false;
                for(int idx = 1; idx < options.size(); idx++) {
                    if(options.get(idx).get(2).equals("1")) {
                        isSelected = true;
                        break;
                    }
                }

                if(!isSelected) options.get(0).setValueAt(2, "1");
            } else {
                // In single mode a toggle deselects the option and falls back to option 0, and
                // option 0 stays selected when position is 0 itself.
                options.get(position).setValueAt(2, "0");
                options.get(0).setValueAt(2, "1");
            }
        }
        updateSelectedText();
    }
}

/*
 * Displays a filter name and a tag name from an inflated layout and keeps both strings, so callers
 * can read back which filter and tag the view shows. setTags also picks the background drawable by
 * platform version.
 */
package com.telroza.manga_fans.components;

import android.content.Context;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telroza.manga_fans.R;

public class TagView extends FrameLayout {
    private TextView tagNameView;
    private TextView filterNameView;
    private String filterName;
    private String tagName;
    private Context context;

    public TagView(Context context) {
        super(context);
        initView(context);
    }

    public TagView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public TagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    /**
     * Each constructor calls this once; setTags relies on the two text views found here.
     */
    public void initView(Context context)
    {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.tagview_layout,this,true);
        tagNameView = (TextView) findViewById(R.id.tagName);
        filterNameView = (TextView) findViewById(R.id.filterDataname);
    }
    /**
     * Lollipop and later use the tagbg background, and older versions use tagbg_16. Until this
     * runs, both getters return null.
     */
    public void  setTags(String filtername,String tagName)
    {
        filterNameView.setText(filtername);
        tagNameView.setText(tagName);
        this.filterName = filtername;
        this.tagName = tagName;
        if(android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            setBackgroundResource(R.drawable.tagbg);
        }
        else{
            setBackgroundResource(R.drawable.tagbg_16);
        }
    }

    public String getFilterName() {
        return filterName;
    }

    public String getTagName() {
        return tagName;
    }
}

/*
 * Shows the downloads list and hands its work to a DownloadController: the controller is built
 * with this activity when it resumes, answers every options-menu selection, and is told to stop
 * and to be destroyed as the activity stops and is destroyed.
 */
package com.telroza.manga_fans.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;

import com.telroza.manga_fans.R;
import com.telroza.manga_fans.controller.DownloadController;

public class DownloadsActivity extends BaseActivity {
    private DownloadController downloadController;
    private RecyclerView downloadList;

    public RecyclerView getDownloadList() {
        return downloadList;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dwonloads);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle("My Download");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        downloadList = (RecyclerView) findViewById(R.id.downloadList);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.downloadlist, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The controller's answer is the result; BaseActivity's home handling is not called, so
        // home and every other item are left to the controller.
        return downloadController.handleMenuItem(item);
    }


    @Override
    protected void onPostResume() {
        // A new controller is created on every resume, after onCreate has found the list view that
        // getDownloadList returns.
        downloadController = new DownloadController(this);
        super.onPostResume();
    }


    @Override
    protected void onDestroy() {
        downloadController.destroy();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        downloadController.stop();
        super.onStop();
    }
}

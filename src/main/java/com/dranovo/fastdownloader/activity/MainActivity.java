/*
 * Builds the launcher screen: a bar of page buttons, each of which swaps a new fragment into the
 * shared R.id.main container through BaseActivity.changePage. The settings button starts
 * SettingsActivity instead of placing a fragment. The search page is placed on first creation
 * only, and the banner is requested once the layout is set.
 */
package com.dranovo.fastdownloader.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dranovo.fastdownloader.AppSettings;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.app.SettingsActivity;
import com.dranovo.fastdownloader.bookmarks.Bookmarks;
import com.dranovo.fastdownloader.fragment.MainDownload;
import com.dranovo.fastdownloader.fragment.MainFavorite;
import com.dranovo.fastdownloader.fragment.MainLastView;
import com.dranovo.fastdownloader.fragment.MainSearch;
import com.dranovo.fastdownloader.fragment.VimeoCategories;

/**
 * The launcher: a bar that opens each main page, the search page first.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Every id here needs a matching case in onClick; an id missing from this array gets no
        // listener and so never reaches the switch.
        int[] pages = {R.id.pageSearch, R.id.pageCategories, R.id.pageFavorites, R.id.pageLastView,
                R.id.pageDownloads, R.id.pageBookmarks, R.id.pageSettings};
        for (int page : pages) {
            findViewById(page).setOnClickListener(this);
        }
        // The downloads button gets its listener above either way; hiding it with GONE is what
        // keeps it out of reach when downloads are disabled.
        findViewById(R.id.pageDownloads).setVisibility(
                AppSettings.IS_ENABLE_DOWNLOADS_CAPABILITY ? View.VISIBLE : View.GONE);
        showAds();
        // After a recreation the fragment manager brings back the page that was showing, so
        // placing MainSearch again would throw that page away.
        if (savedInstanceState == null) {
            changePage(new MainSearch());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pageSearch:
                changePage(new MainSearch());
                break;
            case R.id.pageCategories:
                changePage(new VimeoCategories());
                break;
            case R.id.pageFavorites:
                changePage(new MainFavorite());
                break;
            case R.id.pageLastView:
                changePage(new MainLastView());
                break;
            case R.id.pageDownloads:
                changePage(new MainDownload());
                break;
            case R.id.pageBookmarks:
                changePage(Bookmarks.createInstance(0));
                break;
            case R.id.pageSettings:
                startActivity(new Intent(this, SettingsActivity.class));
                break;
        }
    }
}

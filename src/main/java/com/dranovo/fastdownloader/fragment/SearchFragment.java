/*
 * Base fragment for lists of Track items that loads them off the main thread and shows them in a
 * grid or list, with a progress spinner, a tap-to-retry failure label and an interstitial ad.
 * onCreate reads the arguments and builds the spinner and label once. onCreateView attaches them
 * to a new root and, when isEndlessScroll is set, wires either a scroll listener or a ten-button
 * page bar, then starts the loader. Every load here goes through restartLoader with LOADER_ID:
 * SearchLoader calls the subclass's search() in the background, and onLoadFinished appends the
 * results, adds to the item count and trims the page bar. Page taps and scroll events only change
 * paging fields and restart the same loader.
 */
package com.dranovo.fastdownloader.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.dranovo.fastdownloader.AppSettings;
import com.dranovo.fastdownloader.ConsentSDK;
import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.adapter.MyBaseAdapter;
import com.dranovo.fastdownloader.adapter.SearchAdapter;
import com.dranovo.fastdownloader.app.MySettings;
import com.dranovo.fastdownloader.model.Track;
import com.dranovo.fastdownloader.utils.EndlessScrollListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Subclasses supply search() and onItemClick, and may override onCreateView, getLayoutID or
 * onLoadFinishedHook.
 */
public abstract class SearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    AdRequest adRequestInterstitial;
    InterstitialAd interstitialAd;
    /**
     * Each fragment creates its own AppSettings; showads reads and bumps adCounter and adFrequency
     * through it.
     */
    AppSettings appSettings = new AppSettings();
    /**
     * The interstitial that showads displays; it is requested in onCreate and again after every
     * close.
     */
    InterstitialAd mInterstitialAd;
    protected static final String TAG = SearchFragment.class.getSimpleName();
    protected static int LOADER_ID_STATIC = 4567;
    protected AbsListView mList;
    protected RelativeLayout.LayoutParams mLayoutParams;
    protected ProgressBar mProgress;
    protected TextView mFailLoad;
    protected String mId;
    protected String mQuery;
    protected int mOrder;
    protected String mVideoId;
    protected int mLayout;
    protected boolean isForceLoad = true;
    protected boolean isPagination = false;
    /**
     * Cap for endless scrolling: onLoadMore stops asking for more once the list holds 1000 items.
     */
    protected int mLimit = 1000;
    /**
     * Running total of items received across loads; setCountItems adds to it rather than replacing
     * it.
     */
    protected volatile int mCountItems = 0;
    protected Class<?> clz = getClass();
    /**
     * Computed per instance from the runtime subclass's simple name, so each subclass keys its
     * loader by its own class name, not by a shared constant.
     */
    protected int LOADER_ID = clz.getSimpleName().hashCode();
    protected int mCurrentPage = 1;
    protected int mTotalVideos = 0;
    protected View mRootView;
    protected String videoType;
    protected boolean isEndlessScroll = true;
    /**
     * Offset of the chosen page in steps of 25 (page 3 gives 50); the next field is the 1-based
     * page that the paged subclasses pass to their API.
     */
    protected int countPagination = 0;
    protected int countPaginationPage = 1;
    /**
     * Page buttons in page order: index i is page i+1, which onLoadFinished relies on when it
     * hides the pages after the current one.
     */
    protected ArrayList<TextView> mPaginationList = new ArrayList<TextView>();
    protected MyBaseAdapter mAdapter;
    protected boolean isHasNext;
    /**
     * Inflated only by initPagination, so it stays null unless isPagination is set; onLoadFinished
     * touches it only under isPagination.
     */
    private View mPagination;
    protected String getQuery() {
        return mQuery;
    }
    /**
     * Shared by the first load, retries, scroll loads and page taps; all of them call
     * restartLoader with the same LOADER_ID, so a new request replaces any load still in flight.
     */
    protected LoaderManager.LoaderCallbacks<List<Track>> loaderCallbacks = new LoaderManager.LoaderCallbacks<List<Track>>() {

        @Override
        public void onLoaderReset(Loader<List<Track>> loader) {
            // Hides the spinner when the loader is discarded, so it is not left spinning.
            mProgress.setVisibility(View.GONE);
        }

        @Override
        public void onLoadFinished(Loader<List<Track>> loader, List<Track> result) {
            // A null result means the load failed: the retry label is shown and the adapter is
            // left alone; an empty list is a successful load with no items.
            if (result != null) {

                if (mAdapter != null) {
                    // Results are appended, not replaced; page taps clear the adapter first so
                    // only the chosen page is shown.
                    mAdapter.addAll(result);
                    mAdapter.notifyDataSetChanged();
                }

                int checkCount = result.size();
                // Adds this batch's size to the running count that onLoadMore compares with
                // mTotalVideos.
                setCountItems(checkCount);
                Log.i("onLoadFinished()", "" + checkCount);

                if (isPagination) {
                    // Nothing on the first page means no results at all, so every page button is
                    // hidden.
                    if (checkCount == 0 && countPaginationPage == 1) {
                        Toast.makeText(getActivity(), R.string.nothing_found, Toast.LENGTH_SHORT).show();
                        for (int i = 0; i < mPaginationList.size(); i++) {
                            mPaginationList.get(i).setVisibility(View.GONE);
                        }
                    } else if (checkCount > 0 && checkCount < MySettings.ITEMS_COUNT) {
                        // On page 1 the whole bar is hidden and the 65-pixel top margin that
                        // initPagination gave the list is set back to zero, so no gap is left.
                        if (countPaginationPage == 1) {
                            mPagination.setVisibility(View.GONE);
                            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) mList.getLayoutParams());
                            params.setMargins(0, 0, 0, 0);
                            mList.setLayoutParams(params);
                        } else {
                            // On a later page only the buttons after the current one are hidden;
                            // e.g. a short page 3 starts at index 3 and hides buttons four through
                            // ten.
                            for (int i = countPaginationPage; i < mPaginationList.size(); i++) {
                                mPaginationList.get(i).setVisibility(View.GONE);
                            }
                        }
                    }
                }

            } else {
                mFailLoad.setVisibility(View.VISIBLE);
            }

            // Runs for success and failure alike; the page bar's click handler reads a visible
            // spinner as a load in progress.
            mProgress.setVisibility(View.GONE);
            // Subclass hook, called after the default handling and given the raw result, which may
            // be null.
            onLoadFinishedHook(result);
        }

        @Override
        public Loader<List<Track>> onCreateLoader(int id, Bundle args) {
            // restartLoader calls this for each new request, so the spinner appears on every load,
            // not just the first.
            mProgress.setVisibility(View.VISIBLE);
            // The loader keeps this fragment and calls its search() on a worker thread, so
            // search() must not touch views.
            return new SearchLoader(getActivity(), SearchFragment.this);
        }
    };

    protected AbsListView.OnScrollListener getOnScrollListener() {
        return new EndlessScrollListener() {

            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                // Loads more only while the list holds fewer than mLimit items and fewer items
                // have arrived than mTotalVideos; e.g. 50 of 120 loads again and 120 of 120 stops.
                // mTotalVideos starts at 0, so nothing more loads until setTotalVideos raises it.
                if (totalItemsCount < mLimit && getCountItems() < mTotalVideos) {

                    getLoaderManager()
                            .restartLoader(LOADER_ID, null, loaderCallbacks)
                            .forceLoad();
                } else {
                    mList.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
                }

            }
        };
    }


    public void setCurrentPage(int mCurrentPage) {
        this.mCurrentPage = mCurrentPage;
    }

    public void setTotalVideos(int pTotalVideos) {
        mTotalVideos = pTotalVideos;
    }



    protected int getOrder() {
        return mOrder;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Created before the first request; onAdClosed asks for a fresh ad at once, so a later
        // showads turn has a new ad to show once it has loaded.
        mInterstitialAd = new InterstitialAd(getActivity());
        mInterstitialAd.setAdUnitId(AppSettings.ADMOB_INTERSTITIAL);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestNewInterstitial();

            }
        });
        requestNewInterstitial();

        // Missing keys give null for the strings and 0 for EXTRA_ORDER; the subclasses'
        // newInstance methods put only EXTRA_ID, which ends up in mVideoId.
        Bundle args = getArguments();
        if (args != null) {
            mQuery = args.getString("EXTRA_QUERY");
            mOrder = args.getInt("EXTRA_ORDER");
            mVideoId = args.getString("EXTRA_ID");
        }

        // The spinner and retry label are built once per fragment and reattached to each new root
        // view in onCreateView.
        mProgress = new ProgressBar(getActivity());
        mLayoutParams =
                new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
        // Both views share these centred params, so the label and the spinner sit at the same spot
        // in the root.
        mLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mProgress.setLayoutParams(mLayoutParams);

        mFailLoad = new TextView(getActivity());
        mFailLoad.setText(R.string.dialog_fail_load);
        mFailLoad.setTextColor(getResources().getColor(android.R.color.white));
        mFailLoad.setPadding(20, 10, 20, 10);
        mFailLoad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        mFailLoad.setBackgroundResource(R.color.blue);
        mFailLoad.setLayoutParams(mLayoutParams);
        mFailLoad.setVisibility(View.GONE);
        // Tapping the failure label hides it and starts the same load again.
        mFailLoad.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mFailLoad.setVisibility(View.GONE);
                getLoaderManager()
                        .restartLoader(LOADER_ID, null, loaderCallbacks)
                        .forceLoad();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    /**
     * Subclasses can override this to pick another layout; by default it returns the inherited
     * getLayout().
     */
    protected int getLayoutID() {
        return getLayout();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(getLayoutID(), container, false);

        // The spinner and label outlive the view, so after a rebuild they still belong to the old
        // root; a view that has a parent cannot be added again, so the old root is emptied first.
        ViewGroup parent = (ViewGroup) mFailLoad.getParent();
        if (parent != null)
            parent.removeAllViews();

        ((ViewGroup) mRootView).addView(mFailLoad);
        ((ViewGroup) mRootView).addView(mProgress);

        // The layout must contain an AbsListView with id grid, or the cast or the listener call
        // fails.
        mList = (AbsListView) mRootView.findViewById(R.id.grid);
        mList.setOnItemClickListener(this);

        // Endless scrolling and the page bar exclude each other: paged fragments get the buttons,
        // the others a scroll listener.
        if (isEndlessScroll) {
            if (isPagination) {
                initPagination(mRootView);
            } else {
                mList.setOnScrollListener(getOnScrollListener());
            }
        }

        // A fresh adapter for each view, so items from an earlier view are not kept.
        mAdapter = new SearchAdapter(getActivity());

        mList.setAdapter(mAdapter);

        // Uses the fragment's own loader manager, as onLoadMore and retry do, so the loader ends
        // with the fragment.
        getLoaderManager()
                .restartLoader(LOADER_ID, null, loaderCallbacks).forceLoad();
        return mRootView;
    }


    /**
     * Does nothing here; override it to react after each load.
     */
    protected void onLoadFinishedHook(List<Track> result) {

    }

    public int getCountItems() {
        return mCountItems;
    }

    public String getIds() {
        return mId;
    }

    /**
     * Adds to the count rather than setting it: two loads of 25 leave mCountItems at 50.
     */
    public void setCountItems(int add) {
        mCountItems += add;
    }

    public String getType() {

        return videoType;
    }

    public void setHasNext(boolean mHasNext) {
        this.isHasNext = mHasNext;
    }


    /**
     * Runs on the loader's worker thread; returning null shows the retry label, and an empty list
     * counts as a successful load.
     */
    protected abstract List<Track> search();

    protected void initPagination(final View v) {

        final Activity ctx = getActivity();
        // Inflated without a parent; it is added to the root with full width at the end of this
        // method.
        mPagination = LayoutInflater.from(ctx).inflate(R.layout.pagination, null);
        // Cleared so buttons from an earlier view are dropped when the view is rebuilt.
        mPaginationList.clear();

        View.OnClickListener l = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Page taps are ignored while a load is running, judged by the spinner's
                // visibility.
                if (mProgress.getVisibility() == View.VISIBLE) {
                    Toast.makeText(ctx, R.string.please_wait, Toast.LENGTH_SHORT).show();
                    return;
                }
                mFailLoad.setVisibility(View.GONE);

                TextView selectedTextView = (TextView) v;
                // Each button sets the 0-based offset (page-1)*25 and the 1-based page; e.g.
                // R.id.four gives 75 and 4. Every case also counts one showads turn.
                switch (v.getId()) {
                    case R.id.one:
                        countPagination = 0;
                        countPaginationPage = 1;
                        showads();
                        break;

                    case R.id.two:
                        countPagination = 25;
                        countPaginationPage = 2;
                        showads();
                        break;
                    case R.id.three:
                        countPagination = 50;
                        countPaginationPage = 3;
                        showads();
                        break;
                    case R.id.four:
                        countPagination = 75;
                        countPaginationPage = 4;
                        showads();
                        break;
                    case R.id.five:
                        countPagination = 100;
                        countPaginationPage = 5;
                        showads();
                        break;
                    case R.id.six:
                        countPagination = 125;
                        countPaginationPage = 6;
                        showads();
                        break;
                    case R.id.seven:
                        countPagination = 150;
                        countPaginationPage = 7;
                        showads();
                        break;
                    case R.id.eight:
                        countPagination = 175;
                        countPaginationPage = 8;
                        showads();
                        break;
                    case R.id.nine:
                        countPagination = 200;
                        countPaginationPage = 9;
                        showads();
                        break;
                    case R.id.ten:
                        countPagination = 225;
                        countPaginationPage = 10;
                        showads();
                        break;
                }
                // Resets every button, then marks only the chosen one red and bold.
                for (TextView item : mPaginationList) {
                    item.setTextColor(Color.BLACK);
                    item.setTypeface(null, Typeface.NORMAL);
                }


                selectedTextView.setTextColor(Color.RED);
                selectedTextView.setTypeface(null, Typeface.BOLD);
                // Clears the shown items before the new page loads, since onLoadFinished appends.
                mAdapter.clear();

                getLoaderManager()
                        .restartLoader(LOADER_ID, null, loaderCallbacks)
                        .forceLoad();
            }
        };

        TextView one = (TextView) mPagination.findViewById(R.id.one);
        TextView two = (TextView) mPagination.findViewById(R.id.two);
        TextView three = (TextView) mPagination.findViewById(R.id.three);
        TextView four = (TextView) mPagination.findViewById(R.id.four);
        TextView five = (TextView) mPagination.findViewById(R.id.five);
        TextView six = (TextView) mPagination.findViewById(R.id.six);
        TextView seven = (TextView) mPagination.findViewById(R.id.seven);
        TextView eight = (TextView) mPagination.findViewById(R.id.eight);
        TextView nine = (TextView) mPagination.findViewById(R.id.nine);
        TextView ten = (TextView) mPagination.findViewById(R.id.ten);
        mPaginationList.add(one);mPaginationList.add(two);mPaginationList.add(three);mPaginationList.add(four);mPaginationList.add(five);
        mPaginationList.add(six);mPaginationList.add(seven);mPaginationList.add(eight);mPaginationList.add(nine);mPaginationList.add(ten);

        one.setOnClickListener(l);two.setOnClickListener(l);three.setOnClickListener(l);four.setOnClickListener(l);five.setOnClickListener(l);
        six.setOnClickListener(l);seven.setOnClickListener(l);eight.setOnClickListener(l);nine.setOnClickListener(l);ten.setOnClickListener(l);
        // Page 1 is marked as chosen from the start, matching countPaginationPage's initial value
        // of 1.
        one.setTextColor(Color.RED);one.setTypeface(null, Typeface.BOLD);

        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // ADD MARGIN PAGINATION
        RelativeLayout.LayoutParams layoutparams = (RelativeLayout.LayoutParams) mList.getLayoutParams();
        // Leaves 65 pixels above the list for the bar, which is added to the same root.
        layoutparams.setMargins(0, 65, 0, 0);
        mList.setLayoutParams(layoutparams);

        // The empty listener makes the bar clickable, so taps between the buttons are taken by the
        // bar and not passed to views under it.
        mPagination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        ((ViewGroup) v).addView(mPagination, params);
    }
    private void requestNewInterstitial() {
        AdRequest adRequest = ConsentSDK.getAdRequest(getActivity());
        mInterstitialAd.loadAd(adRequest);
    }
    /**
     * Counts page clicks and shows an interstitial only when adCounter reaches adFrequency, then
     * starts counting again from 1; if no ad is loaded yet, that turn is still used up.
     */
    public void showads() {
        // E.g. with adFrequency 3 and adCounter at 1, two taps raise it to 2 and then 3, and the
        // third tap shows the ad and sets the counter back to 1.
        if (appSettings.adCounter == appSettings.adFrequency) {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }
            appSettings.adCounter = 1;
        } else {
            appSettings.adCounter = appSettings.adCounter + 1;
        }
    }
}

/*
 * Base for list fragments fed by a CursorLoader. The subclass creates adapter and supplies the
 * loader through getCursorLoader, and the loader callbacks below swap each loaded cursor into that
 * adapter.
 */
package com.dranovo.fastdownloader.fragment;

import android.app.LoaderManager;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.widget.AbsListView;
import android.widget.SimpleCursorAdapter;

public abstract class DBFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {


    protected final String TAG = this.getClass().getSimpleName();

    protected Class<?> clz = this.getClass();
    /**
     * Per-instance id hashed from the runtime class's simple name. Favorite and MainDownload
     * declare their own static id and pass that to the loader manager instead.
     */
    protected int LOADER_ID = clz.getSimpleName().hashCode();
    protected String id;
    protected AbsListView grid;
    protected Cursor currentCursor;

    protected SimpleCursorAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(false);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loader, Bundle args) {
        return getCursorLoader(loader, args);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null result or a missing adapter leaves the current cursor in place. The cursor stays
        // owned by the loader, and swapCursor does not close the one it replaces.
        if (adapter != null && data != null){
            adapter.swapCursor(data);
            currentCursor = data;
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (adapter != null){
            // Detaches the adapter so it no longer reads a cursor the loader is about to release.
            adapter.swapCursor(null);
        }
    }

    protected abstract Loader<Cursor> getCursorLoader(int id, Bundle args);

}

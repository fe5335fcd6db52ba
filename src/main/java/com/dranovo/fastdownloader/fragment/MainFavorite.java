/*
 * Manages favorite playlists. A spinner picks either all favorite videos or one named playlist,
 * the grid below shows the matching rows, and dialogs rename, delete or reorder them. Unlike the
 * loader-based fragments, queries run on the main thread through the content resolver. initList
 * wires the icons and calls initSpinnerPlaylist, whose selection listener builds a new adapter for
 * each choice and saves the position in preferences. Rename and delete write on background threads
 * and then broadcast ACTION_UPDATE_MAIN_FAVORITE. The receiver registered in onCreate turns that
 * broadcast into a spinner rebuild and is unregistered in onDestroy.
 */
package com.dranovo.fastdownloader.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.BaseActivity;
import com.dranovo.fastdownloader.adapter.DragListAdapter;
import com.dranovo.fastdownloader.adapter.FavoriteAdapter;
import com.dranovo.fastdownloader.db.MyProvider;
import com.dranovo.fastdownloader.db.MySql;
import com.mobeta.android.dslv.DragSortListView;
import com.dranovo.fastdownloader.utils.MyUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class MainFavorite extends BaseFragment {

    protected static int LOADER_ID = "FavoriteAll".hashCode();
    /**
     * Preference key holding the last selected spinner index. The selection listener writes it,
     * and the delete paths reset it to 0.
     */
    private static final String SPINNER_POSITION_FAVORITE = "SPINNER_POSITION_FAVORITE";

    private ArrayAdapter<String> mAdapterType;
    private Spinner mTypeSpinner;
    private ImageView mFavoriteDrag, mFavoriteRename, mFavoriteDelete;
    private AbsListView grid;
    private FavoriteAdapter adapter;
    /**
     * Name used by rename, delete and reorder: the selected playlist, or "---video---" while
     * position 0 (all videos) is selected.
     */
    private String mCurrentPlaylistName;

    private ImageButton mDragButton;

    private IntentFilter mBroadcastFilterUpdate = new IntentFilter("ACTION_UPDATE_MAIN_FAVORITE");
    /**
     * Refreshes the playlist spinner after a rename or delete broadcast. mHandler is declared
     * later, but it is only read when a broadcast arrives, after construction.
     */
    private BroadcastReceiver mOnResponceRequestUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Polls each second while hidden, until the fragment is visible again or destroyed.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Retry until the fragment is visible again
                    if (isVisible()) {
                        initSpinnerPlaylist();
                    } else {
                        mHandler.postDelayed(this, 1000);
                    }
                }
            }, 1000);
        }
    };
    /**
     * Bound to the looper of the thread that constructs the fragment; the receiver's delayed
     * runnables run there.
     */
    private Handler mHandler = new Handler();

    /**
     * Teardown order: stop broadcasts first, then drop pending refresh runnables so none runs on a
     * destroyed fragment, and then changeCursor(null) closes the last cursor this fragment
     * queried.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(mOnResponceRequestUpdate);
        mHandler.removeCallbacksAndMessages(null);
        if (adapter != null) adapter.changeCursor(null);
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life rather than its view's, and paired with the
        // unregister in onDestroy.
        getActivity().registerReceiver(mOnResponceRequestUpdate, mBroadcastFilterUpdate);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(getLayoutFavorite(), container, false);
        grid = (AbsListView) view.findViewById(R.id.grid);

        initList(view);
        return view;
    }


    /**
     * Same sLayout mapping as getLayout, but to the favorite layouts, which also hold the spinner
     * and the action icons. For example, sLayout 1 gives fragment_favorite_grid_2, and unknown
     * values give the list.
     */
    private int getLayoutFavorite() {

        int layout;

        switch (BaseActivity.sLayout) {
            case 0:
                layout = R.layout.fragment_favorite_list;
                break;
            case 1:
                layout = R.layout.fragment_favorite_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_favorite_grid_3;
                break;
            case 3:
                layout = R.layout.fragment_favorite_grid_4;
                break;
            default:
                layout = R.layout.fragment_favorite_list;
                break;
        }

        return layout;
    }

    /**
     * Must run after grid is set, because it installs the tap listener on it. The spinner setup at
     * the end triggers the first data load.
     */
    protected void initList(View view) {

        mTypeSpinner = (Spinner) view.findViewById(R.id.spinnerPlaylist);

        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                switch (v.getId()) {
                    case R.id.favoriteDrag:
                        showDragDialog();
                        break;

                    case R.id.favoriteRename:
                        editPlaylist();
                        break;

                    case R.id.favoriteDelete:
                        removePlaylist();
                        break;

                    default:
                        break;
                }
            }
        };

        mFavoriteDrag = (ImageView) view.findViewById(R.id.favoriteDrag);
        mFavoriteRename = (ImageView) view.findViewById(R.id.favoriteRename);
        mFavoriteDelete = (ImageView) view.findViewById(R.id.favoriteDelete);

        mFavoriteDrag.setOnClickListener(listener);
        mFavoriteRename.setOnClickListener(listener);
        mFavoriteDelete.setOnClickListener(listener);

        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                MyUtils.playVideosDB(getActivity(), parent, position, false);

            }

        });

        initSpinnerPlaylist();
    }


    /**
     * Rebuilds the spinner from scratch each time, so it is also the refresh path used by the
     * broadcast receiver.
     */
    private void initSpinnerPlaylist() {

        List<String> listPlaylist = new ArrayList<>();
        String[] mColumnPlaylistName = {"playlist_name"};
        // Position 0 is always the all-videos entry, so playlist names start at index 1 in query
        // order; the selection listener relies on this.
        listPlaylist.add(getString(R.string.all_videos));

        Cursor data = getActivity().getContentResolver().query(MyProvider.PLAYLIST_URI, mColumnPlaylistName, null, null, null);

        // The cursor is closed whether or not it holds rows.
        if (data != null && data.moveToFirst()) {

            do {
                String name = data.getString(data.getColumnIndex("playlist_name"));
                listPlaylist.add(name);

            } while (data.moveToNext());

            data.close();

        } else if (data != null) data.close();

        mAdapterType = new ArrayAdapter<>(getActivity(), R.layout.simple_spinner_item, listPlaylist);
        mAdapterType.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        mTypeSpinner.setAdapter(mAdapterType);

        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> spinner, View view,
                                       int position, long id) {

                String name = "";

                String[] from = new String[]{"track_name", "publishedAt"};
                int[] to = new int[]{R.id.title, R.id.titlePublishedAt};

                String where = null;
                String[] args = null;
                String orderBy = null;

                // The label shown at this position; for a playlist it is the playlist name used as
                // the filter value.
                String selection = (String) spinner.getItemAtPosition(position);

                // Example: with playlists "A" and "B", position 2 selects the rows where
                // playlist_name = 'B', ordered by position_playlist, and shows the rename and
                // delete icons.
                if (position != 0) {
                    where = "playlist_name = ?";
                    args = new String[]{selection};
                    mCurrentPlaylistName = selection;
                    mFavoriteRename.setVisibility(View.VISIBLE);
                    mFavoriteDelete.setVisibility(View.VISIBLE);

                    orderBy = "position_playlist";
                    name = selection;
                } else if (position == 0) {
                    // First entry lists all favorite videos regardless of playlist
                    mCurrentPlaylistName = "---video---";
                    mFavoriteRename.setVisibility(View.GONE);
                    mFavoriteDelete.setVisibility(View.GONE);

                    orderBy = "position_video";
                }

                // Queried on the main thread and handed straight to a new adapter; the last
                // adapter's cursor is closed first.
                Cursor cursor = getActivity().getContentResolver().query(MyProvider.FAVORITE_URI, null, where, args, orderBy);
                if (adapter != null) adapter.changeCursor(null);

                adapter = new FavoriteAdapter(getActivity(), R.layout.row_video, cursor,
                        from, to, name);

                grid.setAdapter(adapter);
                adapter.notifyDataSetChanged();

                // Saved so the next rebuild, including the one after a broadcast, reselects the
                // same entry.
                MyUtils.putPrefInt(getActivity(), SPINNER_POSITION_FAVORITE, position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> spinner) {
            }
        });

        // A saved index past the end falls back to 0, e.g. 3 after a deletion left two playlists
        // (count 3). The selection then leads the spinner to call onItemSelected, which loads the
        // grid.
        int spinnerPosition = MyUtils.getPrefInt(getActivity(), SPINNER_POSITION_FAVORITE, 0);
        if (spinnerPosition < mAdapterType.getCount())
            mTypeSpinner.setSelection(spinnerPosition);
        else
            mTypeSpinner.setSelection(0);

    }



    /**
     * Rename dialog prefilled with the current name, with the cursor placed after its last
     * character. It is reachable only while a playlist is selected, because the rename icon is
     * hidden at position 0.
     */
    private void editPlaylist() {

        final Activity ctx = getActivity();

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dialogLayout = inflater.inflate(R.layout.dialog_edit_video, null);
        final EditText inputTitle = (EditText) dialogLayout.findViewById(R.id.titleEdit);

        inputTitle.setText(mCurrentPlaylistName);
        inputTitle.setSelection(mCurrentPlaylistName.length());

        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setTitle(R.string.dialog_edit_playlist);

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                // The checks run on the trimmed text in order, unchanged name first and then
                // empty, e.g. "  Rock " against "Rock" gives the nothing-to-update message.
                final String newNamePlaylist = inputTitle.getText().toString().trim();

                if (newNamePlaylist.equals(mCurrentPlaylistName)) {
                    Toast.makeText(ctx, R.string.msg_nothing_update, Toast.LENGTH_LONG).show();
                } else if (TextUtils.isEmpty(newNamePlaylist)) {
                    Toast.makeText(ctx, R.string.msg_cannot_edit_empty_filed, Toast.LENGTH_LONG).show();
                } else {

                    // The database write runs off the main thread; the broadcast afterwards makes
                    // the receiver reload the spinner with the new name.
                    new Thread(new Runnable() {
                        public void run() {

                            MySql.renamePlaylist(ctx, mCurrentPlaylistName, newNamePlaylist);

                            ctx.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));

                        }
                    }).start();

                }
            }

        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });


        dialog.setView(dialogLayout);
        dialog.show();

    }


    /**
     * Confirmation dialog for deleting the selected playlist; the checkbox chooses between
     * MySql.removePlaylist and MySql.removePlaylistWithoutElements.
     */
    private void removePlaylist() {

        // An empty or null name means nothing has been selected yet, so no dialog is shown.
        if (TextUtils.isEmpty(mCurrentPlaylistName)) return;

        final Activity ctx = getActivity();


        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dialogLayout = inflater.inflate(R.layout.dialog_remove_playlist, null);
        final CheckBox checkbox = (CheckBox) dialogLayout.findViewById(R.id.checkboxIsRemoveItems);

        final String text = getString(R.string.dialog_delete_playlist_body) + " " + mCurrentPlaylistName + " ?";

        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setTitle(text);

        dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Log.e("checkbox.isChecked()", "" + checkbox.isChecked());
                if (checkbox.isChecked()) {

                    new Thread(new Runnable() {
                        public void run() {
                            // mCurrentPlaylistName is read when the thread runs. Both branches
                            // update and broadcast only when the MySql call returns true.
                            if (MySql.removePlaylist(ctx.getApplicationContext(), mCurrentPlaylistName)) {
                                // The old index may now point past the end or at another playlist,
                                // so the saved selection is reset to all videos before the refresh
                                // broadcast.
                                MyUtils.putPrefInt(ctx, SPINNER_POSITION_FAVORITE, 0);
                                ctx.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
                            }
                        }
                    }).start();

                } else {

                    new Thread(new Runnable() {
                        public void run() {
                            if (MySql.removePlaylistWithoutElements(ctx.getApplicationContext(), mCurrentPlaylistName)) {
                                MyUtils.putPrefInt(ctx, SPINNER_POSITION_FAVORITE, 0);
                                ctx.sendBroadcast(new Intent("ACTION_UPDATE_MAIN_FAVORITE"));
                            }
                        }
                    }).start();
                }
            }

        });

        dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        final AlertDialog alert = dialog.create();
        alert.setView(dialogLayout);
        alert.show();
    }


    /**
     * Reorder dialog over the rows currently in the grid; it returns quietly when no adapter or
     * cursor exists yet.
     */
    private void showDragDialog() {

        final Activity ctx = getActivity();

        if (adapter == null) return;
        final Cursor data = adapter.getCursor();

        if (data == null) return;

        LayoutInflater inflater = LayoutInflater.from(ctx);
        View dialogView = inflater.inflate(R.layout.fragment_list_drag, null);
        String[] from = new String[]{"track_name"};
        int[] to = new int[]{R.id.title};

        // Shares the grid adapter's cursor rather than querying again, so the dialog shows the
        // rows of the current spinner choice.
        final DragListAdapter adapterDrag = new DragListAdapter(ctx, R.layout.row_video_drag, data,
                from, to, 0);
        // Local grid for the dialog; it hides the fragment's grid field inside this method.
        final DragSortListView grid = (DragSortListView) dialogView.findViewById(R.id.grid);
        grid.setAdapter(adapterDrag);

        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                // The dragged order comes back from getDragModel as a list of strings.
                // MySql.setNewPosition writes it for mCurrentPlaylistName on the main thread, and
                // then a fresh MainFavorite replaces this page so the list is queried again.
                LinkedList<String> newIdSequence = adapterDrag.getDragModel();
                MySql.setNewPosition(ctx, newIdSequence, mCurrentPlaylistName);
                changePage(new MainFavorite());
                dialog.dismiss();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setView(dialogView);
        dialog.show();
    }


}

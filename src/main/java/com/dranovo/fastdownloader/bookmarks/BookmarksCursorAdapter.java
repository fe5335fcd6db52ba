/*
 * Binds each bookmark row to a list item showing its name and a type icon, with a menu button that
 * asks before removing the bookmark. bindView fills the title, picks the icon from the row's type
 * and stores a Track carrying video type, type and name as the button's tag. The shared
 * mMenuListener reads that tag back, shows a confirm dialog and, on OK, calls
 * MySql.removeFromBookmark on a new thread. The adapter holds the context passed to its
 * constructor for building the dialog.
 */
package com.dranovo.fastdownloader.bookmarks;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.db.MySql;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

public class BookmarksCursorAdapter extends SimpleCursorAdapter {

    /**
     * Layout resource id for one row, reused by newView for every item.
     */
    private int row;
    private Context ctx;
    protected LayoutInflater mInflater;
    private Handler mHandler;

    public BookmarksCursorAdapter(Context context, int layout, Cursor c, String[] from, int[] to) {
        // Flag 0 means the adapter registers no content observer of its own; fresh data comes from
        // the fragment's loader swapping in a new cursor.
        super(context, layout, c, from, to, 0);
        row = layout;
        this.ctx = context;
        mInflater = LayoutInflater.from(context);
        mHandler = new Handler();
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Inflated without a parent, so layout parameters from the row's root element are not
        // applied against the list.
        return mInflater.inflate(row, null);
    }

    @Override
    public void bindView(View v, Context context, Cursor c) {
        // The superclass binds the from/to columns first; the name is set again below on the same
        // title view.
        super.bindView(v, context, c);
        ImageButton image = (ImageButton) v.findViewById(R.id.image);
        ImageButton menuButton = (ImageButton) v.findViewById(R.id.menuButton);
        TextView title = (TextView) v.findViewById(R.id.title);
        String videoType = c.getString(c.getColumnIndex("video_type"));
        String type = c.getString(c.getColumnIndex("type"));
        String name = c.getString(c.getColumnIndex("name"));
        // Cleared first because views are recycled: a row whose type matches none of the four
        // names would otherwise keep the previous row's icon.
        image.setImageBitmap(null);
        if (!TextUtils.isEmpty(type)) {
            if (PageType.CATEGORIES.name().equals(type))
                image.setImageResource(R.drawable.ic_cat_small);
            else if (PageType.CHANNEL.name().equals(type))
                image.setImageResource(R.drawable.ic_channel_smallr);
            else if (PageType.RELATED_VIDEOS.name().equals(type))
                image.setImageResource(R.drawable.ic_related_small);
            else if (PageType.COMMENTS.name().equals(type))
                image.setImageResource(R.drawable.ic_comment_small);
        }
        title.setText(name);
        // This Track is only a carrier for the menu button: its id field holds the row's
        // video_type, not the bookmark id, and mMenuListener reads it back under that meaning.
        Track track = new Track();
        track.setId(videoType);
        track.setType(type);
        track.setTitle(name);
        menuButton.setTag(track);
        // One listener instance serves every row; it tells rows apart only by the tag set just
        // above.
        menuButton.setOnClickListener(mMenuListener);
    }


    /**
     * Builds the removal dialog from the tag of the clicked button, so it needs the Track that
     * bindView stored there.
     */
    private View.OnClickListener mMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final Track item = (Track) v.getTag();
            final String videoType = item.getId();
            final String type = item.getType();
            final String name = item.getTitle();
            final Context context = ctx;
            // Without a context no dialog is shown and nothing is removed.
            if (context != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // The message is the resource text followed by the bookmark name and " ?".
                String msg = context.getString(R.string.remove_to_bookmark_msg)
                        + name + " ?";
                builder.setTitle(R.string.remove_to_bookmark_title);
                builder.setMessage(msg);
                builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The removal runs on a separate thread, keeping database work off the UI
                        // thread; the dialog closes at once without waiting for it.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The row is identified to removeFromBookmark by video type, page
                                // type and name, the three values saved in the tag.
                                MySql.removeFromBookmark(context, videoType, type, name);
                            }
                        }).start();

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        }
    };
}

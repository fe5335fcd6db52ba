/*
 * Base for the app's fragments: checks storage permissions before navigating, picks a list or grid
 * layout from the shared BaseActivity.sLayout setting, and moves between pages either by launching
 * NewWindowActivity or by fragment transactions on the R.id.main container.
 */
package com.dranovo.fastdownloader.fragment;

import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.app.Fragment;

import com.dranovo.fastdownloader.R;
import com.dranovo.fastdownloader.activity.BaseActivity;
import com.dranovo.fastdownloader.activity.NewWindowActivity;
import com.dranovo.fastdownloader.model.PageType;
import com.dranovo.fastdownloader.model.Track;

import permission.auron.com.marshmallowpermissionhelper.FragmentManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

public class BaseFragment extends FragmentManagePermission {

    /**
     * Taken from the runtime class, so each subclass logs under its own simple name, e.g.
     * "Favorite".
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Opens NewWindowActivity with the track as a Parcelable extra and the page type; a null track
     * opens nothing, though the permission check still runs.
     */
    protected void startPage(PageType type, Track track){
        // This only starts the permission request; the launch below goes ahead without waiting for
        // the user's answer.
        if (! isPermissionsGranted(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})){
            reqPermission();
        }

        if (track != null){
            startActivity(new Intent(getActivity(), NewWindowActivity.class)
                    .putExtra("EXTRA_TRACK", (Parcelable)track)
                    .putExtra("EXTRA_TYPE", type));
            // Called after startActivity so the fade animations apply to the transition just
            // started.
            getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }


    /**
     * Same launch, but it carries a query string under EXTRA_QUERY and has no null guard, so it
     * always starts the activity.
     */
    protected void startPage(PageType type, String query){
        if (! isPermissionsGranted(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})){
            reqPermission();
        }

        startActivity(new Intent(getActivity(), NewWindowActivity.class)
                .putExtra("EXTRA_QUERY", query)
                .putExtra("EXTRA_TYPE", type));
        getActivity().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }



    private void reqPermission(){
        askCompactPermissions(new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"}, new PermissionResult() {
            @Override
            public void permissionGranted() {

            }

            @Override
            public void permissionDenied() {

            }

            @Override
            public void permissionForeverDenied() {

            }
        });
    }



    /**
     * Maps BaseActivity.sLayout to a layout: 0 is the list, and 1 to 3 are the _2, _3 and _4
     * grids. Any other value falls back to the list, e.g. sLayout 7 gives fragment_list.
     */
    protected int getLayout(){

        if (! isPermissionsGranted(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})){
            reqPermission();
        }

        int layout;

        switch (BaseActivity.sLayout){
            case 0:
                layout = R.layout.fragment_list;
                break;
            case 1:
                layout = R.layout.fragment_grid_2;
                break;
            case 2:
                layout = R.layout.fragment_grid_3;
                break;
            case 3:
                layout = R.layout.fragment_grid_4;
                break;
            default:
                layout = R.layout.fragment_list;
                break;
        }

        return layout;
    }


    /**
     * Replaces whatever is in R.id.main without a back stack entry, so Back does not return to the
     * old page; null is ignored.
     */
    protected void changePage(Fragment fragment){

        if (! isPermissionsGranted(getActivity(), new String[]{"android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"})){
            reqPermission();
        }
        if (fragment != null){
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.main, fragment).commit();
        }
    }

    /**
     * Adds on top of R.id.main and records the transaction on the back stack, so Back removes this
     * page; null is ignored.
     */
    protected void addPage(Fragment fragment){
        if (fragment != null){
            getActivity().getSupportFragmentManager().beginTransaction().addToBackStack(null).add(R.id.main, fragment).commit();
        }
    }

}

/*
 * Turns a list of user ids into rows that show each member's name and initial. Names are looked up
 * in the local database each time a row is drawn.
 */
package com.brinovik.group.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.localstorage.GroupDatabaseManager;

import java.util.ArrayList;

/** Rows of user ids shown by name; an unknown name is fetched from the server for later views. */
public class ViewedMembersAdapter extends ArrayAdapter<Integer> {

    private final int layoutResId;
    private final GroupDatabaseManager groupDatabaseManager;

    public ViewedMembersAdapter(Context context, int layoutResId, ArrayList<Integer> userIds) {
        super(context, layoutResId, userIds);
        this.layoutResId = layoutResId;
        groupDatabaseManager = new GroupDatabaseManager(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one, so inflating happens only for new rows.
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layoutResId, parent, false);
        int userId = getItem(position);
        String name = groupDatabaseManager.getMemberNameFromDB(userId);
        // The server request is sent on every draw of a row whose name is still unknown. Until
        // then the row reads, for example, "Member 42" with the initial "M".
        if (name == null || name.isEmpty()) {
            GroupCommon.getUserNameFromServer(getContext(), userId);
            name = "Member " + userId;
        }
        ((TextView) row.findViewById(R.id.row_member_name)).setText(name);
        ((TextView) row.findViewById(R.id.row_circle_icon)).setText(name.substring(0, 1).toUpperCase());
        return row;
    }
}

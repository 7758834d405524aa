/*
 * Lists stored notifications and lets the user delete them. onCreate loads all rows from the
 * database once and hands that same list object to the adapter, so adapter removals show up in
 * this class's position lookups. A long press opens a confirm dialog tagged with the row's table
 * id. On confirm, the row is deleted from the database and only then removed from the adapter. The
 * posted notification with id 3 is cancelled when the screen opens.
 */
package com.brinovik.ahaguru.controllers;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.general.MixpanelActivity;
import com.brinovik.ahaguru.model.GCM_table;
import com.brinovik.group.general.CustomDialog;
import com.brinovik.group.general.GroupCommon;

import java.util.List;

public class NotificationActivity extends MixpanelActivity {

	/**
	 * The adapter shares this list object, so rows it removes also disappear here.
	 */
	List<GCM_table> GCM_msg_list = null;

	public MessageListAdapter gcmListAdapter;
	Context mContext;
	DatabaseHelper db;

	ListView msglist;

	private TextView actionbarTitle;
	private ImageView actionbarLeft, actionbarRight;

	private CustomDialog deleteMessageDialog = null;
	private TextView emptyText = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notification);

		mContext = this;
		Common.checkMemory(NotificationActivity.this, "NotificationActivity", false);

		setupActionBar();

		db= DatabaseHelper.getInstance(mContext);

		deleteMessageDialog = new CustomDialog();


		GCM_msg_list=db.get_AG_all_GCM();

		emptyText = (TextView) findViewById(R.id.emptyText);
		msglist = (ListView) findViewById(R.id.list_msg);
		gcmListAdapter = new MessageListAdapter(mContext,R.layout.message_list,GCM_msg_list,db);
		msglist.setAdapter(gcmListAdapter);

		// The ListView shows emptyText in place of the list whenever the adapter count is zero.
		msglist.setEmptyView(emptyText);

		GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), emptyText);

		msglist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,final  int pos, long id) {
				// The dialog carries the table id rather than the position, so the confirm
				// callback can find the row after the list has changed.
				deleteMessageDialog.showDialog(mContext, "", "Want to delete this message?", GCM_msg_list.get(pos).getGcm_table_id());
				return true;
			}
		});


		emptyText.setText("No Notifications");


		deleteMessageDialog.setCustomDialogConfirmListener(new CustomDialog.CustomDialogConfirmListener() {
			@Override
			public void onConfirmClicked(int chid) {
				// The list is changed only when the database delete reports success, keeping
				// screen and storage in step.
				if(db.delete_AG_GCM(chid))
					gcmListAdapter.setDeleted(chid);
			}
		});

		NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancel(3);

	}

	/**
	 * Only the left icon gets a listener, and it closes the screen.
	 */
	private void setupActionBar(){
		actionbarTitle = (TextView) findViewById(R.id.action_title);
		actionbarLeft = (ImageView) findViewById(R.id.action_left_icon);

		actionbarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				finish();
			}
		});

		Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), actionbarTitle);

	}

}

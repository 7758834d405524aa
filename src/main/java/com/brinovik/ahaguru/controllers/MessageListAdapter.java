/*
 * Binds stored push-message rows to list rows and renders each one from the JSON it carries.
 * getView parses the row's message string into the shared messageString field, fills title, body
 * and date, and then chooses a layout by the row's GCM type. Type-13 rows get a freshly inflated
 * image and buttons, and other rows use the fixed image view. Each bind also marks that row as
 * shown in the database. setDeleted removes rows by table id from the same list the owning
 * activity reads.
 */
package com.brinovik.ahaguru.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.GCM_table;
import com.brinovik.ahaguru.model.MessageString;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.lesson.home.CourseMainPage;

import java.util.List;

/**
 * Recycles row views through ViewHolder, so every bind must reset any view state the previous row
 * may have left behind.
 */
public class MessageListAdapter extends BaseAdapter {
	Context context;
	DatabaseHelper db;
	int rowXmlId;
	List<GCM_table> gcm_message;
	SharedPreferenceHelper sharedPreferenceHelper = null;


	/**
	 * Scratch value overwritten on each getView call, so it only holds the row bound most
	 * recently.
	 */
	MessageString messageString= new MessageString();
	public MessageListAdapter(Context context, int rowXmlId,
			List<GCM_table> gcm_message, DatabaseHelper db) {
		this.context =context;
		this.db=db;
		this.rowXmlId=rowXmlId;
		this.gcm_message=gcm_message;
		sharedPreferenceHelper = new SharedPreferenceHelper(context);

	}

	/**
	 * Compares each row's table id with chid, removes the rows that match, then calls
	 * notifyDataSetChanged so the ListView rebinds its visible rows from the shortened list.
	 */
	public void setDeleted(int chid){
		for (int i = 0; i < getCount(); i++)
		{
			if(gcm_message.get(i).getGcm_table_id()==chid)
			{
				gcm_message.remove(i);
			}
		}

		notifyDataSetChanged();
	}

	public List<GCM_table> getData() {
		return gcm_message;
	}
	@Override
	public int getCount() {
		return gcm_message.size();
	}

	@Override
	public Object getItem(int arg0) {
		return gcm_message;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;


		// The holder is built only when a new row is inflated; recycled rows reuse the views
		// stored in the tag, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();

			// Passing a null parent means the row's root layout params are not taken from the
			// ListView.
			convertView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(rowXmlId, null, false);
			holder.messageimage = (ImageView) convertView.findViewById(R.id.messageimage);
			holder.adImageLayout = (LinearLayout) convertView.findViewById(R.id.ad_image_layout);
			holder.messagetext = (TextView) convertView.findViewById(R.id.messagetext);
			holder.messagetitle = (TextView) convertView.findViewById(R.id.messagetitle);
			holder.messagedate = (TextView) convertView.findViewById(R.id.messagedate);
			holder.buttonLayout = (LinearLayout) convertView.findViewById(R.id.button_layout);
			holder.layoutContainer = (RelativeLayout) convertView.findViewById(R.id.front_stu);


			Common.setFontStyle("fonts/OpenSans-Semibold.ttf", context.getAssets(), holder.messagetitle, holder.messagedate,
					holder.messagetext);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		Linkify.addLinks(holder.messagetext, Linkify.WEB_URLS);

		if(gcm_message!=null){
			GroupCommon.putDebugLog("string: "+ gcm_message.get(position).getGcm_message_string() );
			// Parsed again on every bind, including re-binds caused by scrolling.
			messageString = MessageString.fromJson( gcm_message.get(position).getGcm_message_string());
			Common.putDebugLog("GCM type: "+ gcm_message.get(position).getGcm_type() );

			// Recycled rows keep their old text, so an empty field is set to "" rather than
			// skipped.
			if(Common.isNonEmpty(messageString.getBigMessage())){
				holder.messagetext.setText(
						Html.fromHtml(messageString.getBigMessage()));
			}else
				holder.messagetext.setText("");

			if(Common.isNonEmpty(messageString.getBigTitle())){
				holder.messagetitle.setText(
						Html.fromHtml(messageString.getBigTitle()));
			}else
				holder.messagetitle.setText("");

			// The stored date is multiplied by 1000 in long arithmetic before formatting, so
			// 1,600,000,000 becomes 1,600,000,000,000.
			holder.messagedate.setText(Common
					.longToDateString(messageString.getNotification_date()*1000L, "MMM dd, yyyy"));


			// type 13: ad notification with an image and optional buttons
			if(13 == gcm_message.get(position).getGcm_type()){

				// Ad rows hide the fixed image and show a freshly inflated one instead. Rows are
				// recycled, so the old ad image is cleared first, even when this ad has none.
				holder.messageimage.setVisibility(View.GONE);
				if(holder.adImageLayout.getChildCount()>0)
					holder.adImageLayout.removeAllViews();
				if(Common.isNonEmpty(messageString.getImage_url())){
					// Adds a new image view to the ad container; the child count check above
					// empties the container first, so a reused row shows only this ad's image.
					ImageView addedIV = addImageView(context, holder.adImageLayout);

					Common.displayimage(context, System.getProperty("ahaguru.content_url", "https://content.example") + "/mobileapp_content/" + messageString.getImage_url(), addedIV, R.drawable.loading);

					// The listener keeps its own reference because the field is replaced when the
					// next row is bound.
					final MessageString rowMessage = messageString;
					addedIV.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if(Common.isNonEmpty(rowMessage.getImage_link())){
								// The user's token is passed along with the link the ad carries.
								Common.startBrowserIntent(context, rowMessage.getImage_link(), sharedPreferenceHelper.get_USER_TOKEN());
							}
						}
					});

					addedIV.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// Returning false leaves the long press unconsumed.
							return false;
						}
					});
				}

				// Ad buttons are rebuilt on every bind, so old buttons must be removed first or
				// they would pile up on a recycled row.
				if(holder.buttonLayout.getChildCount()>0)
					holder.buttonLayout.removeAllViews();
				if(messageString.getAdButtons()!= null && messageString.getAdButtons().size()>0){
					// Adds one button per ad button entry, each with its own text and link.
					for (int i = 0; i < messageString.getAdButtons().size(); i++) {

						Common.addEventButton(context,holder.buttonLayout,messageString.getAdButtons().get(i).getButtonText(),messageString.getAdButtons().get(i).getButtonLink());
					}
				}
			}else{
				// Non-ad rows use the fixed image view and hide it when there is no image URL.
				if(Common.isNonEmpty(messageString.getImage_url())){
					holder.messageimage.setVisibility(View.VISIBLE);
					Common.displayimage(context, System.getProperty("ahaguru.content_url", "https://content.example") + "/mobileapp_content/" + messageString.getImage_url(), holder.messageimage, R.drawable.loading);
				}else
					holder.messageimage.setVisibility(View.GONE);

				// Clears ad image and buttons a recycled row may still hold from an earlier
				// type-13 row.
				if(holder.adImageLayout.getChildCount()>0)
					holder.adImageLayout.removeAllViews();

				if(holder.buttonLayout.getChildCount()>0)
					holder.buttonLayout.removeAllViews();
			}

			holder.layoutContainer.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					return false;
				}
			});

			// Reads the type through the captured position when clicked, and finishing the host
			// assumes context is an Activity.
			holder.layoutContainer.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// type 14: course invite, opens the course page
					if (14
							== gcm_message.get(position).getGcm_type()){
						context.startActivity(new Intent(context, CourseMainPage.class));
						((Activity)context).finish();
					}
				}
			});

			// Runs on every bind, so a row is marked shown as soon as it is drawn.
			db.set_GCM_IS_SHOWN(gcm_message.get(position)
					.getGcm_table_id());
		}

		return convertView;
	}

	/**
	 * Inflates the ad image layout, appends the whole inflated view to the container, and returns
	 * only its inner dynamic_image view.
	 */
	private ImageView addImageView(Context context, LinearLayout layout) {
		View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dynamic_ad_imageview, null);

		ImageView imageview = (ImageView) view.findViewById(R.id.dynamic_image);

		layout.addView(view);

		return imageview;
	}


	/**
	 * Holds one row's views so getView looks them up only once per inflated row.
	 */
	public static class ViewHolder {
		LinearLayout adImageLayout;
		LinearLayout buttonLayout;
		ImageView messageimage;
		TextView messagetext,messagetitle,messagedate;
		RelativeLayout layoutContainer;
	}


}

/*
 * Supplies comment rows to a list, backed by its own list of Comment objects rather than
 * ArrayAdapter's internal storage. getView inflates or reuses a row, then fills in the sender's
 * initial, the name ("You" for the signed-in user), the new-comment flag and the time. It also
 * shows linked text for type 1 or an image for type 2. An image comes from a cached file named
 * after the comment's server timestamp when that file exists and storage permission allows.
 * Otherwise it loads from the comment's URL, and it also downloads the image when no cached file
 * exists. Names of comments marked commentedAs 1 or 2 are bold green with a crown icon.
 */
package com.brinovik.group.comments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.general.Constants;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.customviews.TapToZoomImageView;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.groupmodel.Comment;
import com.brinovik.group.localstorage.GroupDatabaseManager;
import com.brinovik.lesson.general.LessonCommon;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends ArrayAdapter<Comment> {
    /**
     * These view fields are rebound on every getView call, so they only hold the views of the row
     * bound most recently.
     */
    private TextView chatText, timestamp, icon, dirtyFlag, userName;
    private RelativeLayout layoutContainer = null;
    /**
     * getCount and getItem read only this list. addTop and clearAdapter change only this list,
     * while add feeds both this list and ArrayAdapter's own list.
     */
    private List<Comment> chatMessageList = new ArrayList<>();
    private TapToZoomImageView imageView = null;
    private SharedPreferenceHelper sharedpreference = null;
    private Context mContext;
    private GroupDatabaseManager dbh;

    @Override
    public void add(Comment object) {
        chatMessageList.add(object);
        // ArrayAdapter.add also notifies observers by default, so no explicit notifyDataSetChanged
        // is needed here.
        super.add(object);
    }

    public void addTop(Comment comment) {
        // Inserting at index 0 shifts every other comment down, e.g. [A, B] becomes [C, A, B].
        chatMessageList.add(0, comment);
        notifyDataSetChanged();
    }

    public CommentsAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
        this.mContext = context;
        dbh = new GroupDatabaseManager(context);
        sharedpreference = new SharedPreferenceHelper(mContext);
    }

    @Override
    public int getCount() {
        return this.chatMessageList.size();
    }

    public void clearAdapter() {
        if (chatMessageList != null) {
            chatMessageList.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public Comment getItem(int index) {
        return this.chatMessageList.get(index);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Inflation happens only when no recycled row is offered. Because a recycled row keeps its
        // previous state, every view below is set explicitly in both branches.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) this.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_row_comment, parent, false);
        }

        final Comment comment = getItem(position);
        layoutContainer = convertView.findViewById(R.id.row_comment_rl);
        icon = convertView.findViewById(R.id.row_comment_icon);
        timestamp = convertView.findViewById(R.id.row_comment_time);
        imageView = convertView.findViewById(R.id.comment_image);
        chatText = convertView.findViewById(R.id.row_comment_text);
        userName = convertView.findViewById(R.id.row_comment_name);
        dirtyFlag = convertView.findViewById(R.id.row_dirty_flag);

        String userIcon = "";
        // Takes the upper-cased first letter of the name, e.g. "maria" gives "M". A null or empty
        // name throws here and is caught, and the icon then keeps whatever text it already had.
        try {
            userIcon = comment.getCommentUserName().substring(0, 1).toUpperCase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!userIcon.equals("")) {
            icon.setText(userIcon);
        }

        // The background is reset on every bind so a reused row starts from the same white
        // drawable.
        layoutContainer.setBackground(mContext.getResources().getDrawable(R.drawable.background_white));

        if(comment.getIsNew() == 1){
            dirtyFlag.setVisibility(View.VISIBLE);
        } else {
            dirtyFlag.setVisibility(View.GONE);
        }
        if (sharedpreference.get_USER_ID() == comment.getUserId()) {
            userName.setText("You");
        } else {
            userName.setText(comment.getCommentUserName());
        }

        // Server timestamps are in seconds. Multiplying by 1000L gives milliseconds in long
        // arithmetic, e.g. 1700000000 becomes 1700000000000. A zero timestamp clears the time
        // text.
        if (comment.getServerTimestamp() != 0L) {
            // Server timestamps are in seconds. Multiplying by 1000L gives milliseconds in long
            // arithmetic, e.g. 1700000000 becomes 1700000000000. A zero timestamp clears the time
            // text.
            timestamp.setText("" + GroupCommon.getChatTime(comment.getServerTimestamp() * 1000L));
        } else {
            timestamp.setText("");
        }

        // Type 1 shows text with web URLs made clickable, and type 2 shows an image. Any other
        // type changes neither view's visibility.
        if (comment.getCommentType() == 1) {
            chatText.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);

            chatText.setText(comment.getCommentContent().getCommentText());
            Linkify.addLinks(chatText, Linkify.WEB_URLS);
        } else if (comment.getCommentType() == 2) {
            chatText.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);

            imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // Returning false leaves the long press unconsumed.
                    return false;
                }
            });

            if (comment.getCommentContent().getImageURL() != null && !comment.getCommentContent().getImageURL().trim().equals("")) {
                GroupCommon.putDebugLog("pos " + position + "  - " + comment.getCommentContent().getImageURL());
                // The cache file is named after the server timestamp, e.g. 1700000000.jpeg in the
                // Study Images folder. The same timestamp string is passed to downloadImage below.
                File imgFile = new File(Constants.EXTERNAL_STORAGE_DIRECTORY + "Study Images" + File.separator, comment.getServerTimestamp() + ".jpeg");
                GroupCommon.putDebugLog("downloaded imgFile.exist " + imgFile.exists());
                if (imgFile.exists()) {
                    // Use the locally cached image unless storage permission is still missing
                    if (!LessonCommon.shouldAskPermissions() || ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        GroupCommon.putDebugLog("imgFile.exists" + imgFile.exists() + Constants.EXTERNAL_STORAGE_DIRECTORY + "Study Images" + File.separator + comment.getServerTimestamp() + ".jpeg");
                        Bitmap bitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());

                        // Clearing the URI first drops any image still held from a recycled row
                        // before the decoded file is shown.
                        imageView.setImageURI(null);
                        imageView.setUrl(imgFile.toString(), true);
                        imageView.setImageBitmap(bitmap);
                    } else {
                        // Without permission the cached file is ignored and the image is loaded
                        // from its URL, with the loader image shown meanwhile.
                        imageView.setUrl(comment.getCommentContent().getImageURL(), false);
                        GroupCommon.displayimage(mContext, comment.getCommentContent().getImageURL(), imageView, R.mipmap.loader);
                    }
                } else {
                    imageView.setUrl(comment.getCommentContent().getImageURL(), false);
                    GroupCommon.displayimage(mContext, comment.getCommentContent().getImageURL(), imageView, R.mipmap.loader);
                    GroupCommon.downloadImage(mContext, comment.getCommentContent().getImageURL(), Constants.EXTERNAL_STORAGE_DIRECTORY + "Study Images",
                            "" + comment.getServerTimestamp(), imageView);
                }
            } else {
                // An absent or blank URL clears the image so a reused row does not show an earlier
                // picture.
                imageView.setImageDrawable(null);
            }
        }

        // The else branch resets font, colour and drawable so a reused row does not keep the crown
        // styling.
        if (comment.getCommentedAs() == 1 || comment.getCommentedAs() == 2) {
            GroupCommon.setFontStyle("fonts/OpenSans-Bold.ttf", mContext.getAssets(), userName);
            userName.setTextColor(mContext.getResources().getColor(R.color.batch_green));
            userName.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.crown_icon, 0, 0, 0);
        } else {
            GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), userName);
            userName.setTextColor(mContext.getResources().getColor(R.color.ag_text_color1));
            userName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        GroupCommon.setFontStyle( "fonts/OpenSans-Bold.ttf", mContext.getAssets(), icon);
        // Fonts for the icon, text, time and flag are applied on every bind, whichever branch ran
        // above.
        GroupCommon.setFontStyle( "fonts/OpenSans-Regular.ttf", mContext.getAssets(), chatText, timestamp, dirtyFlag);

        return convertView;
    }
}

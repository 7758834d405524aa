/*
 * Binds a list of group posts to rows, and keeps each row's cached Post in step with the local
 * group database. Callers pass a post id to one of the refresh, close or remove methods. These
 * read fresh counts and details through GroupDatabaseManager, patch the matching Post objects held
 * by the ArrayAdapter, and then call notifyDataSetChanged so getView redraws. getView picks the
 * row's text, counters, status label, icon and author line from the Post fields, the viewer role
 * given to the constructor, and the current user id stored in SharedPreferenceHelper.
 */
package com.brinovik.group.post;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.groupmodel.Post;
import com.brinovik.group.localstorage.GroupDatabaseManager;

import java.util.ArrayList;

public class PostAdapter extends ArrayAdapter<Post> {

    /**
     * Kept separately from getContext() and used to load fonts, drawables, colors and dimensions
     * while binding rows.
     */
    private Context context;
    private GroupDatabaseManager groupDatabaseManager=null;
    private SharedPreferenceHelper mSharedPreferenceHelper=null;
    /**
     * Viewer role. Roles 1 and 2 see response counts and a counter that includes new responses;
     * any other value sees only the new-comment counter.
     */
    private int myRole;

    public PostAdapter(Context context, int resource, ArrayList<Post> chatBoxes, int role) {
        super(context, resource, chatBoxes);
        this.context=context;
        groupDatabaseManager = new GroupDatabaseManager(context);
        mSharedPreferenceHelper=new SharedPreferenceHelper(context);
        myRole=role;
    }

    /**
     * Removes every row whose server post id matches, not just the first one.
     */
    public void removePost(int post_id){

        // Walks from the end so that removing index i does not shift the rows still to be checked;
        // a forward loop would skip the row that slides into i.
        for(int i=this.getCount()-1;i>=0;i--){
            if(getItem(i).getServer_post_id()==post_id){
                this.remove(this.getItem(i));
            }
        }

        // ArrayAdapter.remove already notifies when notifyOnChange is on (its default), so this
        // call covers the case where nothing matched.
        notifyDataSetChanged();
    }

    /**
     * Marks every matching row as closed by closer_id, which getView shows as the closed icon and
     * by hiding the broadcast reply label.
     */
    public void closeComment(int post_id, int closer_id){
        for(int i=0;i<this.getCount();i++){
            if(getItem(i).getServer_post_id()==post_id){
                this.getItem(i).setClosedBy(closer_id);
            }
        }
        // The rows were changed in place, which ArrayAdapter cannot detect, so the list must be
        // told to redraw.
        notifyDataSetChanged();
    }

    /**
     * Reloads all stored fields of one post from the database into its row. If the database no
     * longer has the post, the row is dropped instead.
     */
    public void refreshFullPostDetails(int post_id){
        int newResCount = groupDatabaseManager.getPostNewResponseCount(post_id);
        int newCommentCount = groupDatabaseManager.getPostNewCommentCount(post_id);

        Post post = groupDatabaseManager.getPostDetails(post_id);
        if(post!=null) {
            // Only the first matching row is updated, because of the break below; a duplicate id
            // later in the list keeps its old values.
            for (int i = 0; i < this.getCount(); i++) {
                if (getItem(i).getServer_post_id() == post_id) {
                    getItem(i).setNewResponseCount(newResCount);
                    getItem(i).setNewCommentCount(newCommentCount);
                    getItem(i).setUser_read_status(post.getUser_read_status());
                    getItem(i).setMembers_read_count(post.getMembers_read_count());
                    getItem(i).setCommentCount(post.getCommentCount());
                    getItem(i).setMembers_response_count(post.getMembers_response_count());
                    getItem(i).setIsNew(post.getIsNew());
                    getItem(i).setClosedBy(post.getClosedBy());
                    getItem(i).setRemindedBy(post.getRemindedBy());
                    getItem(i).setRemindedTimestamp(post.getRemindedTimestamp());
                    // A user id of -1 is treated as "no user stored", so the personal response
                    // lookup is skipped and the row keeps its previous myResponse.
                    int user_id = mSharedPreferenceHelper.get_USER_ID();
                    if(user_id!=-1){
                        getItem(i).setMyResponse(groupDatabaseManager.getMyResponseFromDB(post_id,user_id));
                    }

                    break;
                }
            }
        }else{
            removePost(post_id);
        }

        notifyDataSetChanged();
    }

    /**
     * Lighter refresh that updates counters and reminder fields for a post already listed, or
     * loads and adds the post if it is not listed yet. clearAndAdd chooses the top of the list for
     * a new post, or the end for an older one.
     */
    public void refreshPostDetails(int post_id, boolean clearAndAdd){
        int newResCount = groupDatabaseManager.getPostNewResponseCount(post_id);
        int newCommentCount = groupDatabaseManager.getPostNewCommentCount(post_id);
        // These totals come straight from the database and overwrite the member response and
        // comment counts on the row, unlike refreshFullPostDetails, which copies them from
        // getPostDetails.
        int resCount = groupDatabaseManager.getResponseCount(post_id);
        int commentCount = groupDatabaseManager.getCommentCount(post_id);
        // Only the reminder fields of this result are used, and only when a matching row exists.
        Post post = groupDatabaseManager.getPostReminderDetails(post_id);

        boolean rowFound=false;
        for(int i=0;i<this.getCount();i++){
            if(getItem(i).getServer_post_id()==post_id){
                rowFound=true;
                getItem(i).setNewResponseCount(newResCount);
                getItem(i).setNewCommentCount(newCommentCount);
                getItem(i).setMembers_response_count(resCount);
                getItem(i).setCommentCount(commentCount);
                getItem(i).setRemindedBy(post.getRemindedBy());
                getItem(i).setRemindedTimestamp(post.getRemindedTimestamp());

                break;
            }
        }

        if(!rowFound){
            //post is not in the list yet, so load it from the database
            Post singlepost = groupDatabaseManager.getPostDetails(post_id);
            if(singlepost != null){
                // The loaded post is stamped with the requested id so that later lookups by
                // getServer_post_id match this row.
                singlepost.setServer_post_id(post_id);
                singlepost.setNewResponseCount(newResCount);
                singlepost.setNewCommentCount(newCommentCount);
                int user_id = mSharedPreferenceHelper.get_USER_ID();
                if(user_id!=-1){
                    singlepost.setMyResponse(groupDatabaseManager.getMyResponseFromDB(post_id,user_id));
                }

                if(clearAndAdd)
                    this.insert(singlepost, 0); //new post
                else
                    this.add(singlepost); //older post
            }else
                removePost(post_id);
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a ViewHolder is created with each newly inflated row and stored in
        // its tag, so a reused convertView returns the same holder.
        ViewHolder holder = null;

        if(convertView==null){
            LayoutInflater mInflater = LayoutInflater.from(getContext());
            convertView = mInflater.inflate(R.layout.group_row_post, parent, false);
            holder = new ViewHolder();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The holder fields are looked up again on every call, for new and recycled rows alike.
        holder.postText = (TextView) convertView.findViewById(R.id.row_post_text);
        holder.postIcon = (ImageView) convertView.findViewById(R.id.row_post_icon);
        holder.postTimeStamp = (TextView) convertView.findViewById(R.id.row_post_timestamp);
        holder.postResponse = (TextView) convertView.findViewById(R.id.row_post_response);
        holder.postCommentCount = (TextView) convertView.findViewById(R.id.row_post_comment_count);
        holder.counter = (TextView) convertView.findViewById(R.id.row_counter);
        holder.newPostLabel = (TextView) convertView.findViewById(R.id.row_new_label);
        holder.postCreatedBy = (TextView) convertView.findViewById(R.id.row_post_created_by);
        holder.commentClosed = (ImageView) convertView.findViewById(R.id.row_comment_closed);
        holder.postReply = (TextView) convertView.findViewById(R.id.row_post_reply);

        // Fonts are reapplied on every bind because recycled rows may still carry the bold author
        // font set further down.
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf",context.getAssets(),
                holder.postText,
                holder.postTimeStamp, holder.postCreatedBy,
                holder.postReply);

        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf",context.getAssets(),
                holder.postResponse,
                holder.postCommentCount,holder.newPostLabel,holder.counter);

        Post post = getItem(position);
        if(post != null){
            // Post type 1 is a broadcast. It shows its full text, with "..." added only when there
            // is an image, or when the text read back from the TextView differs from the original
            // after trimming. For example, a text with a trailing space such as "Hi " reads back
            // as "Hi", which does not match, so "Hi ..." is shown.
            if(post.getPost_type() == 1){ //for broadcast
                holder.postText.setText(post.getPost_content().getPost_text());
                if(holder.postText.getText().toString().trim().equals(post.getPost_content().getPost_text())) {
                    if (post.getPost_content().getPost_image() != null && !post.getPost_content().getPost_image().equals(""))
                        holder.postText.setText(post.getPost_content().getPost_text() + "...");
                }else
                    holder.postText.setText(post.getPost_content().getPost_text() + "...");
            }
            else{ //for other form, poll and quiz
                // Form, poll and quiz rows always end with "..." because the row shows only a
                // two-line preview.
                holder.postText.setText(post.getPost_content().getPost_text() + "...");
            }

            // Bind the data efficiently with the holder.
            holder.postTimeStamp.setText(GroupCommon.getDate(post.getCreatedTimestamp()*1000L)
                    +" "+GroupCommon.getTime(post.getCreatedTimestamp()*1000L));

            if(this.myRole==1 ||
                    this.myRole ==2) { //roles that see responses
                int resCount=post.getMembers_response_count();
                if(resCount>0) {
                    holder.postResponse.setVisibility(View.VISIBLE);
                    holder.postResponse.setText(resCount + " Responses");
                }
                else
                    holder.postResponse.setVisibility(View.GONE);

                // New responses and new comments are summed into one badge. Values of 100 or more
                // collapse to "...": for example 60 + 45 = 105 shows "...", while 60 + 39 = 99
                // shows "99".
                long totalNewCount=post.getNewResponseCount()+post.getNewCommentCount();
                if(totalNewCount>0){
                    holder.counter.setVisibility(View.VISIBLE);
                    if(totalNewCount<100)
                        holder.counter.setText(""+(totalNewCount));
                    else //for 100 and more
                        holder.counter.setText("...");
                }else
                    holder.counter.setVisibility(View.GONE);

            }else{ //other roles
                long newCommentCount=post.getNewCommentCount();
                if(newCommentCount>0){
                    holder.counter.setVisibility(View.VISIBLE);
                    if(newCommentCount<100)
                        holder.counter.setText(""+(newCommentCount));
                    else //for 100 and more
                        holder.counter.setText("...");
                }else
                    holder.counter.setVisibility(View.GONE);

                // Other roles never see the response total, so the view is hidden explicitly in
                // case a recycled row had shown it.
                holder.postResponse.setVisibility(View.GONE);
            }

            holder.postCommentCount.setText(post.getCommentCount()+" Comments");

            // Label precedence runs REMINDER, NEW, answered icon, broadcast icon, not-answered
            // icon, then blank. A reminder shows only on posts the current user did not create:
            // for forms, polls and quizzes when the user has not responded, and for broadcasts
            // when the user has not read the post.
            if ((post.getPost_type()!=1 && post.getRemindedBy()!=0
                    && post.getMyResponse()==null && post.getCreated_by()!=mSharedPreferenceHelper.get_USER_ID())||
                    (post.getPost_type()==1 && post.getRemindedBy()!=0
                            && post.getUser_read_status()== LZConstants.POST_UNREAD
                            && post.getCreated_by()!=mSharedPreferenceHelper.get_USER_ID())) {
                holder.newPostLabel.setText("REMINDER");
                holder.newPostLabel.setBackground(context.getResources().getDrawable(R.drawable.rounded_rect_orange));
                holder.newPostLabel.setVisibility(View.VISIBLE);
                // Every branch resets the background, drawables and padding, because a recycled
                // row may still carry another branch's styling.
                holder.newPostLabel.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                holder.newPostLabel.setPadding((int) context.getResources().getDimension(R.dimen.pad5),(int) context.getResources().getDimension(R.dimen.pad3)
                        , (int) context.getResources().getDimension(R.dimen.pad6),(int) context.getResources().getDimension(R.dimen.pad5));
            }else if(post.getIsNew()==1 && post.getCreated_by()!=mSharedPreferenceHelper.get_USER_ID() && post.getRemindedBy()==0){
                holder.newPostLabel.setText("NEW");
                holder.newPostLabel.setBackground(context.getResources().getDrawable(R.drawable.filled_bg));
                holder.newPostLabel.setVisibility(View.VISIBLE);
                holder.newPostLabel.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                holder.newPostLabel.setPadding((int) context.getResources().getDimension(R.dimen.pad5),(int) context.getResources().getDimension(R.dimen.pad3)
                        , (int) context.getResources().getDimension(R.dimen.pad6),(int) context.getResources().getDimension(R.dimen.pad5));

            }else if(post.getMyResponse()!=null){
                holder.newPostLabel.setVisibility(View.VISIBLE);
                holder.newPostLabel.setText("");
                holder.newPostLabel.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.newPostLabel.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.post_answered,0,0,0);
            }else if(post.getPost_type()==1){
                holder.newPostLabel.setVisibility(View.VISIBLE);
                holder.newPostLabel.setText("");
                holder.newPostLabel.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.newPostLabel.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.post_answered,0,0,0);
            }else if(post.getCreated_by() !=mSharedPreferenceHelper.get_USER_ID()) {
                holder.newPostLabel.setVisibility(View.VISIBLE);
                holder.newPostLabel.setText("");
                holder.newPostLabel.setBackgroundColor(context.getResources().getColor(R.color.white));
                holder.newPostLabel.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.ic_not_answered,0,0,0);
            } else
                setVisibilityGone(holder.newPostLabel);

            // When the unread counter is showing on a post that is not new, it takes the place of
            // the status label, which is blanked.
            if(holder.counter.getVisibility()==View.VISIBLE && post.getIsNew()!=1) //for new + count row
                setVisibilityGone(holder.newPostLabel);

            // Type 1 allows up to ten lines. Types 2, 3 and 4 are limited to two, and any other
            // type keeps the icon and line limit left from the recycled row.
            if(post.getPost_type()==1) {
                holder.postIcon.setImageResource(R.mipmap.post_broadcast);
                // Broadcasts never show a response count, even for roles 1 and 2.
                holder.postResponse.setVisibility(View.GONE); //in case of broadcast no response
                holder.postText.setMaxLines(10);
            }
            if(post.getPost_type()==2) {
                holder.postIcon.setImageResource(R.mipmap.post_form);
                holder.postText.setMaxLines(2);
            }
            if(post.getPost_type()==3) {
                holder.postIcon.setImageResource(R.mipmap.post_poll);
                holder.postText.setMaxLines(2);
            }
            if(post.getPost_type()==4) {
                holder.postIcon.setImageResource(R.mipmap.post_quiz);
                holder.postText.setMaxLines(2);
            }

            // The reply label is hidden first and then shown only for open broadcasts, so a
            // recycled row cannot keep a stale reply label.
            holder.postReply.setVisibility(View.GONE);
            if(post.getClosedBy()!=0)
                holder.commentClosed.setVisibility(View.VISIBLE);
            else {
                holder.commentClosed.setVisibility(View.GONE);
                if(post.getPost_type()==1)
                    holder.postReply.setVisibility(View.VISIBLE);
            }

            // The crown drawable is cleared here and set again only when createdAs is 1 or 2, so
            // recycled rows do not keep it.
            holder.postCreatedBy.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);

            // The current user's own posts show their stored name in bold green; other authors use
            // the semibold font and the secondary text color.
            if(post.getCreated_by()==mSharedPreferenceHelper.get_USER_ID()){
                GroupCommon.setFontStyle("fonts/OpenSans-Bold.ttf",context.getAssets(), holder.postCreatedBy);
                holder.postCreatedBy.setTextColor(context.getResources().getColor(R.color.batch_green));
                holder.postCreatedBy.setText(""+mSharedPreferenceHelper.get_USER_NAME());
            }
            else{
                GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf",context.getAssets(), holder.postCreatedBy);
                holder.postCreatedBy.setTextColor(context.getResources().getColor(R.color.ag_text_color2));

                // The member name comes from the local database; the first lookup is only a null
                // check, and a second lookup supplies the text.
                if(groupDatabaseManager.getMemberNameFromDB(post.getCreated_by()) != null)
                    holder.postCreatedBy.setText(groupDatabaseManager.getMemberNameFromDB(post.getCreated_by()));
                else {
                    holder.postCreatedBy.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
                    holder.postCreatedBy.setText("");
                    // An unknown author leaves the label blank for this bind and hands the id to
                    // GroupCommon to fetch the name from the server.
                    GroupCommon.getUserNameFromServer(context, post.getCreated_by());
                }
            }

            if (post.getCreatedAs() == 1 || post.getCreatedAs() == 2)
                holder.postCreatedBy.setCompoundDrawablesWithIntrinsicBounds(R.mipmap.crown_icon,0,0,0);
        }

        return convertView;
    }

    /**
     * Despite its name, this keeps the view VISIBLE and only blanks its text, background and
     * drawables, so the label still takes up its space in the row layout.
     */
    private void setVisibilityGone(TextView view){
        view.setVisibility(View.VISIBLE);
        view.setText("");
        view.setBackgroundColor(context.getResources().getColor(R.color.white));
        view.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
    }

    /**
     * Per-row cache of child views, attached to the inflated row through setTag.
     */
    private static class ViewHolder {

        private TextView postText;
        private ImageView postIcon;
        private TextView postTimeStamp;
        private TextView postResponse;
        private TextView postCommentCount;
        private TextView counter;
        private TextView newPostLabel;
        private TextView postCreatedBy;
        private ImageView commentClosed;
        private TextView postReply;
    }
}

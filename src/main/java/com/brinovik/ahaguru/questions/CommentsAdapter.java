/*
 * Shows comment rows in a list, using its own chatMessageList as the data source: getCount and
 * getItem read that list, so rows appear in its order. add appends to that list and to the base
 * ArrayAdapter, addTop inserts at index 0, and clearAdapter empties it; addTop and clearAdapter
 * then refresh the list themselves. getView fills a reused or newly inflated row. It draws the
 * author's initial on a colored circle, tints the background for the user's own comments, sets the
 * name, and shows the comment text with clickable web links.
 */
package com.brinovik.ahaguru.questions;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Alphabet;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.CommentClass;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class CommentsAdapter extends ArrayAdapter<CommentClass>{

    /**
     * Row views found in the latest getView call; they are replaced for every row, so they only
     * describe the row being bound at that moment.
     */
    private TextView chatText,icon, userName;
    private List<CommentClass> chatMessageList = new ArrayList<CommentClass>();
    private RelativeLayout layoutContainer = null;
    private SharedPreferenceHelper sharedpreference = null;
    private DatabaseHelper dbh;
    private Context mContext;

    public CommentsAdapter(Context context, int resource) {
        super(context, resource);
        mContext = context;
        dbh = DatabaseHelper.getInstance(context);
        sharedpreference = new SharedPreferenceHelper(mContext);
    }

    public void add(CommentClass object) {
        chatMessageList.add(object);
        super.add(object);
    }

    /**
     * Inserts only into chatMessageList, which getCount and getItem read, then notifies so the new
     * comment appears as the first row.
     */
    public void addTop(CommentClass object) {
        chatMessageList.add(0,object);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.chatMessageList.size();
    }

    public void clearAdapter() {
        if(chatMessageList != null)
            chatMessageList.clear();
        notifyDataSetChanged();
    }

    public CommentClass getItem(int index) {
        return this.chatMessageList.get(index);
    }

    public View getView(final int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        if (row == null)
        {
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            row = inflater.inflate(R.layout.row_comment, parent, false);
        }
        CommentClass chatMessageObj = getItem(position);
        layoutContainer = (RelativeLayout) row.findViewById(R.id.row_comment_rl);
        icon = (TextView) row.findViewById(R.id.row_comment_icon);
        chatText = (TextView) row.findViewById(R.id.row_comment_text);
        userName = (TextView) row.findViewById(R.id.row_comment_name);
        String name = chatMessageObj.getComment_user_name();
        // The icon letter is the name's first character in upper case, so a name starting with "k"
        // gives "K"; an empty name skips the icon update entirely.
        String letter = name.isEmpty() ? "" : name.substring(0,1).toUpperCase();
        if(!letter.equals("")){
            icon.setText(letter);
            // The icon's background has to be a GradientDrawable for this cast to work; its fill
            // color is then chosen from the letter.
            GradientDrawable iconDrwable = (GradientDrawable) icon.getBackground();
            iconDrwable.setColor(getMaterialColor(letter));
        }
        if(chatMessageObj.is_my_comment())
            layoutContainer.setBackgroundColor(mContext.getResources().getColor(R.color.blue_trans_50));

        else
            layoutContainer.setBackgroundColor(mContext.getResources().getColor(R.color.white));
        userName.setText(chatMessageObj.getComment_user_name());
        chatText.setText(chatMessageObj.getComment_text());
        // Runs after setText because Linkify scans the text already set on the view.
        Linkify.addLinks(chatText, Linkify.WEB_URLS);
        Common.setFontStyle("fonts/OpenSans-Semibold.ttf",mContext.getAssets(),chatText, icon);
        Common.setFontStyle("fonts/OpenSans-Bold.ttf",mContext.getAssets(),userName);
        return row;
    }

    /**
     * Looks up the array resource named mdcolor_400 in the app's package and returns the entry at
     * Alphabet.getNum(letter). Color.BLUE is returned when that array does not exist, and is also
     * passed to getColor as the fallback value.
     */
    private int getMaterialColor(String letter){
        int typeColorFrom = mContext.getResources().getIdentifier("mdcolor_"
                + "400", "array", mContext.getApplicationContext().getPackageName());
        int i = Color.BLUE;
        if (typeColorFrom != 0)
        {
            TypedArray typeColorsFrom = mContext.getResources().obtainTypedArray(typeColorFrom);

            i = typeColorsFrom.getColor(Alphabet.getNum(letter), Color.BLUE);

            /* Recycle the TypedArray, to be re-use by a later caller */
            typeColorsFrom.recycle();
        }
        return  i;
    }
}

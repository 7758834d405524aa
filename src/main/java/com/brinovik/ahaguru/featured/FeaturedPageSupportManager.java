/*
 * Turns featured items into UI behaviour and actions: it binds text, images, spinners and action
 * buttons, and it routes each tap by the item's numeric type. A tap can open a video, a web link,
 * a course page, a slide viewer or a free lesson. Taps from the binders go into
 * handleFeaturedItemClick, which sends free lessons through checkFreeLessonDownload to either open
 * a stored lesson or call downloadLessonPack. That download runs as a chain of listener callbacks:
 * the pack request, ProgressDownloader byte progress, Decompress, then unpacking into the lesson
 * database and opening LessonElementsPage. The instance shares its context, database helpers,
 * progress dialog and current downloaders across these callbacks, and several steps cast the
 * context to Activity, so it must be built with an Activity.
 */
package com.brinovik.ahaguru.featured;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.app.ActivityOptionsCompat;
import androidx.core.util.Pair;
import androidx.core.view.ViewCompat;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.database.DatabaseHelper;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.FeaturedItem;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.general.LZConstants;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.general.Decompress;
import com.brinovik.lesson.general.DownloadProgressListener;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.general.LessonConstants;
import com.brinovik.lesson.general.LessonDownloader;
import com.brinovik.lesson.general.ProgressDownloader;
import com.brinovik.lesson.home.CourseDetailActivity;
import com.brinovik.lesson.home.LessonElementsPage;
import com.brinovik.lesson.home.SlideActivity;
import com.brinovik.lesson.lessonmodel.GetLessonResponse;
import com.brinovik.lesson.lessonmodel.GetLessonResponseAPIResponse;
import com.brinovik.lesson.lessonmodel.GetLessonResponseData;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.brinovik.lesson.lessonmodel.LessonStudentMapping;
import com.brinovik.lesson.lessonmodel.SendLessonResponseData;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;

import java.io.File;
import java.util.ArrayList;
import java.util.TreeSet;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Each instance keeps one progress dialog and one pair of downloader references, and the download
 * callbacks read those fields rather than local copies, so a second download started from the same
 * instance replaces what the first one's callbacks see.
 */
public class FeaturedPageSupportManager {

    private Context mContext;
    private SharedPreferenceHelper sharedPreferences;
    private DatabaseHelper dbHelper;
    private LessonDatabaseManager mLessonDatabaseManager;
    /**
     * Created in downloadLessonPack only when the device is online; the failure, cancellation and
     * completion callbacks dismiss it.
     */
    private ProgressDialog dialog;

    /**
     * Set when the pack's file URL arrives, and cleared to null when the lesson opens or the
     * download is cancelled.
     */
    private ProgressDownloader progressDownloader = null;
    /**
     * Kept after the download starts so that decompressCompleted can call back into it to unpack
     * the lesson and saved responses into the database.
     */
    private LessonDownloader lessonDownloader = null;

    /**
     * Builds all helpers from the same context; the DatabaseHelper comes from getInstance, while
     * the preference and lesson database helpers are created new for each manager.
     */
    public FeaturedPageSupportManager(Context mContext) {
        this.mContext = mContext;
        sharedPreferences = new SharedPreferenceHelper(this.mContext);
        dbHelper = DatabaseHelper.getInstance(this.mContext);
        mLessonDatabaseManager = new LessonDatabaseManager(this.mContext);
    }

    /**
     * Dispatches on the item type. Above 6 asks for an app update, 1 plays a YouTube video, 2 and
     * 5 open the action URL (5 first tries a course page when a course id is set), 3 opens QR
     * slides and 6 opens or downloads a free lesson. Every other value, such as 0 or 4, opens the
     * content text as a browser URL. The content branches do nothing when their required field is
     * missing or is not a valid web URL.
     */
    public void handleFeaturedItemClick(final FeaturedItem item) {
        // Any type above 6 has no branch of its own here, so it shows the update prompt: type 7
        // reaches showAppUpdateDiaog, while type 6 falls through to the lesson branch.
        if(item.getItemType() > 6){
            showAppUpdateDiaog();
        } else {
            if (item.getItemType() == 1) {
                if (Common.isNotNullOrEmpty(item.getItemContent().getContent())) {
                    // Only the id returned by extractYoutubeId is passed to the player, not the
                    // raw content string.
                    String videoId = Common.extractYoutubeId(item.getItemContent().getContent());
                    Common.startYouTubeActivity(mContext, videoId);
                }
            } else if (item.getItemType() == 2) {
                // Three checks in order: the action URL object is present, its url is non-empty,
                // and Patterns.WEB_URL accepts it. matches() needs the whole string to match, so a
                // url with surrounding text is rejected. Unlike type 5, no connectivity check runs
                // before the intent starts.
                if (Common.isNotNullOrEmpty(item.getItemContent().getActionURL()) && Common.isNonEmpty(item.getItemContent().getActionURL().getUrl()) && Patterns.WEB_URL.matcher(item.getItemContent().getActionURL().getUrl()).matches()) {
                    Common.startIntentForActionURL(mContext, item.getItemContent().getActionURL(), sharedPreferences.get_USER_TOKEN());
                }
            } else if (item.getItemType() == 5) {
                // A nonzero course id wins over the action URL; the URL is only tried when the
                // course id is 0, and then only while online.
                if (item.getItemContent().getCourseId() != 0) {
                    startCourseDetailActivity(mContext, item.getItemContent().getCourseId(), item.getItemContent().getWebCourseId());
                } else {
                    if (NetworkConnectionDetector.isConnected(mContext)) {
                        if (Common.isNotNullOrEmpty(item.getItemContent().getActionURL()) && Common.isNonEmpty(item.getItemContent().getActionURL().getUrl()) && Patterns.WEB_URL.matcher(item.getItemContent().getActionURL().getUrl()).matches()) {
                            Common.startIntentForActionURL(mContext, item.getItemContent().getActionURL(), sharedPreferences.get_USER_TOKEN());
                        }
                    } else {
                        GroupCommon.showToast(mContext, "Check the network connection.");
                    }
                }
            } else if (item.getItemType() == 3) {
                // Each level of the slide chain is null-checked, so a partial payload or an empty
                // slide list skips the tap instead of throwing.
                if (item.getItemContent().getSlideContent() != null && item.getItemContent().getSlideContent().getQrSlides() != null && item.getItemContent().getSlideContent().getQrSlides().getSlides() != null && item.getItemContent().getSlideContent().getQrSlides().getSlides().size() > 0) {
                    try {
                        // The slides travel as a JSON string in the data extra next to the mode_qr
                        // flag; any failure while building or starting the intent is only printed.
                        Intent myIntent = new Intent(mContext, SlideActivity.class);
                        myIntent.putExtra("mode_qr", true);
                        myIntent.putExtra("data", item.getItemContent().getSlideContent().getQrSlides().toJson());
                        mContext.startActivity(myIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (item.getItemType() == 6) {
                // Lesson id 0 is treated as absent, so only a nonzero id reaches
                // checkFreeLessonDownload.
                if (item.getItemContent().getLesson() != null) {
                    if (item.getItemContent().getLesson().getLessonId() != 0) {
                        checkFreeLessonDownload(item.getItemContent().getLesson().getLessonId());
                    }
                }
            } else {
                // Fallback for types not listed above: here the content field itself, not the
                // action URL, must be a valid web URL, and it is opened in the browser with the
                // user token.
                if (NetworkConnectionDetector.isConnected(mContext)) {
                    if (Common.isNonEmpty(item.getItemContent().getContent()) && Patterns.WEB_URL.matcher(item.getItemContent().getContent()).matches()) {
                        Common.startBrowserIntent(mContext, item.getItemContent().getContent(), sharedPreferences.get_USER_TOKEN());
                    }

                } else {
                    GroupCommon.showToast(mContext, "Check the network connection.");
                }
            }
        }

    }

    /**
     * The dialog is non-cancelable, so back or an outside tap can't dismiss it. Only Update or
     * Cancel close it, and Cancel does nothing beyond closing.
     */
    private void showAppUpdateDiaog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("Something new is here and waiting for you to update the latest version of app. Please update.")
                .setCancelable(false)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        String appPackageName = mContext.getPackageName();
                        try {
                            // The market: link needs a store app to handle it; when none does,
                            // ActivityNotFoundException drops to the same package page over https,
                            // which a browser can open.
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                        } catch (ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" +appPackageName)));
                        }


                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        builder.show();
    }

    /**
     * Opens PopupActivity with a shared-element transition from the tapped view, using that view's
     * transition name. The cast requires mContext to be an Activity. The item's image URL, title
     * and two info lines travel as extras.
     */
    public void setClickListener(View view, final FeaturedItem item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                Intent intent = new Intent(mContext, PopupActivity.class);

                Pair<View, String> pair1 = Pair.create(v1, ViewCompat.getTransitionName(v1));
                ActivityOptionsCompat options = ActivityOptionsCompat
                        .makeSceneTransitionAnimation((Activity) mContext, pair1);

                intent.putExtra("image", item.getItemContent().getThumbnailURL());
                intent.putExtra("title", item.getItemContent().getItemTitle());
                intent.putExtra("info1", item.getItemContent().getItemInfo1());
                intent.putExtra("info2", item.getItemContent().getItemInfo2());
                mContext.startActivity(intent, options.toBundle());
            }
        });
    }



    /**
     * Shows the view and renders actualText as HTML in semibold OpenSans when the text is
     * non-empty; otherwise it sets the view to GONE so it takes no layout space.
     */
    public void setTextView(TextView tv, String actualText) {
        if (Common.isNonEmpty(actualText)) {
            tv.setVisibility(View.VISIBLE);
            Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), tv);
            Common.setHtmlString(tv, actualText);
        } else {
            tv.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same visible-or-GONE rule as setTextView; a non-empty URL is handed to
     * Common.displayimage together with R.drawable.loading.
     */
    public void setImageView(ImageView iv, String thumbnailURL) {
        if (Common.isNonEmpty(thumbnailURL)) {
            iv.setVisibility(View.VISIBLE);
            Common.displayimage(mContext, thumbnailURL, iv, R.drawable.loading);
        } else {
            iv.setVisibility(View.GONE);
        }
    }


    /**
     * Shows the extra layout only for type 1, the YouTube type in handleFeaturedItemClick, and
     * hides it for all other types. A tap on v then goes through the same dispatch as any other
     * tap.
     */
    public void checkItemType(View v, final FeaturedItem item, RelativeLayout ll) {
        if (item.getItemType() == 1) {
            ll.setVisibility(View.VISIBLE);
        } else {
            ll.setVisibility(View.GONE);
        }
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                handleFeaturedItemClick(item);
            }
        });
    }

    /**
     * Same click wiring without the type-based layout toggle; the image spinner uses it to rebind
     * the image to whichever item the selection picks.
     */
    public void checkItemType(View v, final FeaturedItem item) {


        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                handleFeaturedItemClick(item);
            }
        });
    }

    /**
     * Collects the comma-separated class ids of every item, then drops duplicates and sorts them
     * through a TreeSet. For example, items with the lists "8,9" and "9,10" give [8, 9, 10]. Items
     * with a null list are skipped. If any piece fails Integer.parseInt, the whole call returns
     * null rather than a partial list. Pieces that fail include " 9" after a space, the empty
     * piece in "8,,9", or an empty list string.
     */
    public ArrayList<Integer> getClassListForThisBlock(ArrayList<FeaturedItem> list){
        try {
            ArrayList<Integer> classId = new ArrayList<Integer>();
            for (FeaturedItem item : list) {
                if (item.getClassList() != null) {
                    String[] array = item.getClassList().split(",");
                    for (String number : array) {
                        classId.add(Integer.parseInt(number));
                    }
                }
            }
            TreeSet<Integer> unique = new TreeSet<Integer>(classId);
            return new ArrayList<Integer>(unique);
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Fills the spinner with plain string items and, on each selection, passes the selected text
     * to adapter.filterItems. The inner position parameter is the spinner's own index and shadows
     * the method's position argument.
     */
    public void setSpinnerAdapter(final Spinner spinner, ArrayList<String> spinnerItems, final FeaturedListAdapter adapter,int position) {

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_spinner_item, spinnerItems);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                GroupCommon.putDebugLog(position + " - " + arg0.getItemAtPosition(position).toString());
                adapter.filterItems(arg0.getItemAtPosition(position).toString());

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        // Applied after the listener is attached, so the requested starting position goes through
        // the same onItemSelected filtering as a user's choice.
        spinner.setSelection(position);
    }

    /**
     * Image variant: the spinner uses the caller's item layout. Each selection filters items by
     * the chosen class name, shows the first match's thumbnail in iv, and rebinds iv's tap to that
     * item. When nothing matches, getFilteredFeatureItems returns the full list, so the first item
     * overall is shown.
     */
    public void setSpinnerAdapter(final Spinner spinner, ArrayList<String> spinnerItems, int position, final ImageView iv, final ArrayList<FeaturedItem> items,final int layout) {

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, layout, spinnerItems);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner.setAdapter(dataAdapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int position, long id) {
                GroupCommon.putDebugLog(position + " - " + arg0.getItemAtPosition(position).toString());
                ArrayList<FeaturedItem> newItems = getFilteredFeatureItems(arg0.getItemAtPosition(position).toString(), items);
                // The first filtered item drives both the thumbnail and the tap target, so iv
                // opens the item it shows.
                if (Common.isNotNullOrEmpty(newItems.get(0))) {
                    setImageView(iv, newItems.get(0).getItemContent().getThumbnailURL());
                    checkItemType(iv, newItems.get(0));
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
        spinner.setSelection(position);
    }

    /**
     * Keeps items whose class list string contains classname. This is a substring test on the raw
     * text, so "9" also matches "19,20". With no match, the input list itself is returned instead
     * of an empty list.
     */
    public ArrayList<FeaturedItem> getFilteredFeatureItems(String classname,ArrayList<FeaturedItem> filterItems) {
        ArrayList<FeaturedItem> items = new ArrayList<>();
        for (FeaturedItem item: filterItems) {
            if (item.getClassList() != null) {
                if (item.getClassList().contains(classname)) {
                    items.add(item);
                }
            }
        }
        if (items.size() > 0) {
            return items;
        } else {
            return filterItems;
        }
    }

    /**
     * Shows the button only when the action URL has display text. bgColor must be a string
     * Color.parseColor accepts, such as "#RRGGBB"; a value it can't read throws
     * IllegalArgumentException. Without a bgColor, R.color.primary_dark is used.
     */
    public void setActionButton(TextView tv_action_button, final FeaturedItem item) {
        if (item.getItemContent().getActionURL() != null && Common.isNonEmpty(item.getItemContent().getActionURL().getDisplayText())) {
            tv_action_button.setVisibility(View.VISIBLE);
            if (Common.isNonEmpty(item.getItemContent().getActionURL().getBgColor())) {
                tv_action_button.setBackgroundColor(Color.parseColor(item.getItemContent().getActionURL().getBgColor()));
            } else {
                tv_action_button.setBackgroundColor(mContext.getResources().getColor(R.color.primary_dark));
            }
            Common.setFontStyle("fonts/OpenSans-Bold.ttf", mContext.getAssets(), tv_action_button);
            Common.setHtmlString(tv_action_button, item.getItemContent().getActionURL().getDisplayText());
            tv_action_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v1) {
                    // Type 5 repeats the course-first logic of handleFeaturedItemClick. Every
                    // other type opens the action URL only while online, unlike a type 2 tap on
                    // the item itself, which skips the network check.
                    if (item.getItemType() == 5) {
                        if (item.getItemContent().getCourseId() != 0) {
                            startCourseDetailActivity(mContext, item.getItemContent().getCourseId(), item.getItemContent().getWebCourseId());
                        } else {
                            if (NetworkConnectionDetector.isConnected(mContext)) {
                                if (Common.isNotNullOrEmpty(item.getItemContent().getActionURL()) && Common.isNonEmpty(item.getItemContent().getActionURL().getUrl()) && Patterns.WEB_URL.matcher(item.getItemContent().getActionURL().getUrl()).matches()) {
                                    Common.startIntentForActionURL(mContext, item.getItemContent().getActionURL(), sharedPreferences.get_USER_TOKEN());
                                }
                            } else {
                                GroupCommon.showToast(mContext, "Check the network connection.");
                            }
                        }

                    } else {
                        if (NetworkConnectionDetector.isConnected(mContext)) {
                            if (Common.isNotNullOrEmpty(item.getItemContent().getActionURL()) && Common.isNonEmpty(item.getItemContent().getActionURL().getUrl()) && Patterns.WEB_URL.matcher(item.getItemContent().getActionURL().getUrl()).matches()) {
                                Common.startIntentForActionURL(mContext, item.getItemContent().getActionURL(), sharedPreferences.get_USER_TOKEN());
                            }
                        } else {
                            GroupCommon.showToast(mContext, "Check the network connection.");
                        }
                    }

                }
            });
        } else {
            tv_action_button.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches open CourseDetailActivity with the same extras; the cached preview only
     * decides whether the device must be online. With a stored preview the course opens offline.
     * Without one, it opens only when connected; otherwise a toast is shown.
     */
    public void startCourseDetailActivity(Context context, int courseId, int webCourseId) {
        // Fetches the shared helper again if the field is null, using the caller's context.
        if (dbHelper == null) {
            dbHelper = DatabaseHelper.getInstance(context);
        }
        if (dbHelper.getCoursePreviewDetailsFromDB(courseId) != null) {
            //start activity
            Intent mainIntent = new Intent(context, CourseDetailActivity.class);
            mainIntent.putExtra("courseid", courseId);
            mainIntent.putExtra("web_courseid", webCourseId);
            context.startActivity(mainIntent);
        } else {

            if (NetworkConnectionDetector.isConnected(context)) {
                //start activity
                Intent mainIntent = new Intent(context, CourseDetailActivity.class);
                mainIntent.putExtra("courseid", courseId);
                mainIntent.putExtra("web_courseid", webCourseId);
                context.startActivity(mainIntent);
            } else {
                GroupCommon.showToast(context, "Check the network connection.");
            }

        }
    }



    /**
     * Opens the lesson directly only when it is stored with status 6 and an assignment row exists
     * for it; an expired free lesson only shows a toast. Otherwise storage permission is checked
     * first. When permission has to be requested, this call ends there, and a later tap starts the
     * work. Status 7 goes through updateLesson, and anything else, including a lesson not in the
     * database, starts a fresh download.
     */
    private void checkFreeLessonDownload(int lessonId){

        Lesson lesson = mLessonDatabaseManager.getLessonFromDB(lessonId);
        Common.putDebugLog("lesson.getStatus():" + (lesson != null ? lesson.getStatus() + "::" + lesson.getVersionNo() : "null"));

        // Status 6: downloaded, status 7: needs update
        if (lesson != null && lesson.getStatus() == 6 && (mLessonDatabaseManager.getLessonAssignmentFromDB(0, lessonId, null) != null)) {
            GroupCommon.putDebugLog("Lesson not NULL: " + lesson.toJson());
            if (LessonCommon.isFreeLessonExpired(mContext, 0, lessonId)) {
                Common.showToast(mContext, "Your access to this lesson is expired.");
            } else {
                startElementActivity(lessonId, 1, lesson.getLessonName());
            }
        } else {
            GroupCommon.putDebugLog("Lesson is NULL");
            // shouldAskPermissions gates the runtime check, so the WRITE_EXTERNAL_STORAGE test
            // only applies where LessonCommon says permissions must be asked for.
            if (LessonCommon.shouldAskPermissions()
                    && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                LessonCommon.verifyStoragePermissions((Activity) mContext);
            } else {
                if (lesson != null && lesson.getStatus() == 7) {
                    updateLesson(lessonId);
                } else {
                    downloadLessonPack(lessonId, 0, false, false, mContext);
                }
            }
        }
    }

    /**
     * Clears the old pack's non-video files under lessonpack_<id> and marks the lesson status 1 in
     * the database. It then downloads with isVersionUpdate set, which makes ProgressDownloader use
     * zip mode 4.
     */
    private void updateLesson(int lessonId) {
        GroupCommon.deleteRecursiveNonVideoFiles(new File(LessonConstants.LESSON_PATH + "lessonpack_" + lessonId));
        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
        downloadLessonPack(lessonId, 0, true, false, mContext);
    }

    /**
     * Builds a LessonDownloader whose listener drives the whole pipeline, then starts it only when
     * online, after showing a non-cancelable progress dialog. Status values written along the way:
     * 4 when the zip download begins, 5 when the bytes finish, 6 after decompression, and back to
     * 1 when a request fails or the download is cancelled.
     */
    public void downloadLessonPack(final int lessonId, final int courseId,
                                   final boolean isVersionUpdate, final boolean getOnlyResponse,
                                   final Context context) {

        lessonDownloader =
                new LessonDownloader(context, courseId, lessonId, isVersionUpdate,
                        getOnlyResponse, new DownloadProgressListener() {

                    @Override
                    public void getLessonPackSuccess(Call<GetLessonResponse> call,
                                                     Response<GetLessonResponse> response) {
                        GroupCommon.putDebugLog("Success");
                        if (response != null && response.body() != null) {
                            // Only a body status of 200 with lesson data goes on to download. With
                            // getOnlyResponse set, a 200 reply starts no download here.
                            if (200 == response.body()
                                    .getStatus()) {
                                if (!getOnlyResponse && (null != response.body()
                                        .getGetLessonResponseData())) {
                                    GetLessonResponseData mGetLessonResponseData =
                                            response.body().getGetLessonResponseData();
                                    final File zipFile = new File(LessonConstants.LESSON_PATH +
                                            "lessonpack_" + lessonId + ".zip");
                                    // The zip mode passed to ProgressDownloader is 4 for a version
                                    // update. Otherwise it is 3 when the server reports a response
                                    // pack and 2 when it does not. For example, a first download
                                    // with getIsResponseAvailable() == 1 uses 3.
                                    if (isVersionUpdate) {
                                        progressDownloader = new ProgressDownloader(mGetLessonResponseData
                                                .getFileURL(), zipFile, this, 4);
                                    } else {
                                        progressDownloader =
                                                new ProgressDownloader(
                                                        mGetLessonResponseData.getFileURL(),
                                                        zipFile,
                                                        this,
                                                        (mGetLessonResponseData.getIsResponseAvailable() == 1) ?
                                                                3 :
                                                                2);
                                    }

                                    // Status 4 is written just before the download begins at byte
                                    // offset 0.
                                    mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 4);
                                    progressDownloader.download(lessonId, 0L);
                                }
                            } else {
                                // Server-side rejection: the message is toasted, and any exception
                                // while reading it is swallowed. Then the dialog, the shared
                                // progress state and the lesson status (back to 1) are reset.
                                try {
                                    GroupCommon.putDebugLog("server response failure " +
                                            response.body().getMessage());
                                    GroupCommon.showToast(context, response.body().getMessage());
                                } catch (Exception e) {
                                }
                                if (dialog != null)
                                    dialog.dismiss();
                                // setStaticVariables(false, -1, 0) is the idle value written on
                                // each exit path; update() sets (true, lessonId, percent) while
                                // bytes arrive.
                                ProgressDownloader.setStaticVariables(false, -1, 0);
                                mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                            }
                        }
                    }

                    @Override
                    public void getLessonPackFailure(Call<GetLessonResponse> call, Throwable t) {
                        if (dialog != null)
                            dialog.dismiss();
                        GroupCommon.putDebugLog("failure " + t.getMessage());
                        //toast failure
                        GroupCommon.showToast(context, "Server could not be reached");
                        ProgressDownloader.setStaticVariables(false, -1, 0);
                        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                    }

                    @Override
                    public void getLessonResponseSuccess(Call<GetLessonResponseAPIResponse> call,
                                                         Response<GetLessonResponseAPIResponse> response,
                                                         int mode) {
                        if (response != null && response.body() != null) {
                            if (200 != response.body()
                                    .getStatus()) {
                                // A non-200 status other than the internal-error code is always
                                // reported and reset. The internal-error code is acted on only for
                                // modes above 5, so lower modes leave the dialog and status
                                // untouched. A 200 status needs no action here.
                                if (LZConstants.SERVER_RESPONSE_INTERNAL_ERROR == response.body()
                                        .getStatus()) {
                                    if (mode > 5) {
                                        try {
                                            GroupCommon.showToast(mContext,
                                                    response.body().getMessage());
                                        } catch (Exception e) {
                                        }
                                        if (dialog != null)
                                            dialog.dismiss();
                                        ProgressDownloader.setStaticVariables(false, -1, 0);
                                        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                                    }
                                } else {
                                    try {
                                        GroupCommon.showToast(mContext,
                                                response.body().getMessage());
                                    } catch (Exception e) {
                                    }
                                    if (dialog != null)
                                        dialog.dismiss();
                                    ProgressDownloader.setStaticVariables(false, -1, 0);
                                    mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                                }
                            }
                        }
                    }

                    @Override
                    public void getLessonResponseFailure(Call<GetLessonResponseAPIResponse> call,
                                                         Throwable t) {
                        GroupCommon.putDebugLog("failure " + t.getMessage());
                        //toast failure
                        GroupCommon.showToast(mContext, "Server could not be reached");
                        if (dialog != null)
                            dialog.dismiss();
                        ProgressDownloader.setStaticVariables(false, -1, 0);
                        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                    }

                    @Override
                    public void update(final long contentLength, final long bytesRead, final boolean done,
                                       final File resultFile, final int zipFileStatus) {


                        GroupCommon.putDebugLog("LessonList callback - update - " + bytesRead + " - " +
                                contentLength + " isdone:" + done);
                        // Captured because inside the Runnable, this would refer to the Runnable,
                        // and Decompress must be handed the listener itself.
                        final DownloadProgressListener listener = this;
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                GroupCommon.putDebugLog("Thread is running");

                                if (!done) {
                                    // The percentage is computed in long arithmetic before the int
                                    // cast, so large files don't overflow. For example, 2,500,000
                                    // of 10,000,000 bytes gives 250,000,000 / 10,000,000 = 25.
                                    ProgressDownloader.setStaticVariables(true, lessonId,
                                            (int) ((bytesRead * 100) / contentLength));

                                    // For zip status 1, the type whose decompression reads saved
                                    // response files, the message stays "Please wait.." instead of
                                    // showing a percentage.
                                    if (1 != zipFileStatus) {
                                        if (dialog != null && dialog.isShowing()) {
                                            dialog.setMessage("Fetching Lesson - " + (int) ((bytesRead * 100) / contentLength) + "%");
                                        }
                                    } else {
                                        dialog.setMessage("Please wait..");
                                    }
                                } else {
                                    // Bytes are complete: status 5 is stored, then Decompress is
                                    // given the result file, this listener and the zip status.
                                    mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 5);
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.setMessage("Please wait..");
                                    }
                                    Decompress d = new Decompress(resultFile,
                                            listener, zipFileStatus);
                                    d.unzip();
                                }
                            }
                        });

                    }

                    @Override
                    public void decompressCompleted(int ZipFileType, File data) {
                        GroupCommon.putDebugLog("decompressCompleted - ");
                        // Any zip type except 1 holds the lesson itself: the lesson JSON for this
                        // user is parsed and unpacked into the database by the stored
                        // LessonDownloader.
                        if (1 != ZipFileType) {
                            Lesson lesson = Lesson.fromJson(
                                    LessonCommon.loadJSONFromFile(lessonId, -1,
                                            sharedPreferences.get_USER_ID()));
                            if (lessonDownloader != null) {
                                lessonDownloader.unpackLessonToDB(lesson, lessonId,
                                        ZipFileType);
                            }
                        } else {
                            // Zip type 1 holds saved responses in a folder named MyResponse_
                            // followed by the user id and lesson id run together. For example,
                            // user 12 and lesson 345 give MyResponse_12345. The files
                            // MyResponse_1.txt, MyResponse_2.txt and so on are read in order until
                            // the first missing number, so a gap ends the loop.
                            File myResponseFile =
                                    new File(LessonConstants.LESSON_PATH + File.separator +
                                            "MyResponse_" +
                                            sharedPreferences.get_USER_ID() + lessonId +
                                            File.separator, "MyResponse_" +
                                            1 + ".txt");
                            int responseNum = 1;
                            while (myResponseFile.exists()) {
                                SendLessonResponseData sendLessonResponseData;
                                sendLessonResponseData =
                                        SendLessonResponseData.fromJson(
                                                LessonCommon.loadJSONFromFile(
                                                        lessonId, responseNum, sharedPreferences.get_USER_ID()));
                                if (lessonDownloader != null) {
                                    lessonDownloader.unpackResponseToDB(sendLessonResponseData);
                                }
                                responseNum++;
                                myResponseFile = new File(LessonConstants.LESSON_PATH +
                                        File.separator +
                                        "MyResponse_" +
                                        sharedPreferences.get_USER_ID() + lessonId +
                                        File.separator, "MyResponse_" +
                                        responseNum + ".txt");
                            }

                            // After the loop, the whole response folder is removed, the dialog is
                            // closed and the lesson is opened. The lesson name comes from the
                            // stored row or, when that row is missing, is left empty while
                            // getLessonDetails is requested.
                            GroupCommon.deleteRecursive(
                                    new File(LessonConstants.LESSON_PATH + File.separator +
                                            "MyResponse_" +
                                            sharedPreferences.get_USER_ID() + lessonId));
                            if (dialog != null)
                                dialog.dismiss();
                            progressDownloader = null;


                            String lessonName = "";
                            Lesson lesson = mLessonDatabaseManager.getLessonFromDB(lessonId);
                            if (Common.isNotNullOrEmpty(lesson)) {
                                lessonName = lesson.getLessonName();
                            } else {
                                LessonCommon.getLessonDetails(context, lessonId);
                            }
                            startElementActivity(lessonId, 1, lessonName);
                        }

                        // Every zip type marks the lesson status 6 once unpacking returns, which
                        // is what checkFreeLessonDownload requires to open it later without
                        // downloading.
                        mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 6);

                        // Only types 1 and 2 open the lesson in this callback. Type 4, an update,
                        // only closes the dialog; type 3 leaves it to the response pack.
                        if (4 == ZipFileType && dialog != null)
                            dialog.dismiss();
                        // Type 2, the pack chosen when no responses are available, opens the
                        // lesson right after unpacking, using the same name lookup as the response
                        // branch.
                        if (2 == ZipFileType) {
                            if (dialog != null)
                                dialog.dismiss();
                            progressDownloader = null;
                            String lessonName = "";
                            Lesson lesson = mLessonDatabaseManager.getLessonFromDB(lessonId);
                            if (Common.isNotNullOrEmpty(lesson)) {
                                lessonName = lesson.getLessonName();
                            } else {
                                LessonCommon.getLessonDetails(context, lessonId);
                            }
                            startElementActivity(lessonId, 1, lessonName);
                        }

                        // Cleanup for every type: the shared progress state goes idle, the
                        // decompressed data is deleted, and lesson_json.txt under lessonpack_<id>
                        // is removed.
                        ProgressDownloader.setStaticVariables(false, -1, 0);
                        GroupCommon.deleteRecursive(data);
                        //Delete the json file also
                        GroupCommon.deleteRecursive(
                                new File(LessonConstants.LESSON_PATH +
                                        "lessonpack_" + lessonId +
                                        File.separator + "lesson_json.txt"));
                    }

                    // Clears the dialog, progress state and downloader reference at once, but
                    // posts the toast and the reset to status 1 to the UI thread.
                    @Override
                    public void downloadCancelledOrInterrupted(int errCode, String errMessage) {
                        if (dialog != null)
                            dialog.dismiss();
                        GroupCommon.putDebugLog("downloadCancelledOrInterrupted - ");
                        ProgressDownloader.setStaticVariables(false, -1, 0);
                        progressDownloader = null;
                        ((Activity) mContext).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //Toast to user that downloading is interrupted.
                                GroupCommon.showToast(mContext, "Download Failed.");
                                mLessonDatabaseManager.updateLessonStatusInDB(lessonId, 1);
                            }
                        });
                    }
                });

        // Offline, only a toast is shown; the listener built above stays in lessonDownloader, but
        // nothing is started.
        if (NetworkConnectionDetector.isConnected(context)) {
            dialog = ProgressDialog.show(context, "", "Please wait..", true);
            dialog.setCancelable(false);
            lessonDownloader.startDownload();
        } else {
            GroupCommon.showToast(context, "Check the network connection.");
        }
    }


    /**
     * Opens LessonElementsPage with courseid fixed at 0, roll number -1 and an empty student name.
     * The courseId parameter is sent as the maxusers extra, and every caller here passes 1. It
     * then records a LessonStudentMapping with the same course, roll and name values and
     * completion level 1.
     */
    private void startElementActivity(int lessonId, int courseId, String courseName) {
        Intent mainIntent = new Intent(mContext, LessonElementsPage.class);
        mainIntent.putExtra("courseid", 0);
        mainIntent.putExtra("lessonid", lessonId);
        mainIntent.putExtra("maxusers", courseId);
        mainIntent.putExtra("lessonname", courseName);
        mainIntent.putExtra("rollno", (long) -1);
        mainIntent.putExtra("studentname", "");
        mContext.startActivity(mainIntent);

        LessonStudentMapping lessonStudentMapping = new LessonStudentMapping();
        lessonStudentMapping.setCourseId(0);
        lessonStudentMapping.setLessonId(lessonId);
        lessonStudentMapping.setRollNo((long) -1);
        lessonStudentMapping.setStudentName("");
        lessonStudentMapping.setLessonCompletionLevel(1);

        Common.putDebugLog("calling addLessonStudentMapping:" + lessonStudentMapping.toJson());
        mLessonDatabaseManager.addLessonStudentMapping(lessonStudentMapping);
    }


}

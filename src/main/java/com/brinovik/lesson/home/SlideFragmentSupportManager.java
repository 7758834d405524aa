/*
 * Builds lesson slide content at runtime by inflating one view per content element into a
 * container, then wires each view's clicks to image loading, video playback and download, PDF
 * viewing and audio control. renderContentElements is the entry point; it switches on each
 * element's type and calls the add*View helpers, which inflate a layout, append it and return the
 * inner view to fill. Most paths cast the held Context to SlideActivity and read or write its
 * lesson id, mode flags, static inline YouTube player and player containers. Audio state is shared
 * through the static PlayAudioService.viewOfCurrentAudioFile. Further helpers compute the rotated
 * answer sets for a square answer grid, show an instruction or confirmation overlay, and manage
 * the bookmark dialog backed by LessonDatabaseManager.
 */
package com.brinovik.lesson.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;

import com.brinovik.ahaguru.R;
import com.brinovik.ahaguru.WebPlayerActivity;
import com.brinovik.ahaguru.customviews.AhaImageView;
import com.brinovik.ahaguru.customviews.KatexView;
import com.brinovik.ahaguru.general.Common;
import com.brinovik.ahaguru.model.ContentElement;
import com.brinovik.ahaguru.model.VideoTimeFrame;
import com.brinovik.ahaguru.utility.SharedPreferenceHelper;
import com.brinovik.group.general.GroupCommon;
import com.brinovik.group.services.NetworkConnectionDetector;
import com.brinovik.lesson.general.DownloadProgressListener;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.general.LessonConstants;
import com.brinovik.lesson.general.PlayAudioService;
import com.brinovik.lesson.general.ProgressDownloader;
import com.brinovik.lesson.lessonmodel.Bookmark;
import com.brinovik.lesson.lessonmodel.BookmarkNotes;
import com.brinovik.lesson.lessonmodel.BookmarkPointer;
import com.brinovik.lesson.lessonmodel.GetLessonResponse;
import com.brinovik.lesson.lessonmodel.GetLessonResponseAPIResponse;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.brinovik.lesson.player.VideoPlayerActivity;
import com.flipkart.youtubeview.YouTubePlayerView;
import com.flipkart.youtubeview.listener.YouTubeEventListener;
import com.flipkart.youtubeview.models.ImageLoader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

import me.grantland.widget.AutofitTextView;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds the slide's Context and Fragment and turns content elements into views. Nearly every
 * rendering path casts mContext to SlideActivity, so the manager must be built with that activity
 * as its context.
 */
public class SlideFragmentSupportManager {

    private Context mContext;
    /**
     * Set by addVideoThumbnailView to the local download target of the thumbnail it is building.
     * The click handlers there capture this field's value when created, so each thumbnail keeps its
     * own file. A URISyntaxException leaves the previous value in place.
     */
    private File file;
    /**
     * Created once per manager in the constructor. showBookmarkDialog uses it for every bookmark
     * read, write, delete and topic lookup.
     */
    private LessonDatabaseManager lessonDatabaseManager = null;
    /**
     * Passed to the inline YouTube player's initPlayer so the player is bound to this fragment.
     */
    private Fragment fragment = null;
    /**
     * Optional. When it is null, accepting a confirmation in showInstruction only hides the
     * overlay.
     */
    private DialogConfirmListener dialogConfirmListener = null;

    /**
     * Callback for the accept button of the confirmation mode in showInstruction.
     */
    public interface DialogConfirmListener {
        void onConfirmClicked();
    }

    public SlideFragmentSupportManager(Context context, Fragment fragment1) {
        mContext = context;
        lessonDatabaseManager = new LessonDatabaseManager(mContext);
        fragment = fragment1;
    }


    public void setDialogConfirmListener(DialogConfirmListener dialogConfirmListener) {
        this.dialogConfirmListener = dialogConfirmListener;
    }

    /**
     * Adds a bold label made from LessonCommon.intToRoman(num_index) plus a period to the
     * container. The elements are then rendered into the same container, so the label sits
     * directly above them.
     */
    protected void renderContentElementsWithNumbering(ArrayList<ContentElement> contentElements, LinearLayout container, int num_index) {
        TextView textView = addTextView(container);
        // The left margin and top padding both use the pad5 dimension, converted to whole pixels
        // by the int cast.
        LessonCommon.setMargins(textView, (int) mContext.getResources().getDimension(R.dimen.pad5), 0, 0, 0);
        textView.setPadding(0, (int) mContext.getResources().getDimension(R.dimen.pad5), 0, 0);
        Common.setFontStyle("fonts/OpenSans-Bold.ttf", mContext.getAssets(), textView);
        textView.setText(LessonCommon.intToRoman(num_index) + ".");
        renderContentElements(contentElements, container);
    }

    /**
     * Renders elements in list order, appending one or more views per element. Types 1 and 5
     * become HTML text, 2 an image, 3 a video, 4 KaTeX, 6 a PDF thumbnail, 7 a time-frame video
     * and 11 audio. Type 10 adds nothing. Any other type adds a broken-image view and shows the
     * update alert, so each unsupported element raises its own dialog.
     */
    protected void renderContentElements(ArrayList<ContentElement> contentElements, LinearLayout container) {
        for (int i = 0; i < contentElements.size(); i++) {
            ContentElement currContent = contentElements.get(i);
            GroupCommon.putDebugLog("currContent.getContent_text():" + currContent.getContent_type() + ":" + currContent.getContent() + ":" + currContent.toString());
            switch (currContent.getContent_type()) {
                case 1:
                    TextView textView = addTextView(container);
                    Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), textView);
                    // A null content still leaves an empty TextView in the container, because the
                    // view is added before the text is set.
                    if (currContent.getContent() != null) {
                        textView.setText(Html.fromHtml(currContent.getContent()));
                    }
                    break;
                case 2:
                    GroupCommon.putDebugLog("image: " + currContent.getContent());
                    AhaImageView imageView = addImageView(container);
                    // The transition name embeds the element's list index, for example "image_3"
                    // for the fourth element, so that name is unique within one render call.
                    ViewCompat.setTransitionName(imageView, "image_" + i);
                    // The image is fetched from the server in QR mode, in web in-app courses, or
                    // when the file is missing under the lesson folder. Only a locally present
                    // file in a normal course is read from disk.
                    if (((SlideActivity) mContext).isQRMode || ((SlideActivity) mContext).isWebInAppCourse ||
                            !Common.isFileExist(LessonCommon.getLessonPath(((SlideActivity) mContext).mLessonId) +
                                    currContent.getContent())) {
                        // An absolute path is joined to the content base URL with a single slash.
                        // Otherwise the relative content name goes under the mobileapp_content
                        // folder. The isAbsolutePath flag passed to loadImageFromServer must match
                        // the prefix used in setUrl.
                        if (currContent.getAbsolutePath() != null) {
                            Common.putDebugLog("Constants.SERVER_URL + currContent.getAbsolutePath():https://content.lessons.example/" + currContent.getAbsolutePath());
                            imageView.setUrl(System.getProperty("ahaguru.lessons_content_url", "https://content.lessons.example") + "/" + currContent.getAbsolutePath(), false);
                            loadImageFromServer(mContext, currContent.getAbsolutePath(), currContent.getAbsolutePath(), imageView, R.drawable.loading, true);
                        } else {
                            imageView.setUrl(System.getProperty("ahaguru.lessons_content_url", "https://content.lessons.example") + "/mobileapp_content/" + currContent.getContent(), false);
                            loadImageFromServer(mContext, currContent.getContent(), currContent.getContent(), imageView, R.drawable.loading, false);
                        }
                    } else {
                        // setUrl's second argument is true only here, marking the URL as a local
                        // file path.
                        imageView.setUrl(LessonCommon.getLessonPath(((SlideActivity) mContext).mLessonId) + currContent.getContent(), true);
                        // loadImage checks the QR and web flags again. Both are false in this
                        // branch, so it always ends in loadImageFromLocal. The same name is passed
                        // as low and high resolution, so screen density does not change which file
                        // is shown.
                        loadImage(mContext, currContent.getContent(), currContent.getContent(), imageView, R.drawable.loading);
                    }
                    break;
                case 3:
                    if (Common.isNotNullOrEmpty(currContent.getContent())) {
                        // Any content containing the substring "vimeo" is treated as a Vimeo link.
                        // Everything else is parsed as a YouTube link, and an empty extracted id
                        // falls through to the error image.
                        if (currContent.getContent().contains("vimeo")) {
                            ImageView thumbnailImageView = addVideoThumbnailView(container, Common.extractVimeoId(currContent.getContent()), "vimeo", currContent);
                            if (Common.isNotNullOrEmpty(currContent.getThumbnailUrl())) {
                                loadImageURL(mContext, currContent.getThumbnailUrl(), currContent.getThumbnailUrl(), thumbnailImageView, R.drawable.logo);
                            } else {
                                // Without a thumbnail URL, a deliberately unusable path is passed,
                                // so Common.displayProfileImage ends up showing the logo drawable.
                                Common.displayProfileImage(mContext, "broken_url", thumbnailImageView, R.drawable.logo);
                            }
                        } else {
                            String videoId = Common.extractYoutubeId(currContent.getContent());
                            if (Common.isNonEmpty(videoId)) {
                                // A YouTube element with a download URL gets a static thumbnail
                                // with download controls. Without one, it is played inline, which
                                // needs the stored YouTube API key.
                                if (Common.isNonEmpty(currContent.getDownloadUrl())) {
                                    ImageView thumbnailImageView = addVideoThumbnailView(container, videoId, "youtube", currContent);
                                    // The thumbnail URL is the YouTube image base, "/vi/", the
                                    // video id and "/mqdefault.jpg". For id abc123 this gives
                                    // "<base>/vi/abc123/mqdefault.jpg". The same string serves as
                                    // both resolutions, so density does not matter.
                                    loadImageURL(mContext, System.getProperty("ahaguru.youtube_img_url", "http://img.youtube.com") + "/vi/" + videoId + "/mqdefault.jpg", System.getProperty("ahaguru.youtube_img_url", "http://img.youtube.com") + "/vi/" + videoId + "/mqdefault.jpg", thumbnailImageView, R.drawable.logo);
                                } else {
                                    String mYouTubeKey = new SharedPreferenceHelper(mContext).get_YOUTUBE_KEY();
                                    if (Common.isNonEmpty(mYouTubeKey)) {
                                        addInLineYoutubePlayer(container, videoId, mYouTubeKey);
                                    } else {
                                        // With no stored key, nothing is added for this element.
                                        // The user gets a toast and Common.callGetKeys is invoked.
                                        Common.showToast(mContext, "Something went wrong. Please try again.");
                                        Common.callGetKeys(mContext, null, null, 2, true);
                                    }
                                }
                            } else {
                                addErrorImage(container);
                            }
                        }//else vimeo
                    }
                    break;
                case 4:
                    KatexView katexView = addKatexView(container);
                    katexView.setDisplayText(currContent.getContent());
                    break;
                case 5:
                    TextView textHighlightsView = addTextView(container);
                    Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), textHighlightsView);
                    if (currContent.getContent() != null) {
                        textHighlightsView.setText(Html.fromHtml(currContent.getContent()));
                    }
                    break;
                case 6:
                    GroupCommon.putDebugLog("PDF File" + currContent.getContent());
                    addPDFThumbnailView(container, currContent);
                    break;
                case 7:
                    GroupCommon.putDebugLog("video timeframe: " + currContent.getContent());
                    // Only the first VideoTimeFrame supplies the id used for the thumbnail. The
                    // click handler receives the whole element.
                    if (Common.isNotNullOrEmpty(currContent)
                            && Common.isNotNullOrEmpty(currContent.getVideoTimeFrames())) {
                        final String videoId = ((VideoTimeFrame) currContent.getVideoTimeFrames().get(0)).getVideoID();
                        ImageView thumbnailImageView = addTimeFrameVideoThumbnailView(container, currContent);
                        loadImageURL(mContext, System.getProperty("ahaguru.youtube_img_url", "http://img.youtube.com") + "/vi/" + videoId + "/mqdefault.jpg", System.getProperty("ahaguru.youtube_img_url", "http://img.youtube.com") + "/vi/" + videoId + "/mqdefault.jpg", thumbnailImageView, R.drawable.logo);
                    } else {
                        // Missing time-frame data finishes the hosting activity. Elements after
                        // this one in the loop are still processed against the finishing activity.
                        Common.showToast(mContext, LessonConstants.LN_ERROR_DATA_MISSING);
                        ((Activity) mContext).finish();
                    }
                    break;
                case 11:
                    // Audio elements with empty content are skipped without any placeholder view.
                    if (Common.isNotNullOrEmpty(currContent.getContent())) {
                        addAudioThumbnailView(container, currContent);
                    }
                    break;
                case 10:
                    break;
                default:
                    addBrokenView(container);
                    showAlert();
                    Common.putDebugLog("Unsupported custom type");
                    break;
            }
        }
    }

    /**
     * Each add* helper inflates with a null parent, so layout_* attributes on the layout's root
     * are dropped. The container then applies its default LayoutParams in addView. The helper
     * returns the inner view, not the inflated root.
     */
    protected TextView addTextView(LinearLayout container) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.dynamic_textview, null);
        TextView textView = (TextView) child.findViewById(R.id.dynamic_text);
        container.addView(child);
        return textView;
    }

    protected AhaImageView addImageView(LinearLayout container) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.dynamic_imageview, null);
        AhaImageView imageView = (AhaImageView) child.findViewById(R.id.dynamic_image);
        container.addView(child);
        return imageView;
    }

    protected void addErrorImage(LinearLayout container) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.dynamic_error_image, null);
        container.addView(child);
    }

    protected ImageView addBrokenView(LinearLayout container) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.dynamic_broken_imageview, null);
        ImageView imageView = (ImageView) child.findViewById(R.id.dynamic_broken_image);
        container.addView(child);
        return imageView;
    }

    protected ImageView addVideoThumbnailView(LinearLayout container, final String videoId, final String videoMode, final ContentElement content) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.dynamic_video_thumbnail_view, null);
        final ImageView downloadIcon = (ImageView) child.findViewById(R.id.download_icon);
        final ProgressBar progressBar = (ProgressBar) child.findViewById(R.id.progress);
        RelativeLayout downloadLayout = (RelativeLayout) child.findViewById(R.id.download_layout);
        final ImageView imageView = (ImageView) child.findViewById(R.id.dynamic_thumbnail_image);
        if (Common.isNonEmpty(content.getDownloadUrl())) {
            try {
                URI uri = new URI(content.getDownloadUrl());
                String path = uri.getPath();
                String filename = path.substring(path.lastIndexOf('/') + 1);
                file = new File(LessonCommon.getLessonPath(((SlideActivity) mContext).mLessonId) + filename);
            } catch (URISyntaxException e) {

            }
            // Copied into an effectively final local so the click listener can capture it. Later
            // calls that overwrite the file field do not change what this thumbnail's dialog
            // receives.
            final File videoFile = file;
            downloadLayout.setVisibility(View.VISIBLE);
            // The progress bar starts hidden in both states. It becomes visible only after a
            // download is confirmed in showDialog.
            if (file != null && file.exists()) {
                progressBar.setVisibility(View.GONE);
                downloadIcon.setImageResource(R.mipmap.ic_delete_grey);
            } else {
                progressBar.setVisibility(View.GONE);
                downloadIcon.setImageResource(R.mipmap.ic_cloud_download);
            }
            downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog receives the file captured when this view was built.
                    showDialog(mContext, content.getDownloadUrl(), videoFile, progressBar, downloadIcon);
                }
            });
        }
        container.addView(child);
        // The play handler re-checks exists() at click time. A download finished after building
        // plays locally, and a deleted file falls back to online playback.
        final File playFile = file;
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (playFile != null && playFile.exists()) {
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    // VideoPlayerActivity reads the local path from the "video_path" extra.
                    intent.putExtra("video_path", playFile.getPath());
                    mContext.startActivity(intent);
                } else {
                    startYouTubeActivity(videoId, videoMode);
                }
            }
        });
        return imageView;
    }

    /**
     * Embeds an inline YouTube player. SlideActivity.ytPlayerView is static, so only one inline
     * player is bound at a time. Any previous player is unbound and cleared before this one takes
     * the slot.
     */
    protected void addInLineYoutubePlayer(LinearLayout container, final String videoId, final String apiKey) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View child = inflater.inflate(R.layout.dynamic_youtube_inline_player, null);
        if (SlideActivity.ytPlayerView != null) {
            SlideActivity.ytPlayerView.unbindPlayer();
            SlideActivity.ytPlayerView = null;
        }
        // Thumbnails for the inline player are loaded with Picasso, resized to the requested size
        // and center-cropped.
        ImageLoader imageLoader = new ImageLoader() {
            @Override
            public void loadImage(ImageView imageView, String thumbnailUrl, int width, int height) {
                Picasso.with(imageView.getContext()).load(thumbnailUrl).resize(width, height).centerCrop().into(imageView);
            }
        };


        YouTubeEventListener ytEventListener = new YouTubeEventListener() {
            @Override
            public void onReady() {
                // The player's two containers are recorded on the activity only if none are
                // recorded yet. resetYoutubePlayer later uses them to restore the layout, and it
                // clears them so the next ready or play event records again.
                if (((SlideActivity) mContext).playerContainer == null) {
                    ((SlideActivity) mContext).playerContainer = (RelativeLayout) child.findViewById(R.id.player_container);
                    ((SlideActivity) mContext).playerContainer2 = (RelativeLayout) child.findViewById(R.id.player_container2);
                }
            }

            @Override
            public void onPlay(int currentPositionInSeconds) {
                if (((SlideActivity) mContext).playerContainer == null) {
                    ((SlideActivity) mContext).playerContainer = (RelativeLayout) child.findViewById(R.id.player_container);
                    ((SlideActivity) mContext).playerContainer2 = (RelativeLayout) child.findViewById(R.id.player_container2);
                }
            }

            @Override
            public void onPause(int currentPositionInSeconds) {
            }

            // Stopping playback restores the container layout through resetYoutubePlayer.
            @Override
            public void onStop(int currentPositionInSeconds, int totalDuration) {
                resetYoutubePlayer();
            }

            @Override
            public void onBuffering(int bufferedUpToSeconds, boolean isBuffering) {
            }

            @Override
            public void onSeekTo(int lastSeekTime, int seekTime) {
            }

            @Override
            public void onCued() {
            }

            @Override
            public void onNativeNotSupported() {

            }

            @Override
            public void onInitializationFailure(String failureMsg) {

            }
        };

        final ImageView fullScreen = (ImageView) child.findViewById(R.id.full_screen_button);
        // The static slot is assigned before initPlayer. If initialization throws, the exception
        // is only printed, and the unbound view still occupies the slot and is still added to the
        // container.
        SlideActivity.ytPlayerView = (YouTubePlayerView) child.findViewById(R.id.youtube_player_view);
        try {
            SlideActivity.ytPlayerView.initPlayer(apiKey, videoId, "https://cdn.rawgit.com/flipkart-incubator/inline-youtube-view/60bae1a1/youtube-android/youtube_iframe_player.html", 2, ytEventListener, fragment, imageLoader);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //Initiate full screen player here
        fullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full-screen button opens the external YouTube player first, then restores
                // the inline containers.
                startYouTubeActivity(videoId, "youtube");
                resetYoutubePlayer();
            }
        });
        container.addView(child);
    }

    /**
     * Acts only when both containers were recorded. It empties playerContainer without requesting
     * a layout pass, puts playerContainer2 back inside it and forgets both. Any exception is
     * printed and leaves the fields as they were.
     */
    protected void resetYoutubePlayer() {
        if (((SlideActivity) mContext).playerContainer != null && ((SlideActivity) mContext).playerContainer2 != null) {
            try {
                ((SlideActivity) mContext).playerContainer.removeAllViewsInLayout();
                ((SlideActivity) mContext).playerContainer.addView(((SlideActivity) mContext).playerContainer2);
                ((SlideActivity) mContext).playerContainer = null;
                ((SlideActivity) mContext).playerContainer2 = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the plain video thumbnail layout without download controls. A tap hands the whole
     * element to Common.startYouTubeTimeFrameActivity.
     */
    protected ImageView addTimeFrameVideoThumbnailView(LinearLayout container, final ContentElement content) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.dynamic_video_thumbnail_view, null);
        final ImageView imageView = (ImageView) child.findViewById(R.id.dynamic_thumbnail_image);
        container.addView(child);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Common.startYouTubeTimeFrameActivity(mContext, content);
            }
        });
        return imageView;
    }

    protected KatexView addKatexView(LinearLayout container) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.dynamic_katexview, null);
        KatexView katexView = (KatexView) child.findViewById(R.id.dynamic_mathview);
        container.addView(child);
        return katexView;
    }

    /**
     * The element's content is both the displayed title and the PDF file name opened on tap. The
     * thumbnail image is read from the lesson folder using the element's thumbnail URL as a
     * relative name.
     */
    protected void addPDFThumbnailView(LinearLayout container, final ContentElement contentElement) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View child = inflater.inflate(R.layout.dynamic_pdf_thumbnail, null);
        RelativeLayout l1 = (RelativeLayout) child.findViewById(R.id.container_layout);
        TextView tvIconText = (TextView) child.findViewById(R.id.icon_text);
        TextView tvFileTitle = (TextView) child.findViewById(R.id.file_title);
        final ImageView imageView = (ImageView) child.findViewById(R.id.dynamic_thumbnail_image);
        tvFileTitle.setText(contentElement.getContent());
        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), tvFileTitle, tvIconText);
        container.addView(child);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPDFActivity(contentElement.getContent());
            }
        });
        String filePath = LessonCommon.getLessonPath(((SlideActivity) mContext).mLessonId) + contentElement.getThumbnailUrl();
        Common.displayLocalFileWithoutListener(mContext, filePath, imageView, false);
    }

    /**
     * Builds the audio controls for a file stored in the lesson folder. Each of the five buttons
     * sends its own action string through controlAudioFile, together with this view's root, which
     * identifies the clip.
     */
    protected void addAudioThumbnailView(LinearLayout container, final ContentElement contentElement) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View child = inflater.inflate(R.layout.dynamic_audio_thumbnail, null);
        AutofitTextView tvTotalDuration = (AutofitTextView) child.findViewById(R.id.total_duration);
        ImageView ivAudioPlayPause = (ImageView) child.findViewById(R.id.dynamic_audio_play_pause);
        ImageView ivAudioStop = (ImageView) child.findViewById(R.id.dynamic_audio_stop);
        ImageView ivAudioRestart = (ImageView) child.findViewById(R.id.dynamic_audio_restart);
        ImageView ivAudioRewind10Sec = (ImageView) child.findViewById(R.id.dynamic_audio_rewind_10sec);
        ImageView ivAudioForward10Sec = (ImageView) child.findViewById(R.id.dynamic_audio_forward_10sec);
        container.addView(child);
        final String audioFilePath = LessonCommon.getLessonPath(((SlideActivity) mContext).mLessonId) + contentElement.getContent();
        File audioFile = new File(audioFilePath);
        // The duration label is hidden when Common.getDuration returns an empty value, for example
        // when the file cannot be read.
        String sec = Common.getDuration(audioFile);
        if (Common.isNonEmpty(sec)) {
            tvTotalDuration.setVisibility(View.VISIBLE);
            tvTotalDuration.setText(sec);
        } else {
            tvTotalDuration.setVisibility(View.GONE);
        }
        Common.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), tvTotalDuration);
        // The play/pause button always starts with the default icon. controlAudioFile compares
        // against this same drawable to decide which icon to show next.
        ivAudioPlayPause.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_audio_play_pause));
        ivAudioPlayPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlAudioFile(child, audioFilePath, "com.brinovik.lesson.general.PlayAudioService.ACTION_PLAY_PAUSE");
            }
        });
        ivAudioStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlAudioFile(child, audioFilePath, "com.brinovik.lesson.general.PlayAudioService.ACTION_STOP");
            }
        });
        ivAudioRestart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlAudioFile(child, audioFilePath, "com.brinovik.lesson.general.PlayAudioService.ACTION_RESTART");
            }
        });
        ivAudioForward10Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlAudioFile(child, audioFilePath, "com.brinovik.lesson.general.PlayAudioService.ACTION_SEEK_FORWARD_SEC_10");
            }
        });
        ivAudioRewind10Sec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlAudioFile(child, audioFilePath, "com.brinovik.lesson.general.PlayAudioService.ACTION_SEEK_BACKWARD_SEC_10");
            }
        });
    }

    /**
     * Updates icons, then always forwards the path and action to PlayAudioService as the extras
     * "audio_file_name" and "action", so the service does the actual playback work. Icon state is
     * tracked per view. PlayAudioService.viewOfCurrentAudioFile is the static reference to the
     * clip's view that was last played or paused.
     */
    protected void controlAudioFile(View viewOfCurrentAudioFile, String currentAudioFilePath, String action) {
        if (Common.isNonEmpty(currentAudioFilePath)) {
            File currentAudioFile = new File(currentAudioFilePath);
            ImageView ivAudioPlayPause = (ImageView) viewOfCurrentAudioFile.findViewById(R.id.dynamic_audio_play_pause);
            Drawable d3 = ivAudioPlayPause.getDrawable();
            Drawable d1 = mContext.getResources().getDrawable(R.mipmap.ic_audio_play_pause);
            Drawable d2 = mContext.getResources().getDrawable(R.mipmap.ic_audio_play_pause_enabled);
            // Switching on the action string needs exact matches. Any other string changes no icon
            // but is still sent to the service.
            switch (action) {
                case "com.brinovik.lesson.general.PlayAudioService.ACTION_PLAY_PAUSE":
                    // Toggles between the default and enabled play/pause icons by comparing
                    // drawables. Two taps on the same clip return it to the default icon.
                    if (LessonCommon.areDrawablesIdentical(d3, d1)) {
                        ivAudioPlayPause.setImageDrawable(d2);
                    } else {
                        ivAudioPlayPause.setImageDrawable(d1);
                    }
                    // On the first play, the static reference is still null, so it is set here and
                    // the check below does not reset anything.
                    if (PlayAudioService.viewOfCurrentAudioFile == null) {
                        PlayAudioService.viewOfCurrentAudioFile = viewOfCurrentAudioFile;
                    }
                    //if another audio file is the current one, reset its icon before switching to this audio file
                    if (PlayAudioService.viewOfCurrentAudioFile != viewOfCurrentAudioFile) {
                        resetPlayIcon();
                        PlayAudioService.viewOfCurrentAudioFile = viewOfCurrentAudioFile;
                    }
                    break;
                // The seek cases change no icon. Only the intent sent after the switch carries the
                // seek action.
                case "com.brinovik.lesson.general.PlayAudioService.ACTION_SEEK_FORWARD_SEC_10":
                    if (PlayAudioService.viewOfCurrentAudioFile != null) {
                        View currentAudioView = PlayAudioService.viewOfCurrentAudioFile;
                    }
                    break;
                case "com.brinovik.lesson.general.PlayAudioService.ACTION_SEEK_BACKWARD_SEC_10":
                    if (PlayAudioService.viewOfCurrentAudioFile != null) {
                        View currentAudioView = PlayAudioService.viewOfCurrentAudioFile;
                    }
                    break;
                case "com.brinovik.lesson.general.PlayAudioService.ACTION_RESTART":
                    // Restart and stop touch the icon only when this clip is the one currently
                    // tracked. Pressing them on another clip just sends the intent.
                    if (PlayAudioService.viewOfCurrentAudioFile != null && PlayAudioService.viewOfCurrentAudioFile == viewOfCurrentAudioFile) {
                        ivAudioPlayPause.setImageDrawable(d2);
                    }
                    break;
                case "com.brinovik.lesson.general.PlayAudioService.ACTION_STOP":
                    if (PlayAudioService.viewOfCurrentAudioFile != null && PlayAudioService.viewOfCurrentAudioFile == viewOfCurrentAudioFile) {
                        resetPlayIcon();
                    }
                    break;

            }
            Intent audioIntent = new Intent(mContext, PlayAudioService.class);
            audioIntent.putExtra("audio_file_name", currentAudioFilePath);
            audioIntent.putExtra("action", action);
            mContext.startService(audioIntent);
        } else {
            Common.showToast(mContext, "Error playing audio");
        }
    }

    /**
     * Call when the slide stops being shown. It resets the tracked audio icon, stops the audio
     * service, unbinds and clears the static inline player, and restores the player containers.
     * The icon reset must run while the tracked view is still referenced.
     */
    public void onSlidePaused() {
        resetPlayIcon();
        Intent audioIntent = new Intent(mContext, PlayAudioService.class);
        mContext.stopService(audioIntent);
        if (SlideActivity.ytPlayerView != null) {
            SlideActivity.ytPlayerView.unbindPlayer();
            SlideActivity.ytPlayerView = null;
        }
        resetYoutubePlayer();
    }

    /**
     * Restores the default icon on the tracked clip's view. The static reference itself is kept.
     */
    protected void resetPlayIcon() {
        if (PlayAudioService.viewOfCurrentAudioFile != null) {
            ((ImageView) PlayAudioService.viewOfCurrentAudioFile.findViewById(R.id.dynamic_audio_play_pause)).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_audio_play_pause));
        }
    }

    /**
     * QR and web in-app courses open the PDF from the content server in an external viewer, and
     * only when connected. Offline, the tap does nothing. Otherwise the local file is shared
     * through the app's FileProvider authority.
     */
    private void startPDFActivity(String fileName) {
        if (((SlideActivity) mContext).isQRMode || ((SlideActivity) mContext).isWebInAppCourse) {
            if (Common.isConnected(mContext)) {
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://content.lessons.example/mobileapp_content/" + fileName));
                mContext.startActivity(intent);
            }
        } else {
            String filePath = LessonCommon.getLessonPath(((SlideActivity) mContext).mLessonId) + fileName;
            File file = new File(filePath);
            if (file.exists()) {
                Uri contentUri = FileProvider.getUriForFile(mContext, "com.brinovik.ahaguru.provider", file);
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(contentUri, "application/pdf");
                    // setFlags replaces every flag, so the read-permission grant has to be added
                    // after it. Without that grant, the viewer could not open the content URI.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException ex) {
                    Common.showToast(mContext, "Sorry. PDF Viewer not available");
                }
            } else {
                Common.showToast(mContext, "File not found");
            }

        }
    }

    /**
     * The statement string is stored as the view's tag, so callers can locate or identify the
     * statement view later. The inflated view is appended to the question container and returned.
     */
    protected View addStatement(String statement, LinearLayout questionContainer) {

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View statementView = inflater.inflate(R.layout.dynamic_multimix_statement, null);
        LinearLayout statementContainer = (LinearLayout) statementView.findViewById(R.id.question_container);
        statementView.setTag(statement);
        questionContainer.addView(statementView);
        return statementView;
    }

    /**
     * Shown for unsupported content types. Update first tries the Play Store app through a market
     * URI. If no app handles that scheme, it falls back to the store's web page for this package.
     */
    protected void showAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setMessage("New version is available on PlayStore. Please update.")
                .setCancelable(true)
                .setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        final String appName = mContext.getPackageName();
                        try {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appName)));
                        } catch (android.content.ActivityNotFoundException anfe) {
                            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appName)));
                        }
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Confirms either download or removal of a video's local copy. A non-null file that does not
     * exist means download; a null or existing file means removal. The same test runs again at
     * click time, so the outcome follows the file's state when Yes is tapped.
     */
    public void showDialog(Context context, final String downloadUrl, final File file, final ProgressBar progressBar, final ImageView ivStatus) {
        LayoutInflater li = LayoutInflater.from(context);
        View promptsView = li.inflate(R.layout.group_dialog_custom, null);
        TextView tvTitle = (TextView) promptsView.findViewById(R.id.dialog_title);
        TextView tvMessage = (TextView) promptsView.findViewById(R.id.dialog_message);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", context.getAssets(), tvMessage);
        tvTitle.setVisibility(View.GONE);
        if (file != null && !file.exists()) {
            tvMessage.setText("Do you want to download this video?");
        } else {
            tvMessage.setText("Do you want to remove this video from local storage? \n(You can anyway later watch it online OR download again)");
        }

        alertDialogBuilder.setView(promptsView);
        // The positive button is created with no listener, and its real handler is attached after
        // show(). getButton returns null before the dialog is shown.
        alertDialogBuilder.setPositiveButton("Yes",
                null);
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        // create alert dialog
        final AlertDialog dialog = alertDialogBuilder.create();
        // show it
        dialog.show();
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", context.getAssets(), dialog.getButton(DialogInterface.BUTTON_POSITIVE), dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (file != null && !file.exists()) {
                    if (NetworkConnectionDetector.isConnected(mContext)) {
                        // The bar is shown and set to 0 only after the download has started. The
                        // status icon is hidden until a listener callback restores it.
                        startDownload(downloadUrl, file, progressBar, ivStatus);
                        progressBar.setVisibility(View.VISIBLE);
                        progressBar.setProgress(0);
                        ivStatus.setVisibility(View.GONE);
                    } else {
                        GroupCommon.showToast(mContext, "Check the network connection.");
                    }
                } else {
                    // Removal deletes through GroupCommon.deleteRecursive and shows the cloud icon
                    // again. The progress bar is not touched.
                    GroupCommon.deleteRecursive(file);
                    ivStatus.setImageResource(R.mipmap.ic_cloud_download);
                }
            }
        });
    }

    /**
     * Runs one ProgressDownloader for the video and maps its callbacks onto the thumbnail's bar
     * and icon. The UI-thread callbacks cast mContext to SlideActivity. Only the cancel and
     * progress callbacks do anything here.
     */
    private void startDownload(String downloadUrl, File file, final ProgressBar progressBar, final ImageView ivStatus) {
        ProgressDownloader progressDownloader = new ProgressDownloader(downloadUrl, file, new DownloadProgressListener() {
            @Override
            public void downloadCancelledOrInterrupted(final int errorCode, String errorMessage) {
                GroupCommon.putDebugLog("downloadCancelledOrInterrupted - ");
                ((SlideActivity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        ivStatus.setVisibility(View.VISIBLE);
                        ivStatus.setImageResource(R.mipmap.ic_cloud_download);
                        // Error code 1001 is the one case that adds a "No Space Available" toast
                        // on top of the icon reset.
                        if (errorCode == 1001) {
                            Common.showToast(mContext, "No Space Available");
                        }
                    }
                });
            }

            @Override
            public void update(long contentLength, long bytesRead, boolean done, File fileReference, int position) {
                if (!done) {
                    // Progress is a whole percentage computed in long arithmetic before the int
                    // cast. For 2,500,000 of 10,000,000 bytes, 100 * 2,500,000 / 10,000,000 gives
                    // 25.
                    progressBar.setProgress((int) (100 * bytesRead / contentLength));
                } else {
                    ((SlideActivity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            ivStatus.setVisibility(View.VISIBLE);
                            ivStatus.setImageResource(R.mipmap.ic_delete_grey);
                        }
                    });
                }
            }

            @Override
            public void decompressCompleted(int lesson_id, File fileReference) {

            }

            @Override
            public void getLessonResponseSuccess(Call<GetLessonResponseAPIResponse> call, Response<GetLessonResponseAPIResponse> response, int lesson_id) {

            }

            @Override
            public void getLessonResponseFailure(Call<GetLessonResponseAPIResponse> call, Throwable t) {

            }

            @Override
            public void getLessonPackSuccess(Call<GetLessonResponse> call, Response<GetLessonResponse> response) {

            }

            @Override
            public void getLessonPackFailure(Call<GetLessonResponse> call, Throwable t) {

            }
        }, 0);
        progressDownloader.download(0, 0);
    }

    /**
     * Needs connectivity, otherwise the user only gets a toast. Inline player containers are
     * restored before leaving. The "vimeo" mode, matched without regard to case, opens
     * WebPlayerActivity with the "videoid" and "mode" extras; any other mode, including null, uses
     * Common.startYouTubeActivity.
     */
    protected void startYouTubeActivity(final String videoId, String videoMode) {
        if (Common.isConnected(mContext)) {
            resetYoutubePlayer();
            if (videoMode != null && videoMode.equalsIgnoreCase("vimeo")) {
                Intent intent = new Intent(mContext, WebPlayerActivity.class);
                intent.putExtra("videoid", videoId);
                intent.putExtra("mode", videoMode);
                mContext.startActivity(intent);
            } else {
                Common.startYouTubeActivity(mContext, videoId);
            }

        } else {
            Common.showToast(mContext, "You are not connected to internet");
        }
    }


    /**
     * Chooses a resolution by screen density. At 1.5 or lower (for example density 1.0) the
     * low-resolution path is preferred; above it (for example 2.0) the high-resolution path is
     * preferred. The other path is the fallback. When both are empty, nothing is loaded and the
     * view keeps its current content.
     */
    public void loadImageURL(Context context, String lowResPath, String highResPath, ImageView imageView, int placeholderId) {

        if (context.getResources().getDisplayMetrics().density <= 1.5) {//For LDPI, MDPI and HDPI devices, we will load low resolution image
            if (Common.isNonEmpty(lowResPath)) {
                Common.displayimage(context, lowResPath, imageView, placeholderId);
            } else if (Common.isNonEmpty(highResPath)) {
                Common.displayimage(context, highResPath, imageView, placeholderId);
            }
        } else {//For XHDPI and above, we will use high Resolution image, if high resolution image is not available only then we'll use low resolution image
            if (Common.isNonEmpty(highResPath)) {
                Common.displayimage(context, highResPath, imageView, placeholderId);
            } else if (Common.isNonEmpty(lowResPath)) {
                Common.displayimage(context, lowResPath, imageView, placeholderId);
            }
        }
    }

    /**
     * Same density rule as loadImageURL, with server paths turned into URLs. A relative path gets
     * the content base plus "/mobileapp_content/"; an absolute one gets the base plus "/". For
     * base B and "img/a.png", the results are "B/mobileapp_content/img/a.png" and "B/img/a.png".
     */
    public void loadImageFromServer(Context context, String lowResPath, String highResPath, ImageView imageView, int placeholderId, boolean isAbsolutePath) {
        String image_prefix = "";
        if (!isAbsolutePath) {
            image_prefix = System.getProperty("ahaguru.lessons_content_url", "https://content.lessons.example") + "/mobileapp_content/";
        } else {
            image_prefix = System.getProperty("ahaguru.lessons_content_url", "https://content.lessons.example") + "/";
        }
        Common.putDebugLog("image_prefix + low_res_path:" + image_prefix + lowResPath + "::image_prefix + high_res_path:" + image_prefix + highResPath);
        if (context.getResources().getDisplayMetrics().density <= 1.5) {//For LDPI, MDPI and HDPI devices, we will load low resolution image
            if (Common.isNonEmpty(lowResPath)) {
                Common.displayimage(context, image_prefix + lowResPath, imageView, placeholderId);
            } else if (Common.isNonEmpty(highResPath)) {
                Common.displayimage(context, image_prefix + highResPath, imageView, placeholderId);
            }
        } else {//For XHDPI and above, we will use high Resolution image, if high resolution image is not available only then we'll use low resolution image
            if (Common.isNonEmpty(highResPath)) {
                Common.displayimage(context, image_prefix + highResPath, imageView, placeholderId);
            } else if (Common.isNonEmpty(lowResPath)) {
                Common.displayimage(context, image_prefix + lowResPath, imageView, placeholderId);
            }
        }
    }

    /**
     * Same density rule, resolving names under the current lesson's folder. placeholderId is not
     * used on this path.
     */
    public void loadImageFromLocal(Context context, String lowResPath, String highResPath, ImageView imageView, int placeholderId) {

        if (context.getResources().getDisplayMetrics().density <= 1.5) {//For LDPI, MDPI and HDPI devices, we will load low resolution image
            if (Common.isNonEmpty(lowResPath)) {
                Common.displayLocalFile(context, LessonCommon.getLessonPath(((SlideActivity) mContext).mLessonId) + lowResPath, imageView, false);
            } else if (Common.isNonEmpty(highResPath)) {
                Common.displayLocalFile(context, LessonCommon.getLessonPath(((SlideActivity) mContext).mLessonId) + highResPath, imageView, false);
            }
        } else {//For XHDPI and above, we will use high Resolution image, if high resolution image is not available only then we'll use low resolution image
            if (Common.isNonEmpty(highResPath)) {
                Common.displayLocalFile(context, LessonCommon.getLessonPath(((SlideActivity) mContext).mLessonId) + highResPath, imageView, false);
            } else if (Common.isNonEmpty(lowResPath)) {
                Common.displayLocalFile(context, LessonCommon.getLessonPath(((SlideActivity) mContext).mLessonId) + lowResPath, imageView, false);
            }
        }
    }


    /**
     * Routes by the activity's mode flags. QR and web in-app courses always load relative names
     * from the server; other courses read from the lesson folder.
     */
    public void loadImage(Context context, String lowResPath, String highResPath, ImageView imageView, int placeholderId) {

        if (((SlideActivity) mContext).isQRMode || ((SlideActivity) mContext).isWebInAppCourse) {
            loadImageFromServer(context, lowResPath, highResPath, imageView, placeholderId, false);
        } else {
            loadImageFromLocal(context, lowResPath, highResPath, imageView, placeholderId);
        }
    }

    /**
     * Returns every accepted arrangement of a tapped answer grid, keyed by rotation angle in
     * degrees. Key 0 is the input. Rotatable answers add 180. Only a square answer whose size
     * equals oneRowCount squared also gets 270 and 90.
     */
    public HashMap<Integer, ArrayList<Integer>> getAllSolutionsForMatrix(ArrayList<Integer> tappedAnswer, int oneRowCount, boolean isRotatable) {

        HashMap<Integer, ArrayList<Integer>> transformations = new HashMap<>();
        int angle = 0;
        int count = oneRowCount * oneRowCount;
        // Any size mismatch counts as rectangular. For oneRowCount 3 and nine answers the grid is
        // square; for eight answers it is not, and it stops after the 180 entry.
        boolean isRectangularMatrix = (count != tappedAnswer.size());

        transformations.put(angle, tappedAnswer);

        if (!isRotatable) {
            return transformations;
        } else {
            angle = 180;
            ArrayList<Integer> rotated180 = LessonCommon.reverseList(tappedAnswer);
            transformations.put(angle, rotated180);
            if (isRectangularMatrix) {
                return transformations;
            }
        }


        angle = 270;
        ArrayList<Integer> rotated270 = new ArrayList<>();
        int i = 0;
        while (i < count) {
            // Entry i reads column n - 1 - i/n at row i%n of the row-major input. For n = 2 and
            // input [a, b, c, d] (rows "a b" and "c d"), the indices are 1, 3, 0, 2, giving [b, d,
            // a, c], which is the grid "b d" over "a c".
            rotated270.add(i, tappedAnswer.get(oneRowCount - (i / oneRowCount + 1) + (i % oneRowCount) * oneRowCount));
            i++;
        }
        transformations.put(angle, rotated270);

        angle = 90;
        // The 90 entry comes from LessonCommon.reverseList applied to the 270 arrangement, just as
        // the 180 entry comes from reverseList applied to the input.
        ArrayList<Integer> rotated90 = LessonCommon.reverseList(rotated270);
        transformations.put(angle, rotated90);

        return transformations;
    }

    /**
     * Shows the overlay in one of two modes. Non-empty assessmentText hides the content and the
     * close button and asks for accept or cancel; accept also notifies dialogConfirmListener.
     * Otherwise the instruction elements are rendered with only a close button.
     */
    protected void showInstruction(final View instructionPage, final ArrayList<ContentElement> instruction, String assessmentText, String title) {

        instructionPage.setVisibility(View.VISIBLE);
        final LinearLayout contentContainer = (LinearLayout) instructionPage.findViewById(R.id.content_container);
        final ImageButton closeButton = (ImageButton) instructionPage.findViewById(R.id.close_button);
        Button acceptButton = (Button) instructionPage.findViewById(R.id.accept_button);
        Button cancelButton = (Button) instructionPage.findViewById(com.facebook.R.id.cancel_button);
        LinearLayout buttonLayout = (LinearLayout) instructionPage.findViewById(R.id.button_layout);
        TextView tvDialogTitle = (TextView) instructionPage.findViewById(R.id.dialog_title);
        // A null title leaves the overlay title in whatever visibility and text it already had.
        if (title != null) {
            TextView tv = (TextView) instructionPage.findViewById(R.id.overlay_title);
            tv.setVisibility(View.VISIBLE);
            GroupCommon.setFontStyle("fonts/OpenSans-Bold.ttf", mContext.getAssets(), tv);
            tv.setText(title);
        }
        if (Common.isNonEmpty(assessmentText)) {
            buttonLayout.setVisibility(View.VISIBLE);
            tvDialogTitle.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
            GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), tvDialogTitle, acceptButton, cancelButton);
            contentContainer.setVisibility(View.GONE);
            tvDialogTitle.setText(assessmentText);
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    instructionPage.setVisibility(View.GONE);
                    if (dialogConfirmListener != null) {
                        dialogConfirmListener.onConfirmClicked();
                    }
                }
            });
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    instructionPage.setVisibility(View.GONE);
                }
            });
        } else {
            buttonLayout.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
            contentContainer.setVisibility(View.VISIBLE);
            tvDialogTitle.setVisibility(View.GONE);
            // Clearing first means reopening the overlay replaces the earlier instruction views
            // instead of appending a second copy.
            contentContainer.removeAllViews();
            if (Common.isNotNullOrEmpty(instruction)) {
                renderContentElements(instruction, contentContainer);
            }
        }
        // Registered in both modes. In assessment mode the close button is hidden, so the handler
        // matters only for instruction mode.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                instructionPage.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Opens the add or edit bookmark dialog for one pointer. Submitting stores the bookmark
     * locally, marks the icon filled and, when online, sends the course's unsynced bookmarks.
     * Deleting asks again, then removes the bookmark and syncs the same way.
     */
    public void showBookmarkDialog(final ImageView ivBookMark, final BookmarkPointer bookmarkPointer) {
        final Bookmark myBookmark = lessonDatabaseManager.getMyBookmarkFromDB(bookmarkPointer);

        ArrayList<String> topicStrings = lessonDatabaseManager.getBookmarkAdminTopicStrings(bookmarkPointer.getCourseId());
        ArrayList<String> userTopicStrings = lessonDatabaseManager.getBookmarkUserTopicsString(bookmarkPointer.getCourseId());
        // Admin topics come first, followed by the user's topics. When only user topics exist,
        // that list is used on its own. When both are empty, no suggestions are attached.
        if (Common.isNotNullOrEmpty(topicStrings)) {
            if (Common.isNotNullOrEmpty(userTopicStrings)) {
                topicStrings.addAll(userTopicStrings);
            }
        } else if (Common.isNotNullOrEmpty(userTopicStrings)) {
            topicStrings = userTopicStrings;
        }
        LayoutInflater li = LayoutInflater.from(mContext);
        View promptsView = li.inflate(R.layout.bookmark_dialog, null);
        TextView tvTitle = (TextView) promptsView.findViewById(R.id.dialog_title);
        TextView tvTopic = (TextView) promptsView.findViewById(R.id.label_bm_topic);
        final AutoCompleteTextView topicName = (AutoCompleteTextView) promptsView.findViewById(R.id.bookmark_topic);
        TextView tvBookMarkTitle = (TextView) promptsView.findViewById(R.id.label_bm_title);
        ImageButton deleteButton = (ImageButton) promptsView.findViewById(R.id.bm_delete_button);
        final EditText bookmarkTitle = (EditText) promptsView.findViewById(R.id.bookmark_title);
        final EditText bookmarkNotes = (EditText) promptsView.findViewById(R.id.bookmark_notes);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);

        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), tvTitle);
        GroupCommon.setFontStyle("fonts/OpenSans-Regular.ttf", mContext.getAssets(), tvTopic, tvBookMarkTitle, topicName, bookmarkTitle, bookmarkNotes);
        alertDialogBuilder.setView(promptsView);
        alertDialogBuilder.setPositiveButton("Submit",
                null);
        alertDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
        if (topicStrings != null && topicStrings.size() > 0) {
            Common.putDebugLog("getBookmarkuserTopicsStrings:" + topicStrings);
            String[] userTopics = new String[topicStrings.size()];
            for (int i = 0; i < topicStrings.size(); i++) {
                userTopics[i] = topicStrings.get(i);
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, android.R.layout.simple_list_item_1, userTopics);
            // A threshold of 1 makes suggestions appear after the first typed character.
            topicName.setThreshold(1);
            topicName.setAdapter(adapter);
        }
        GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), dialog.getButton(DialogInterface.BUTTON_POSITIVE), dialog.getButton(DialogInterface.BUTTON_NEGATIVE));

        // Attached to the shown dialog's button, so an empty topic leaves the dialog open with a
        // toast. The dialog is dismissed only after a successful save.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String topic = topicName.getText().toString().trim();
                String title = bookmarkTitle.getText().toString().trim();
                String notes = bookmarkNotes.getText().toString().trim();
                Common.putDebugLog("topic:" + topic);
                if (!topic.equals("")) {
                    GroupCommon.hideKeyBoardFromEditText(bookmarkTitle, mContext);
                    Bookmark bookmark = new Bookmark();
                    bookmark.setBookmarkPointer(bookmarkPointer);
                    BookmarkNotes courseBookmarkNotes = new BookmarkNotes();
                    courseBookmarkNotes.setNotesText(notes);
                    courseBookmarkNotes.setUserTopic(topic);
                    // The topic id is looked up from the typed topic text, so a new topic name
                    // depends on what getBookmarkTopicId returns for an unknown name.
                    courseBookmarkNotes.setTopicId(lessonDatabaseManager.getBookmarkTopicId(topic));
                    courseBookmarkNotes.setBookmarkTitle(title);
                    bookmark.setBookmarkNotes(courseBookmarkNotes);
                    lessonDatabaseManager.addMyBookmarkToDB(bookmark);
                    ivBookMark.setImageResource(R.mipmap.ic_bookmark_filled);
                    if (NetworkConnectionDetector.isConnected(mContext)) {
                        LessonCommon.sendAllUnsyncBookmarksForCourse(mContext, bookmarkPointer.getCourseId());
                    }
                    dialog.dismiss();
                } else {
                    GroupCommon.showToast(mContext, "Enter any topic to submit");
                }
            }
        });
        // An existing bookmark pre-fills topic, title and notes, shows the delete button, and sets
        // the filled icon as soon as the dialog opens.
        if (myBookmark != null) {
            deleteButton.setVisibility(View.VISIBLE);
            topicName.setText(myBookmark.getBookmarkNotes().getUserTopic());
            bookmarkNotes.setText(myBookmark.getBookmarkNotes().getNotesText());
            bookmarkTitle.setText(myBookmark.getBookmarkNotes().getBookmarkTitle());
            ivBookMark.setImageResource(R.mipmap.ic_bookmark_filled);
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LayoutInflater li = LayoutInflater.from(mContext);
                    View promptsView = li.inflate(R.layout.group_dialog_custom, null);
                    TextView tvMessage = (TextView) promptsView.findViewById(R.id.dialog_message);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
                    GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), tvMessage);
                    tvMessage.setText("Do you want to delete this bookmark?");
                    alertDialogBuilder.setView(promptsView);
                    alertDialogBuilder.setPositiveButton("Yes",
                            null);
                    alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    // create alert dialog
                    final AlertDialog dialog1 = alertDialogBuilder.create();
                    // show it
                    dialog1.show();
                    GroupCommon.setFontStyle("fonts/OpenSans-Semibold.ttf", mContext.getAssets(), dialog1.getButton(DialogInterface.BUTTON_POSITIVE), dialog1.getButton(DialogInterface.BUTTON_NEGATIVE));

                    // Confirming deletion removes the bookmark by pointer, shows the outline icon
                    // and syncs when online. It then closes both the confirmation and the bookmark
                    // dialog.
                    dialog1.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            lessonDatabaseManager.deleteMyBookmarkFromDB(bookmarkPointer);
                            ivBookMark.setImageResource(R.mipmap.ic_bookmark_outline);
                            dialog1.dismiss();
                            if (NetworkConnectionDetector.isConnected(mContext)) {
                                LessonCommon.sendAllUnsyncBookmarksForCourse(mContext, bookmarkPointer.getCourseId());
                            }
                            dialog.dismiss();
                        }
                    });
                }
            });
        }
    }

}

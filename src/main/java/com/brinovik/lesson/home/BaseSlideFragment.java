/*
 * Base class for the slide fragments. The slide travels as Gson JSON in the arguments, and
 * onCreateView renders the content and bookmark icon before calling the subclass's
 * buildAnswerViews and showState. The stored response is read from the lesson database once per
 * fragment instance and afterwards is only replaced by storeResponse or updateResponse, so
 * rebuilding the view keeps the in-memory answer. Subclasses score, display and persist an answer
 * with coinsFor, showResult, storeResponse and completeSlide.
 */
package com.brinovik.lesson.home;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brinovik.ahaguru.R;
import com.brinovik.lesson.general.LessonCommon;
import com.brinovik.lesson.lessonmodel.BookmarkPointer;
import com.brinovik.lesson.lessonmodel.Slide;
import com.brinovik.lesson.lessonmodel.SlideResponse;
import com.brinovik.lesson.localstorage.LessonDatabaseManager;
import com.google.gson.Gson;

/**
 * Shared part of the slide fragments: reads the slide from the arguments, renders its content,
 * the bookmark icon and the solution, and stores the student's response. In a test (element type
 * 4) answers are only saved (attempt count 0) until SlideActivity submits the test; in QR mode
 * (no element-student mapping) nothing is stored.
 */
abstract class BaseSlideFragment extends Fragment {

    protected Slide slide;
    /**
     * Passed to the activity's completion array when the slide is completed.
     */
    protected int position;
    protected int elementType;
    /**
     * -1 means no element-student mapping, which skips every database read and write here.
     */
    protected int elementStudentMappingId;
    protected SlideResponse response = null;
    /**
     * Separates "not loaded yet" from a loaded null, so a slide with no stored answer is not
     * queried again on each view rebuild.
     */
    protected boolean responseLoaded = false;
    protected SlideFragmentSupportManager supportManager;
    /**
     * Null between onDestroyView and the next onCreateView; updateResponse checks it before
     * touching views.
     */
    protected View root = null;
    protected LinearLayout answerContainer;
    protected EditText fillupAnswer;
    protected Button submitButton;
    protected TextView resultText;
    protected LinearLayout solutionContainer;

    static Bundle makeArgs(Slide slide, int position, int elementType, int elementStudentMappingId) {
        Bundle args = new Bundle();
        // The slide goes in as a JSON string and onCreate parses it back, so the fragment holds
        // its own Slide copy built from the arguments.
        args.putString("slide", new Gson().toJson(slide));
        args.putInt("position", position);
        args.putInt("elementtype", elementType);
        args.putInt("esmid", elementStudentMappingId);
        return args;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        slide = new Gson().fromJson(getArguments().getString("slide"), Slide.class);
        position = getArguments().getInt("position");
        elementType = getArguments().getInt("elementtype");
        elementStudentMappingId = getArguments().getInt("esmid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        root = inflater.inflate(R.layout.lesson_fragment_slide, container, false);
        supportManager = new SlideFragmentSupportManager(getActivity(), this);
        LinearLayout questionContainer = root.findViewById(R.id.question_container);
        answerContainer = root.findViewById(R.id.answer_container);
        fillupAnswer = root.findViewById(R.id.fillup_answer);
        submitButton = root.findViewById(R.id.submit_button);
        resultText = root.findViewById(R.id.result_text);
        solutionContainer = root.findViewById(R.id.solution_container);
        // A slide without content skips rendering and shows only the answer area.
        if (slide.getContent() != null) {
            supportManager.renderContentElements(slide.getContent(), questionContainer);
        }
        setupBookmark((ImageView) root.findViewById(R.id.bookmark_button));
        // Both are hidden before buildAnswerViews, so each subclass shows only the controls its
        // slide type needs.
        submitButton.setVisibility(View.GONE);
        fillupAnswer.setVisibility(View.GONE);
        buildAnswerViews();
        // Only the first view creation reads the database; later ones, and responses pushed
        // through updateResponse, reuse the field.
        if (!responseLoaded) {
            response = loadResponse();
            responseLoaded = true;
        }
        // showState runs last, after the answer views and the response exist.
        showState();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        root = null;
    }

    protected SlideActivity slideActivity() {
        // Returns null while the fragment is not attached.
        return (SlideActivity) getActivity();
    }

    protected boolean isTest() {
        return elementType == 4;
    }

    /** Pushes the latest stored response; the views follow when they exist. */
    public void updateResponse(SlideResponse slideResponse) {
        response = slideResponse;
        responseLoaded = true;
        if (root != null) {
            showState();
        }
    }

    protected abstract void buildAnswerViews();

    protected abstract void showState();

    private void setupBookmark(final ImageView bookmarkIcon) {
        final SlideActivity activity = slideActivity();
        // No bookmarks without a host activity, in QR mode or in a web in-app course.
        if (activity == null || activity.isQRMode || activity.isWebInAppCourse) {
            bookmarkIcon.setVisibility(View.GONE);
            return;
        }
        final BookmarkPointer pointer = new BookmarkPointer();
        pointer.setCourseId(activity.mCourseId);
        pointer.setLessonId(activity.mLessonId);
        pointer.setElementId(activity.elementId);
        pointer.setSlideId(slide.getSlideId());
        // The icon starts filled when the database has a bookmark for this course, lesson, element
        // and slide, and the dialog gets the same pointer.
        boolean marked = new LessonDatabaseManager(activity).getMyBookmarkFromDB(pointer) != null;
        bookmarkIcon.setImageResource(marked ? R.mipmap.ic_bookmark_filled : R.mipmap.ic_bookmark_outline);
        bookmarkIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                supportManager.showBookmarkDialog(bookmarkIcon, pointer);
            }
        });
    }

    protected SlideResponse loadResponse() {
        // With no mapping or no host, the result is null, just as for a slide never answered.
        if (elementStudentMappingId == -1 || getActivity() == null) {
            return null;
        }
        return new LessonDatabaseManager(getActivity()).getResponseFromDB(elementStudentMappingId,
                slide.getSlideId(), slide.getSlideType());
    }

    /**
     * Stores r as this slide's response, keeping the row's counters; queueForSync raises the app
     * counter so the response is sent.
     */
    protected void storeResponse(SlideResponse r, boolean queueForSync) {
        // Kept in memory first, so in QR mode the answer still shows even though nothing is
        // stored.
        response = r;
        if (elementStudentMappingId == -1) {
            return;
        }
        // The stored row is read again so its counters carry over instead of being reset by the
        // new object.
        SlideResponse stored = loadResponse();
        r.setViewStatus(1);
        // Without a stored row, the coins start at -9999 and both counters at 0.
        r.setCoinsEarnedAfterSync(stored != null ? stored.getCoinsEarnedAfterSync() : -9999);
        r.setServerSyncCounter(stored != null ? stored.getServerSyncCounter() : 0);
        // Example: a stored app counter of 2 becomes 3 when queued and stays 2 otherwise; the
        // server counter is copied unchanged.
        r.setAppSyncCounter((stored != null ? stored.getAppSyncCounter() : 0) + (queueForSync ? 1 : 0));
        r.setForWebInApp(slideActivity().isWebInAppCourse);
        new LessonDatabaseManager(getActivity()).addSlideResponseToDB(elementStudentMappingId, slide.getSlideId(), r);
    }

    /** Marks the slide complete and sends the stored responses. */
    protected void completeSlide() {
        SlideActivity activity = slideActivity();
        // Marks this position in the activity; outside QR mode, all unsynced responses of the
        // lesson are sent, not only this slide's.
        activity.setmCompletionArray(position);
        if (!activity.isQRMode) {
            LessonCommon.sendAllUnsyncLessonResponses(activity, activity.mCourseId, activity.mLessonId);
        }
    }

    protected int coinsFor(boolean correct, int attempt) {
        // Full coins on the first attempt, half after that with integer division (10 gives 5, 5
        // gives 2), and none when wrong.
        return correct ? (attempt == 1 ? slide.getCoins() : slide.getCoins() / 2) : 0;
    }

    protected void showResult(boolean correct) {
        resultText.setVisibility(View.VISIBLE);
        resultText.setText(correct ? "Correct!" : "Wrong answer.");
        resultText.setTextColor(getResources().getColor(correct ? R.color.green : R.color.red));
        // Cleared first, so showing a result twice does not duplicate the solution.
        solutionContainer.removeAllViews();
        if (slide.getSolution() != null && !slide.getSolution().isEmpty()) {
            TextView header = supportManager.addTextView(solutionContainer);
            header.setText(Html.fromHtml("<b>Solution</b>"));
            supportManager.renderContentElements(slide.getSolution(), solutionContainer);
        }
        // Hiding submit ends answering through the UI once a result is shown.
        submitButton.setVisibility(View.GONE);
    }
}

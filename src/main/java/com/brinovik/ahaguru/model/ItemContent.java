/*
 * One set of optional fields shared by featured items and course previews. Gson fills whichever
 * keys the JSON has and leaves the rest null or 0, so readers must check the fields their item
 * type uses. Besides texts, price and button, it can nest slide content and a lesson object.
 */
package com.brinovik.ahaguru.model;

import com.brinovik.ahaguru.qrslidemodel.GetQRSlideContent;
import com.brinovik.lesson.lessonmodel.Lesson;
import com.google.gson.annotations.SerializedName;

/** The content of a featured item (also a course preview's basic info). */
public class ItemContent {

    @SerializedName("thumbnail_url")
    private String thumbnailURL;
    @SerializedName("item_title")
    private String itemTitle;
    @SerializedName("item_info1")
    private String itemInfo1;
    @SerializedName("item_info2")
    private String itemInfo2;
    /**
     * price has no SerializedName, so its JSON key is price.
     */
    private Price price;
    @SerializedName("action_url")
    private ActionURL actionURL;
    /**
     * content also keeps its field name as its key.
     */
    private String content;
    /**
     * course_id and web_course_id are separate ints, each 0 when absent.
     */
    @SerializedName("course_id")
    private int courseId;
    @SerializedName("web_course_id")
    private int webCourseId;
    @SerializedName("slide_content")
    private GetQRSlideContent slideContent;
    private Lesson lesson;

    public String getThumbnailURL() {
        return thumbnailURL;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public String getItemInfo1() {
        return itemInfo1;
    }

    public String getItemInfo2() {
        return itemInfo2;
    }

    public Price getPrice() {
        return price;
    }

    public ActionURL getActionURL() {
        return actionURL;
    }

    public String getContent() {
        return content;
    }

    public int getCourseId() {
        return courseId;
    }

    public int getWebCourseId() {
        return webCourseId;
    }

    public GetQRSlideContent getSlideContent() {
        return slideContent;
    }

    public Lesson getLesson() {
        return lesson;
    }
}

// Stand-in for flipkart inline-youtube-view's ImageLoader, which can't be had here (the library
// isn't served): the app's hook that loads the video thumbnail.
package com.flipkart.youtubeview.models;

import android.widget.ImageView;

public interface ImageLoader {
    void loadImage(ImageView imageView, String url, int width, int height);
}

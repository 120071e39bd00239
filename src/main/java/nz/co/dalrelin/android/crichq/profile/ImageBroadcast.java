/*
 * Parses an image broadcast from a feed JSON object and binds it to an image row. The constructor
 * reads activity.object.image_object into immutable ImageInfo entries. It then picks one entry to
 * show as the thumbnail and one to open on tap, falling back to the first entry for either, and
 * keeps the optional post text. updateViewHolder later loads the display URL with Picasso, makes a
 * tap open the full URL, and shows or hides the post text.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageBroadcast extends Broadcast {

    private final static String POST_FRAGMENT = "post";
    private static final String IMAGE_OBJECT_JSON_KEY = "image_object";
    private static final String STYLE_JSON_KEY = "style";
    private static final String DISPLAY_STYLE_JSON_VALUE_KEY = "display";
    private static final String FULL_STYLE_JSON_VALUE_KEY = "full";
    private static final String URL_JSON_KEY = "url";
    private static final String HEIGHT_JSON_KEY = "height";
    private static final String WIDTH_JSON_KEY = "width";

    /**
     * Returned by getViewType; the other broadcast types here use 1 and 3.
     */
    public static final int VIEW_TYPE = 5;

    @NotNull
    private final List<ImageInfo> imageList;
    @NotNull
    private final String post;
    @NotNull
    private final ImageInfo mainDisplayImage;
    @NotNull
    private final ImageInfo mainFullImage;

    public ImageBroadcast(@NotNull JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        // A missing activity, object or image_object key makes these get calls throw
        // JSONException, so no partial broadcast is built.
        JSONObject activity = jsonObject.getJSONObject("activity");
        JSONObject object = activity.getJSONObject("object");
        JSONArray imageObjects = object.getJSONArray(IMAGE_OBJECT_JSON_KEY);
        ImageInfo[] imageArray = parseJsonThumbnails(imageObjects);

        // Arrays.asList is backed by imageArray, which stays in use below for the fallback; only
        // the list view is unmodifiable.
        imageList = Collections.unmodifiableList(Arrays.asList(imageArray));

        // Find a display and a full image
        ImageInfo tmpDisplayImage = null;
        ImageInfo tmpFullImage = null;
        // A later entry of the same style overwrites an earlier one until both styles have been
        // seen, and other styles are skipped. For [display A, display B, full C] the result is B
        // and C; for [full C, display A] it is A and C.
        for (ImageInfo image : imageList) {
            switch (image.getStyle()) {
                case DISPLAY_STYLE_JSON_VALUE_KEY:
                    tmpDisplayImage = image;
                    break;
                case FULL_STYLE_JSON_VALUE_KEY:
                    tmpFullImage = image;
                    break;
            }
            if (tmpFullImage != null && tmpDisplayImage != null) {
                break;
            }
        }
        // When no entry has a style, the first entry is used. An empty image_object array makes
        // imageArray[0] throw ArrayIndexOutOfBoundsException.
        if (tmpDisplayImage != null) {
            this.mainDisplayImage = tmpDisplayImage;
        } else {
            this.mainDisplayImage = imageArray[0];
        }
        if (tmpFullImage != null) {
            this.mainFullImage = tmpFullImage;
        } else {
            this.mainFullImage = imageArray[0];
        }

        // optString returns an empty string when post is absent, and updateViewHolder treats that
        // as no text.
        post = object.optString(POST_FRAGMENT, "");
    }

    @Override
    public int getTypeIconId() {
        return R.drawable.ic_broadcast_photo;
    }

    @Override
    public void updateViewHolder(BroadcastAdapter.BroadcastViewHolder viewHolder, @NotNull final Context context) {
        if (! (viewHolder instanceof BroadcastAdapter.ImageViewHolder)) {
            throw new IllegalStateException("View holder is not a VideoViewHolder but a " + viewHolder.getClass().getName());
        }
        BroadcastAdapter.ImageViewHolder imageViewHolder = (BroadcastAdapter.ImageViewHolder) viewHolder;
        // Clearing to transparent first keeps a recycled row from showing its previous picture
        // while Picasso loads the new one.
        imageViewHolder.getThumbnail().setImageResource(android.R.color.transparent);
        Picasso.with(context).load(mainDisplayImage.getUrl()).noFade().into(imageViewHolder.getThumbnail());

        // The listener captures this broadcast's full-image URL and hands it to whatever activity
        // handles ACTION_VIEW.
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(mainFullImage.getUrl()));
                context.startActivity(i);
            }
        };
        imageViewHolder.getThumbnail().setOnClickListener(onClick);

        TextView postContent = imageViewHolder.getContent();
        // Both branches set the text and the visibility, because a recycled row may have been left
        // in the other state.
        if (post.isEmpty()) {
            postContent.setText("");
            postContent.setVisibility(View.GONE);
        } else {
            postContent.setText(post);
            postContent.setVisibility(View.VISIBLE);
        }
    }

    @NotNull
    private static ImageInfo[] parseJsonThumbnails(@NotNull JSONArray thumbnails) {
        int thumbnailSize = thumbnails.length();
        ImageInfo[] imageInfoArray = new ImageInfo[thumbnailSize];
        String url;
        int height;
        int width;
        String style;
        JSONObject thumbnailObject;

        for (int i = 0; i < thumbnailSize; i++) {
            thumbnailObject = thumbnails.optJSONObject(i);
            url = thumbnailObject.optString(URL_JSON_KEY);
            height = thumbnailObject.optInt(HEIGHT_JSON_KEY);
            width = thumbnailObject.optInt(WIDTH_JSON_KEY);
            style = thumbnailObject.optString(STYLE_JSON_KEY);
            imageInfoArray[i] = new ImageInfo(url, height, width, style);
        }
        return imageInfoArray;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }

    /**
     * Immutable value holding one image entry's URL, height, width and style label; the
     * constructor matches the style against display and full.
     */
    private static class ImageInfo {
        @NotNull
        private final String url;
        private final int height;
        private final int width;
        @NotNull
        private final String style;

        public ImageInfo(@NotNull final String url, final int height, final int width, @NotNull final String style) {
            this.url = url;
            this.height = height;
            this.width = width;
            this.style = style;
        }

        @NotNull
        public String getUrl() {
            return url;
        }

        public int getHeight() {
            return height;
        }

        public int getWidth() {
            return width;
        }

        @NotNull
        public String getStyle() {
            return style;
        }
    }
}

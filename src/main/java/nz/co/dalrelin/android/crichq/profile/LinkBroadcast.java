/*
 * Parses a link broadcast and binds it to a link row that shows the post text, link title, domain,
 * description and preview image. Only the link URL is required, and the other link fields default
 * to empty strings. On tap, a URL that contains the server's profiles path and a run of digits
 * opens ProfileActivity for that numeric id. Any other URL goes to an external ACTION_VIEW
 * handler, or to a toast when none exists.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.networking.NetworkManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

        public class LinkBroadcast extends PostBroadcast {

    public static final String LINK_JSON_KEY = "link";
    public static final String LINK_URL_JSON_KEY = "url";
    public static final String LINK_TITLE_JSON_KEY = "title";
    public static final String LINK_DOMAIN_JSON_KEY = "domain";
    public static final String LINK_DESCRIPTION_JSON_KEY = "description";
    public static final String LINK_IMAGE_URL_JSON_KEY = "image_url";
    public static final int VIEW_TYPE = 1;
    /**
     * Evaluated once, at class initialization, from NetworkManager's current server API URL.
     */
    private static final String PROFILE_URL_FRAGMENT = NetworkManager.getCurrentServerApiUrl() + "/profiles";
    private static final String PATTERN = "\\d+";

    private final String linkUrl;
    private final String linkTitle;
    private final String linkSubtitle;
    private final String linkDescription;
    private final String linkImageUrl;

    public LinkBroadcast(@NotNull JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        JSONObject activity = jsonObject.getJSONObject("activity");
        JSONObject object = activity.getJSONObject("object");
        JSONObject link = object.getJSONObject(LINK_JSON_KEY);
        // getString makes the URL mandatory and throws JSONException when it is absent. The
        // optString calls below fall back to empty strings, and the image check in
        // updateViewHolder relies on that.
        linkUrl = link.getString(LINK_URL_JSON_KEY);
        linkTitle = link.optString(LINK_TITLE_JSON_KEY);
        linkSubtitle = link.optString(LINK_DOMAIN_JSON_KEY);
        linkDescription = link.optString(LINK_DESCRIPTION_JSON_KEY);
        linkImageUrl = link.optString(LINK_IMAGE_URL_JSON_KEY);
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getLinkTitle() {
        return linkTitle;
    }

    public String getLinkSubtitle() {
        return linkSubtitle;
    }

    public String getLinkDescription() {
        return linkDescription;
    }

    public String getLinkImageUrl() {
        return linkImageUrl;
    }

    @Override
    public int getTypeIconId() {
        return R.drawable.ic_broadcast_link;
    }

    @Override
    public void updateViewHolder(BroadcastAdapter.BroadcastViewHolder holder, @NotNull final Context context) {
        if (! (holder instanceof BroadcastAdapter.LinkViewHolder)) {
            throw new IllegalStateException("View holder is not a LinkViewHolder but a " + holder.getClass().getName());
        }
        BroadcastAdapter.LinkViewHolder viewHolder = (BroadcastAdapter.LinkViewHolder) holder;

        viewHolder.getContent().setText(getContent());
        viewHolder.getLinkTitle().setText(linkTitle);
        viewHolder.getLinkSubtitle().setText(linkSubtitle);
        // With no image URL, any pending load is cancelled and the ImageView is cleared,
        // so a recycled row's image is not shown.
        if (!linkImageUrl.isEmpty()) {
            Picasso.with(context).load(linkImageUrl).noFade().into(viewHolder.getLinkImage());
        } else {
            Picasso.with(context).cancelRequest(viewHolder.getLinkImage());
            viewHolder.getLinkImage().setImageDrawable(null);
        }
        viewHolder.getLinkDescription().setText(linkDescription);
        viewHolder.getLink().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = getLinkUrl();
                // The URL is read at tap time, and getProfileId decides between an in-app profile
                // and an external handler.
                String profileId = getProfileId(url);
                if (profileId != null) {
                    EntityType entityType;
                    // A profile URL that lacks the player fragment is treated as a fan profile.
                    if (url.contains(EntityType.PLAYER.getUrlFragment())) {
                        entityType = EntityType.PLAYER;
                    } else {
                        entityType = EntityType.FAN;
                    }
                    Intent intent = new Intent(context, ProfileActivity.class);
                    intent.putExtra("EXTRA_ENTITY_TYPE", entityType);
                    // The id is parsed to a Long, so a digit run too long for a long throws
                    // NumberFormatException here.
                    intent.putExtra("EXTRA_ENTITY_ID", Long.valueOf(profileId));
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    // resolveActivity guards startActivity, which would throw
                    // ActivityNotFoundException if nothing could handle the URL.
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        context.startActivity(intent);
                    } else {
                        Toast.makeText(context, context.getString(R.string.msg_no_activity_for_link_intent), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Nullable
    private static String getProfileId(@NotNull String url) {
        if (url.contains(PROFILE_URL_FRAGMENT)) {
            Pattern pattern = Pattern.compile(PATTERN);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                return matcher.group(0);
            }
        }
        return null;
    }

    @Override
    public int getViewType() {
        return VIEW_TYPE;
    }
}

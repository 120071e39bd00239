/*
 * Renders one page of the profile header pager from the content string and position passed in its
 * arguments. Position 0 leaves the inflated layout as it is. At later positions a string
 * containing "http" is loaded by Picasso as an image into the sponsor view and the text view is
 * hidden; any other string is shown as text and the image view is hidden.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import nz.co.dalrelin.android.crichq.R;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ProfileViewPagerFragment extends Fragment {
    /**
     * Key for content in saved state; onCreate reads it, and onCreateView then sets content from
     * the arguments again.
     */
    private static final String KEY_CONTENT = "ProfileFragment:Content";

    /**
     * Argument keys filled by ProfileViewPagerAdapter.getItem.
     */
    public static final String EXTRA_CONTENT = "EXTRA_CONTENT";
    public static final String EXTRA_POSITION = "EXTRA_POSITION";

    @Nullable
    private String content;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_CONTENT)) {
            content = savedInstanceState.getString(KEY_CONTENT);
        }
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Requires arguments holding a non-null EXTRA_CONTENT string, as the adapter supplies,
        // because contains is called on it directly.
        Bundle bundle = getArguments();
        content = bundle.getString(EXTRA_CONTENT);

        int position = bundle.getInt(EXTRA_POSITION);

        boolean isImage = false;
        // Any substring match counts, so a text that merely mentions a URL is also treated as an
        // image.
        if (content.contains("https") || content.contains("http")) {
            isImage = true;
        }

        View view = inflater.inflate(R.layout.fragment_player_attrs_overview,
                container, false);

        ImageView playerSponsorImage = (ImageView) view.findViewById(R.id.imageview_sponsor);
        TextView playerAttributes = (TextView) view.findViewById(R.id.textview_attrs);

        // Position 0 is the adapter's empty placeholder page, so it keeps the layout's default
        // views.
        if (position > 0) {
            if (isImage) {
                if (playerAttributes.getVisibility() == View.VISIBLE) {
                    playerAttributes.setVisibility(View.GONE);
                }

                // The transparent colour sits behind the loaded image.
                playerSponsorImage.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.player_profile_header_transparent));

                Picasso.with(getActivity())
                        .load(content)
                        .noFade()
                        .into(playerSponsorImage);
            } else {
                if (playerSponsorImage.getVisibility() == View.VISIBLE) {
                    playerSponsorImage.setVisibility(View.GONE);
                }

                playerAttributes.setBackgroundColor(
                        ContextCompat.getColor(getContext(), R.color.player_profile_header_transparent));

                playerAttributes.setText(content);
            }
        }

        return view;
    }
}

/*
 * Shows one innings' commentary as a recycler list with three row kinds: a ball action, an
 * end-of-over label and a button that opens the full commentary screen. The constructor passes the
 * items, the activity, an ad spacing of three, the ad unit and the CEOver type to the superclass,
 * whose create and bind hooks are overridden here. Each item's getType value serves as the view
 * type. That value picks both the layout inflated and the bind overload used, so getItemViewType
 * and the two switches must stay in step.
 */
package nz.co.dalrelin.android.crichq.matchcentre;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.List;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.engine.actions.CEOverAction;
import nz.co.dalrelin.android.crichq.engine.stats.gamestats.CEOver;
import nz.co.dalrelin.android.crichq.match.score.ActionImageButton;
import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter;

import org.jetbrains.annotations.NotNull;

public class CommentaryAdapter extends FixedBannerAdRecyclerAdapter {
    /**
     * The ID of the Ad Unit.
     */
    private static final String AD_UNIT_ID = "/AD_NETWORK_CODE_PLACEHOLDER/AD_UNIT_ID_PLACEHOLDER";

    /**
     * Passed to the superclass constructor together with the ad unit and the end-of-over item
     * type.
     */
    private static final int OVERS_BETWEEN_ADS = 3;

    /**
     * Held weakly so that click listeners on recycled rows do not keep the activity reachable. The
     * listener checks for null before it starts an activity.
     */
    @NotNull
    private final WeakReference<FragmentActivity> activityWeakReference;

    /**
     * The superclass receives the activity itself. Only this weak copy is read by the
     * full-commentary click.
     */
    public CommentaryAdapter(@NotNull FragmentActivity activity, @NotNull List<RecyclableListItem> recyclableListItems) {
        super(recyclableListItems, activity, 
              OVERS_BETWEEN_ADS, AD_UNIT_ID, CEOver.COMMENTARY_ITEM_TYPE);

        activityWeakReference = new WeakReference<FragmentActivity>(activity);
    }

    @NotNull
    @Override
    protected RecyclerView.ViewHolder onCreateCustomViewHolder(@NotNull final ViewGroup parent, int viewType) {

        final LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        final RecyclerView.ViewHolder viewHolder;

        // viewType comes from getItemViewType, that is, the item's getType. A value with no case
        // here throws IllegalArgumentException instead of returning a null holder.
        switch (viewType) {
            case CEOverAction.COMMENTARY_ITEM_TYPE: {
                // attachToRoot is false because RecyclerView adds the row to the parent itself.
                // The parent is still passed so that the layout's params resolve against it.
                View overActionView = layoutInflater.inflate(R.layout.layout_action_commentary, parent, false);
                viewHolder = new OverActionViewHolder(overActionView);
                break;
            }

            case CEOver.COMMENTARY_ITEM_TYPE: {
                View endOfOverView = layoutInflater.inflate(R.layout.layout_end_of_over_commentary, parent, false);
                viewHolder = new EndOfOverViewHolder(endOfOverView);
                break;
            }

            case FullCommentaryButton.COMMENTARY_ITEM_TYPE: {
                View fullCommentaryView = layoutInflater.inflate(R.layout.layout_full_commentary_button, parent, false);
                viewHolder = new FullCommentaryViewHolder(fullCommentaryView);
                break;
            }

            default:
                throw new IllegalArgumentException("View type not defined");
        }

        return viewHolder;
    }

    @Override
    public void onBindCustomViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The casts below rely on getItemViewType having reported this same item's getType, so the
        // holder built for this position has the matching class.
        RecyclableListItem recyclableListItem = getItem(position);

        switch (recyclableListItem.getType()) {
            case CEOverAction.COMMENTARY_ITEM_TYPE:
                onBindViewHolder((OverActionViewHolder) holder, ((CEOverAction) recyclableListItem));
                break;

            case CEOver.COMMENTARY_ITEM_TYPE:
                onBindViewHolder((EndOfOverViewHolder) holder, ((CEOver) recyclableListItem));
                break;

            case FullCommentaryButton.COMMENTARY_ITEM_TYPE:
                onBindViewHolder((FullCommentaryViewHolder) holder);
                break;

            // Unknown types are quietly skipped here, whereas creating a holder for them would
            // already have thrown.
            default:
                break;
        }
    }

    private void onBindViewHolder(@NotNull OverActionViewHolder overActionViewHolder, @NotNull CEOverAction ceOverAction) {

        // The button is re-initialised on every bind because a recycled holder may still show an
        // earlier ball.
        ActionImageButton actionImageButton = overActionViewHolder.getActionImageButton();
        actionImageButton.init(ceOverAction);
        actionImageButton.setShowBackgroundColour(true);
        // Actions whose stats are ignored get a disabled button, even though the button is still
        // initialised and coloured.
        actionImageButton.setEnabled(!ceOverAction.shouldIgnoreStats());

        overActionViewHolder.getCommentaryTextView().setText(ceOverAction.getEngineCommentary());
        overActionViewHolder.getOverBallsTextView().setText(ceOverAction.getOverBallsText());
    }


    private void onBindViewHolder(@NotNull EndOfOverViewHolder endOfOverViewHolder, @NotNull CEOver ceOver) {
        endOfOverViewHolder.getLabelTextView().setText(ceOver.getEndOfOverText());
    }

    /**
     * A new listener is set on each bind, replacing the one from the holder's earlier use. It
     * reads the activity at click time and does nothing if the activity has already been
     * collected.
     */
    private void onBindViewHolder(@NotNull FullCommentaryViewHolder fullCommentaryViewHolder) {
        fullCommentaryViewHolder.getFullCommentaryButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = activityWeakReference.get();
                if (activity != null) {
                    activity.startActivity(new Intent(activity, CommentaryActivity.class));
                }
            }
        });
    }

    /**
     * For example, a FullCommentaryButton item reports 2, which selects the full-commentary layout
     * and the bind overload with no item data.
     */
    @Override
    public int getItemViewType(int position) {
        RecyclableListItem recyclableListItem = getItem(position);
        return recyclableListItem.getType();
    }

    /**
     * Item with no data of its own. Adding one to the list adds a button row that starts
     * CommentaryActivity.
     */
    public static class FullCommentaryButton implements RecyclableListItem {
        /**
         * The three type constants are used as case labels in the same switches, so the compiler
         * rejects any two with equal values.
         */
        public static final int COMMENTARY_ITEM_TYPE = 2;

        @Override
        public int getType() {
            return COMMENTARY_ITEM_TYPE;
        }
    }

    public class OverActionViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.ball_image_btn) ActionImageButton actionImageButton;
        @Bind(R.id.tv_overs_balls) TextView         overBallsTextView;
        @Bind(R.id.tv_commentary)  TextView         commentaryTextView;

        public OverActionViewHolder(View view) {
            super(view);
            // Because binding happens in the constructor, the getters return views as soon as the
            // holder exists.
            ButterKnife.bind(this, view);
        }

        public ActionImageButton getActionImageButton() {
            return actionImageButton;
        }

        public TextView getOverBallsTextView() {
            return overBallsTextView;
        }

        public TextView getCommentaryTextView() {
            return commentaryTextView;
        }
    }

    /**
     * Holder for an end-of-over row, which shows the over's summary text in a single label.
     */
    public class EndOfOverViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.tv_label) TextView labelTextView;

        public EndOfOverViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public TextView getLabelTextView() {
            return labelTextView;
        }
    }

    /**
     * Holder for the row whose button opens the full commentary screen. Its listener is attached
     * at bind time, not here.
     */
    public class FullCommentaryViewHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.button_full_commentary) Button fullCommentaryButton;

        public FullCommentaryViewHolder(View view) {
            super(view);
            ButterKnife.bind(this, view);
        }

        public Button getFullCommentaryButton() {
            return fullCommentaryButton;
        }
    }
}

/*
 * Provides a navigation bar view whose buttons switch between the scorecard, match info, analysis,
 * per-over graph and 3D activities, plus the slide animation that shows and hides it. The static
 * menuClick first works out whether the tapped button already matches the open activity. If not,
 * it re-tints the buttons, starts the target activity with an intent built from the button id,
 * picks a slide direction by comparing the buttons' numeric tags, and finishes the current
 * activity. The static graphsAnd3dHidden flag is set by hideGraphsAnd3d and cleared by each
 * constructor; it is shared by every instance and changes which scorecard opens and what match
 * info is told.
 */
package nz.co.dalrelin.android.crichq.graphs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.graphs.manhattan.ManhattanGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.rpo.RpoGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.runworm.RunWormGraphActivity;
import nz.co.dalrelin.android.crichq.graphs.scorecard.NetworkScorecardActivity;
import nz.co.dalrelin.android.crichq.graphs.scorecard.ScorecardActivity;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.OfflineViewWorld3dActivity;
import nz.co.dalrelin.android.crichq.pitchmapandwagonwheel.World3dBase;
import nz.co.dalrelin.android.crichq.util.LogManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Houses all global code for the secondary navigation.  It dynamically set icons.
 */
public class SecondaryNav extends LinearLayout {

    /**
     * Built by initAnimation; startAnimation() does nothing until then.
     */
    @Nullable
    private AnimationSet animationFade = null;
    /**
     * True from construction until the first animation ends, so StatisticsNavigationActivity
     * ignores taps until then. The animation listener writes it and isAnimating reads it.
     */
    private volatile boolean isAnimating = true;
    /**
     * Static, so one instance's hideGraphsAnd3d affects menuClick on every screen until the next
     * SecondaryNav is constructed.
     */
    private static boolean graphsAnd3dHidden;

    public SecondaryNav(Context context) {
        // This constructor does not call initView, so the secondary_nav layout is not inflated
        // into it.
        super(context);
        graphsAnd3dHidden = false;
    }

    public SecondaryNav(@NotNull Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
        graphsAnd3dHidden = false;
    }

    public SecondaryNav(@NotNull Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        graphsAnd3dHidden = false;
    }

    /**
     * Selected buttons get the theme_primary tint and the down-state background; others get the
     * gray tint and the normal background. Colours are read through the AppManager application
     * context.
     */
    public static void setNavButtonImages(@NotNull ImageButton button, boolean selected) {
        Context appContext = AppManager.getInstance().getApplicationContext();
        int defaultColor = ContextCompat.getColor(appContext, R.color.secondary_nav_gray_icon);
        int color = ContextCompat.getColor(appContext, R.color.theme_primary);

        // The drawable is wrapped so the tint can be applied through DrawableCompat on older
        // platform versions too.
        Drawable drawable = DrawableCompat.wrap(button.getDrawable());
        DrawableCompat.setTint(drawable, !selected ? defaultColor : color);
        button.setBackgroundResource(selected ? R.drawable.graph_nav_downstate : R.drawable.graph_nav_button);
    }


    /**
     *
     * @param buttonClicked The button to open the screen.
     * @param activity The current activity.
     * @return true if the buttonClicked is the screen associated with the current activity.
     */
    private static boolean isCurrentActivity( @NotNull ImageButton buttonClicked, Activity activity) {
        // Always true: the method returns it on a match, and returns its negation, false, when no
        // case matches or the id is unknown.
        boolean isCurrentActivity = true;
        switch (buttonClicked.getId()) {
            case R.id.nav_btn_scorecard:
                if (activity instanceof ScorecardActivity) {
                    return isCurrentActivity;
                }
            break;
            case R.id.nav_btn_match_info:
                if (activity instanceof MatchInfoActivity) {
                    return isCurrentActivity;
                }
            break;
            case R.id.nav_btn_match_analysis:
                if (activity instanceof MatchAnalysisActivity) {
                    return isCurrentActivity;
                }
            break;
            case R.id.nav_btn_manhattan:

            if (activity instanceof ManhattanGraphActivity) {
                return isCurrentActivity;
            }
            break;
            case R.id.nav_btn_run_worm:

                if (activity instanceof RunWormGraphActivity) {
                    return isCurrentActivity;
                }
                break;
            case R.id.nav_btn_runs_per_over:

                if (activity instanceof RpoGraphActivity) {
                    return isCurrentActivity;
                }
                break;
            case R.id.nav_btn_mvp:

                if (activity instanceof MvpGraphActivity) {
                    return isCurrentActivity;
                }
                break;
            case R.id.nav_btn_wagon_wheel:

                // Both 3D buttons open the same activity, so the view it is displaying decides
                // which button is current.
                if (activity instanceof OfflineViewWorld3dActivity) {
                    OfflineViewWorld3dActivity ww = (OfflineViewWorld3dActivity)activity;
                    if (ww.getDisplayView() == World3dBase.ViewIn3D.WAGON_WHEEL) {
                        return isCurrentActivity;
                    }
                }
                break;
            case R.id.nav_btn_pitch_match:
                if (activity instanceof OfflineViewWorld3dActivity) {
                    OfflineViewWorld3dActivity ww = (OfflineViewWorld3dActivity)activity;
                    if (ww.getDisplayView() == World3dBase.ViewIn3D.PITCH_MAP) {
                        return isCurrentActivity;
                    }
                }
                break;
            default:
                // no default for this case.
                break;

        }
        return !isCurrentActivity;
    }


    /**
     *
     * @param buttonClicked The current button for the current activity.
     * @param btnLastButton The last activity button.
     * @param activity The current activity.
     * @return The new current button.
     */
    public static @NotNull ImageButton menuClick(
            @NotNull final ImageButton buttonClicked,
            @NotNull final ImageButton btnLastButton,
            final Activity activity) {

        LogManager.d(SecondaryNav.class, "Secondary nav switch.");

        // The clicked button is returned even when navigation is skipped, so the caller's last
        // button becomes the clicked one either way.
        ImageButton btnNewLastButton = buttonClicked;


        if (SecondaryNav.isCurrentActivity(buttonClicked, activity)) {
            LogManager.d(SecondaryNav.class, "Activity id "+buttonClicked.getId()+" already open ignoring nav click.");
            // Re-selects the last button to keep its highlight; btnLastButton must be non-null
            // here.
            SecondaryNav.setNavButtonImages(btnLastButton, true);
       } else {
            // Position 0 is used when there is no last button.
            Integer lastScreenPosition = 0;
            if (btnLastButton != null) {
                SecondaryNav.setNavButtonImages(btnLastButton, false);
                // Button tags must be strings holding integers; menuClick compares them to choose
                // the slide direction.
                lastScreenPosition = Integer.valueOf((String) btnLastButton.getTag());
            }

            int buttonId = buttonClicked.getId();
            SecondaryNav.setNavButtonImages(buttonClicked, true);
            Intent intent = null;

            switch (buttonId) {

                case R.id.nav_btn_scorecard:
                    // With graphs and 3D hidden, the network scorecard opens instead of the local
                    // one.
                    if (graphsAnd3dHidden) {
                        intent = new Intent(activity, NetworkScorecardActivity.class);
                    } else {
                        intent = new Intent(activity, ScorecardActivity.class);
                    }
                    break;
                case R.id.nav_btn_match_info:
                    intent = new Intent(activity, MatchInfoActivity.class);
                    if (graphsAnd3dHidden) {
                        intent.putExtra("EXTRA_HIDE_GRAPHS_AND_3D", true);
                    }
                    break;
                case R.id.nav_btn_match_analysis:
                    intent = new Intent(activity, MatchAnalysisActivity.class);
                    break;
                case R.id.nav_btn_manhattan:
                    intent = new Intent(activity, ManhattanGraphActivity.class);
                    break;
                case R.id.nav_btn_run_worm:
                    intent = new Intent(activity, RunWormGraphActivity.class);
                    break;
                case R.id.nav_btn_runs_per_over:
                    intent = new Intent(activity, RpoGraphActivity.class);
                    break;
                case R.id.nav_btn_mvp:
                    intent = new Intent(activity, MvpGraphActivity.class);
                    break;
                case R.id.nav_btn_wagon_wheel:
                    if (activity instanceof OfflineViewWorld3dActivity) {
                        // An open 3D screen is finished before the other 3D view is launched in a
                        // new instance.
                        activity.finish();
                    }
                    intent = new Intent(activity, OfflineViewWorld3dActivity.class);
                    // The view is passed as its enum ordinal, so reordering ViewIn3D changes what
                    // the receiving activity sees.
                    intent.putExtra("EXTRA_DISPLAY_VIEW", World3dBase.ViewIn3D.WAGON_WHEEL.ordinal());
                    intent.putExtra("EXTRA_USE_RESOURCE_2", false);
                    break;
                case R.id.nav_btn_pitch_match:
                    if (activity instanceof OfflineViewWorld3dActivity) {
                        activity.finish();
                    }
                    intent = new Intent(activity, OfflineViewWorld3dActivity.class);
                    intent.putExtra("EXTRA_DISPLAY_VIEW", World3dBase.ViewIn3D.PITCH_MAP.ordinal());
                    intent.putExtra("EXTRA_USE_RESOURCE_2", true);
                    break;
                default: // default case is just a safeguard.
                    intent = new Intent(activity, ScorecardActivity.class);
                    break;
            }

            // setFlags replaces any existing flags; NO_HISTORY keeps the started screen out of the
            // back stack once the user leaves it.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("USE_CRICENGINE", true);
            activity.startActivity(intent);


            // Slides left when moving to a higher tag and right otherwise; a last tag of "2" and a
            // clicked tag of "5" slide left, and equal tags slide right.
            if (lastScreenPosition < Integer.valueOf((String) buttonClicked.getTag())) {
                activity.overridePendingTransition(
                        R.anim.activity_slide_in_left, R.anim.activity_slide_out_left);
            } else {
                activity.overridePendingTransition(
                        R.anim.activity_slide_in_right, R.anim.activity_slide_out_right);
            }


            // The current screen is finished after the next one starts, so each switch replaces it
            // rather than stacking on top of it.
            activity.finish();
        }

        return btnNewLastButton;
    }

    public void initView(Context context) {
        View.inflate(context, R.layout.secondary_nav, this);
    }

    /**
     * Slides the bar up 500 pixels over 100 ms; then, starting 3000 ms after the set begins,
     * slides it down 500 pixels over 300 ms. When the set ends, the view is set to GONE.
     */
    public void initAnimation() {

        TranslateAnimation swipeUp = new TranslateAnimation(0, 0, 500, 0);
        swipeUp.setInterpolator(new DecelerateInterpolator());
        swipeUp.setDuration(100);

        TranslateAnimation swipeDown = new TranslateAnimation(0, 0, 0, 500);
        swipeDown.setInterpolator(new AccelerateInterpolator());
        swipeDown.setDuration(300);
        swipeDown.setStartOffset(3000);

        // Passing false lets each translation keep its own interpolator instead of sharing one
        // from the set.
        animationFade = new AnimationSet(false);
        animationFade.addAnimation(swipeUp);
        animationFade.addAnimation(swipeDown);

        animationFade.setAnimationListener(new Animation.AnimationListener() {
            public void onAnimationEnd(Animation animation) {
                // Going GONE at the end hides the bar until startAnimation runs the set again; the
                // start callback then makes it visible.
                setVisibility(View.GONE);
                isAnimating = false;
            }

            public void onAnimationRepeat(Animation animation) {
                isAnimating = true;
            }

            public void onAnimationStart(Animation animation) {
                setVisibility(View.VISIBLE);
                isAnimating = true;
            }
        });

        startAnimation(animationFade);
        setDrawingCacheEnabled(true);
    }

    public void startAnimation() {
        if (animationFade != null) {
            startAnimation(animationFade);
        }
    }

    public boolean isAnimating() {
        return isAnimating;
    }

    /**
     * Only the scorecard and match info buttons stay visible. The flag also makes menuClick open
     * the network scorecard and pass the hide extra to match info.
     */
    public void hideGraphsAnd3d() {
        graphsAnd3dHidden = true;
        findViewById(R.id.nav_btn_match_analysis).setVisibility(View.GONE);
        findViewById(R.id.nav_btn_manhattan).setVisibility(View.GONE);

        findViewById(R.id.nav_btn_run_worm).setVisibility(View.GONE);

        findViewById(R.id.nav_btn_runs_per_over).setVisibility(View.GONE);

        findViewById(R.id.nav_btn_mvp).setVisibility(View.GONE);

        findViewById(R.id.nav_btn_wagon_wheel).setVisibility(View.GONE);

        findViewById(R.id.nav_btn_pitch_match).setVisibility(View.GONE);
    }


}

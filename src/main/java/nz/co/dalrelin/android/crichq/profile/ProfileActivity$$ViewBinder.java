/*
 * Binds the profile screen's views to the matching fields of a ProfileActivity and clears them
 * again. bind looks up 21 view ids under the given source and stores each cast view in its field
 * on the target. It then attaches a click handler to the retry button, which has no field of its
 * own. unbind nulls those same fields. ProfileActivity calls ButterKnife.bind only after
 * setContentView, because the ids must already exist in the inflated layout.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.viewpagerindicator.CirclePageIndicator;

import nz.co.dalrelin.android.crichq.R;

/**
 * The type parameter T lets this binder fill ProfileActivity or a subclass. Every field written
 * here must stay visible within the package so this class can assign it.
 */
public class ProfileActivity$$ViewBinder<T extends nz.co.dalrelin.android.crichq.profile.ProfileActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each pair of lines finds a view by id under source and then casts it to the target field's
   * type. The quoted description only names the field or method in the error raised when the id is
   * missing or the cast fails.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for every lookup, because each view is stored into its field straight
    // away.
    View view;
    // findRequiredView fails at once if the layout lacks this id. A layout that drops any of these
    // views therefore breaks in bind, not later with a null field.
    view = finder.findRequiredView(source, R.id.player_profile_cover, "field 'coverView'");
    // castView casts to the field's declared type. A layout view of another class fails here, at
    // bind time.
    target.coverView = finder.castView(view, R.id.player_profile_cover, "field 'coverView'");
    view = finder.findRequiredView(source, R.id.player_profile_avatar, "field 'avatarView'");
    target.avatarView = finder.castView(view, R.id.player_profile_avatar, "field 'avatarView'");
    view = finder.findRequiredView(source, R.id.player_profile_full_name, "field 'fullNameView'");
    target.fullNameView = finder.castView(view, R.id.player_profile_full_name, "field 'fullNameView'");
    view = finder.findRequiredView(source, R.id.player_profile_type, "field 'playerProfileType'");
    target.playerProfileType = finder.castView(view, R.id.player_profile_type, "field 'playerProfileType'");
    view = finder.findRequiredView(source, R.id.player_profile_country, "field 'playerProfileCountry'");
    target.playerProfileCountry = finder.castView(view, R.id.player_profile_country, "field 'playerProfileCountry'");
    view = finder.findRequiredView(source, R.id.player_profile_followings_header, "field 'playerProfileFollowingsViewHeader'");
    target.playerProfileFollowingsViewHeader = finder.castView(view, R.id.player_profile_followings_header, "field 'playerProfileFollowingsViewHeader'");
    view = finder.findRequiredView(source, R.id.player_profile_followings, "field 'followingsView'");
    target.followingsView = finder.castView(view, R.id.player_profile_followings, "field 'followingsView'");
    view = finder.findRequiredView(source, R.id.player_profile_followers_header, "field 'playerProfileFollowersViewHeader'");
    target.playerProfileFollowersViewHeader = finder.castView(view, R.id.player_profile_followers_header, "field 'playerProfileFollowersViewHeader'");
    view = finder.findRequiredView(source, R.id.player_profile_followers, "field 'followersView'");
    target.followersView = finder.castView(view, R.id.player_profile_followers, "field 'followersView'");
    view = finder.findRequiredView(source, R.id.player_profile_follow_btn, "field 'followButton'");
    target.followButton = finder.castView(view, R.id.player_profile_follow_btn, "field 'followButton'");
    view = finder.findRequiredView(source, R.id.player_profile_follow_following_loader, "field 'playerProfileFollowFollowingLoader'");
    target.playerProfileFollowFollowingLoader = finder.castView(view, R.id.player_profile_follow_following_loader, "field 'playerProfileFollowFollowingLoader'");
    view = finder.findRequiredView(source, R.id.content_layout, "field 'playerProfileContentHolder'");
    target.playerProfileContentHolder = finder.castView(view, R.id.content_layout, "field 'playerProfileContentHolder'");
    view = finder.findRequiredView(source, R.id.player_profile_retry_and_loading_holder, "field 'playerProfileRetryAndLoadingHolder'");
    target.playerProfileRetryAndLoadingHolder = finder.castView(view, R.id.player_profile_retry_and_loading_holder, "field 'playerProfileRetryAndLoadingHolder'");
    view = finder.findRequiredView(source, R.id.player_profile_loading_bar, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.player_profile_loading_bar, "field 'progressBar'");
    view = finder.findRequiredView(source, R.id.player_profile_retry_holder, "field 'playerProfileRetryHolder'");
    target.playerProfileRetryHolder = finder.castView(view, R.id.player_profile_retry_holder, "field 'playerProfileRetryHolder'");
    view = finder.findRequiredView(source, R.id.player_profile_textView_error, "field 'playerProfileErrorView'");
    target.playerProfileErrorView = finder.castView(view, R.id.player_profile_textView_error, "field 'playerProfileErrorView'");
    // Two ViewPagers are bound. "pager" is the one driven by the circle indicator and "tab_pager"
    // is the one tied to the TabLayout. Swapping these ids would give each pager the other's
    // adapter in ProfileActivity.
    view = finder.findRequiredView(source, R.id.pager, "field 'circleViewPager'");
    target.circleViewPager = finder.castView(view, R.id.pager, "field 'circleViewPager'");
    view = finder.findRequiredView(source, R.id.indicator, "field 'circlePageIndicator'");
    target.circlePageIndicator = finder.castView(view, R.id.indicator, "field 'circlePageIndicator'");
    view = finder.findRequiredView(source, R.id.tab_pager, "field 'tabViewPager'");
    target.tabViewPager = finder.castView(view, R.id.tab_pager, "field 'tabViewPager'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'tabLayout'");
    target.tabLayout = finder.castView(view, R.id.tabs, "field 'tabLayout'");
    view = finder.findRequiredView(source, R.id.toolbar_transparent, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar_transparent, "field 'toolbar'");
    // The retry button has no field. It is looked up only to attach its click handler, and the
    // description names the handling method.
    view = finder.findRequiredView(source, R.id.player_profile_retry_btn, "method 'retryClicked'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a fast double tap
    // starts only one reload.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        View view) {
        // Calls through the final target captured by the anonymous class. retryClicked hides the
        // retry panel and fetches the profile again.
        target.retryClicked();
      }
    });
  }

  /**
   * Clears the same 21 fields that bind set, so the target stops holding the view hierarchy. The
   * click listener on the retry button is left in place.
   */
  @Override
  public void unbind(final T target) {
    target.coverView = null;
    target.avatarView = null;
    target.fullNameView = null;
    target.playerProfileType = null;
    target.playerProfileCountry = null;
    target.playerProfileFollowingsViewHeader = null;
    target.followingsView = null;
    target.playerProfileFollowersViewHeader = null;
    target.followersView = null;
    target.followButton = null;
    target.playerProfileFollowFollowingLoader = null;
    target.playerProfileContentHolder = null;
    target.playerProfileRetryAndLoadingHolder = null;
    target.progressBar = null;
    target.playerProfileRetryHolder = null;
    target.playerProfileErrorView = null;
    target.circleViewPager = null;
    target.circlePageIndicator = null;
    target.tabViewPager = null;
    target.tabLayout = null;
    target.toolbar = null;
  }
}

/*
 * Supplies the tab pages for a profile from a list built once in the constructor. A player gets a
 * statistics tab carrying the profile's server id, then a feed tab; any other entity gets only the
 * feed tab. getItem returns these same fragment instances. Each title is the string for the
 * fragment's title resource id, resolved through the application context.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import nz.co.dalrelin.android.crichq.account.AppManager;

import org.jetbrains.annotations.NotNull;

public class ProfileTabPagerAdapter extends FragmentPagerAdapter
{
    @NotNull
    private final List<TitleFragment> content;


    /**
     * ProfileTabPagerAdapter adapter constructor.
     *
     * @param fragmentManager pager's required fragment manager.
     */
    public ProfileTabPagerAdapter(final FragmentManager fragmentManager,
                                  @NotNull final Profile profile)
    {
        super(fragmentManager);
        content = new ArrayList<TitleFragment>();

        // Player's profile
        if (profile.getEntityType().equals(EntityType.PLAYER))
        {
            // Statistics Tab
            Bundle bundle = new Bundle();
            // The statistics fragment gets the profile's server id under EXTRA_ENTITY_ID, not the
            // activity's entityId field.
            bundle.putLong(ProfileActivity.EXTRA_ENTITY_ID, profile.getServerId());

            StatisticsFragment statisticsFragment = new StatisticsFragment();
            statisticsFragment.setArguments(bundle);
            content.add(statisticsFragment);
        }
        // Feed Tab
        content.add(new FeedFragment());
    }


    @Override
    public Fragment getItem(final int position)
    {
        // Position must lie between 0 and getCount() - 1, or List.get throws. A player has
        // positions 0 and 1, and a fan has only 0.
        return content.get(position);
    }


    @Override
    public int getCount()
    {
        return content.size();
    }


    @Override
    public CharSequence getPageTitle(final int position)
    {
        TitleFragment titleProvider = content.get(position);
        final int titleResId = titleProvider.getTitleResId();
        return AppManager
                .getInstance()
                .getApplicationContext()
                .getString(titleResId);
    }
}

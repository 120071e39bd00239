/*
 * Supplies the profile header pager with one page per content string, built once from a Profile.
 * Fans get no pages at all; other entities get an empty first page, then the sponsor image URL and
 * then the subtitle, each only when non-empty, so a profile with a sponsor URL but no subtitle
 * yields two pages.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class ProfileViewPagerAdapter extends FragmentPagerAdapter {
    @NotNull
    private final List<String> content = new ArrayList<>();

    public ProfileViewPagerAdapter(FragmentManager fragmentManager, @NotNull Profile profile) {
        super(fragmentManager);

        if (!profile.getEntityType().equals(EntityType.FAN)) {
            content.add("");

            if (!profile.getSponsorImageUrl().isEmpty()) {
                content.add(profile.getSponsorImageUrl());
            }

            if (!profile.getSubtitle().isEmpty()) {
                content.add(profile.getSubtitle());
            }
        }
    }

    @Override
    @NotNull
    public Fragment getItem(int position) {
        ProfileViewPagerFragment fragment = new ProfileViewPagerFragment();

        Bundle args = new Bundle();
        // Position indexes content directly, so it must be below getCount; the fragment also
        // receives the position to tell the first page apart.
        args.putString(ProfileViewPagerFragment.EXTRA_CONTENT, content.get(position));
        args.putInt(ProfileViewPagerFragment.EXTRA_POSITION, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public int getCount() {
        return content.size();
    }
}

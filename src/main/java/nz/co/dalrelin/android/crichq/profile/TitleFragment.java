/*
 * Base for fragments that report a string resource id as their title.
 */
package nz.co.dalrelin.android.crichq.profile;

import android.support.v4.app.Fragment;

public abstract class TitleFragment extends Fragment {
    public abstract int getTitleResId();
}

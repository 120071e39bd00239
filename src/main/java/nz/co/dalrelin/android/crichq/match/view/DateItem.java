/*
 * Wraps a date string as a list item for the banner-ad recycler adapter, and every instance
 * reports the fixed view type 4 held in VIEW_TYPE.
 */
package nz.co.dalrelin.android.crichq.match.view;

import nz.co.dalrelin.android.crichq.util.FixedBannerAdRecyclerAdapter;

public class DateItem implements FixedBannerAdRecyclerAdapter.RecyclableListItem
{

    private String date;
    public static final int VIEW_TYPE = 4;

    public DateItem(String date)
    {
        this.date = date;
    }

    public int getType()
    {
        return VIEW_TYPE;
    }

    public String getDateText()
    {
        return date;
    }

}

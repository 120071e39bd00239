/*
 * Extends a simple XY series with wicket details: a title joined from two parts, per-over wicket
 * stats, and maps from over to dismissal text and to wicket count. The stats array is cloned on
 * set and on get; the two maps are kept and returned as given.
 */
package nz.co.dalrelin.android.crichq.graphs;

import com.androidplot.xy.SimpleXYSeries;

import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class WicketSimpleXYSeries extends SimpleXYSeries {

	private String title2 = "";
	private @Nullable String title = null;
	private HashMap<Integer, String> howOutTextMap; // Holds the wicket info text
	private HashMap<Integer, Integer> wicketCountMap; // Number of wickets fallen at each overNumber

	public WicketSimpleXYSeries(String title) {

		super(title);
		this.title = title;
	}

	public WicketSimpleXYSeries(List<? extends Number> data, ArrayFormat format, String title) {

		super(data, format, title);
		this.title = title;
	}

	public WicketSimpleXYSeries(List<? extends Number> xVals, List<? extends Number> yVals, String title) {

		super(xVals, yVals, title);
		this.title = title;
	}

	public void setTitlePart1(String title) {

		this.title = title;
		// The shown title is part 1 followed by part 2, and part 2 starts empty.
		setTitle(this.title + title2);
	}

	public void setTitlePart2(String title2) {

		this.title2 = title2;
		setTitle(title + this.title2);
	}

	private @Nullable GraphData.WicketGraphStats[] wicketCountPerOver;
	
    /**
     * The field starts null, so setWicketInfo has to run before this, or the clone throws a
     * NullPointerException.
     */
    public GraphData.WicketGraphStats[] getWicketInfo() {
        return wicketCountPerOver.clone();
    }
    
    public void setWicketInfo(GraphData.WicketGraphStats[] wicketCountPerOver) {
        this.wicketCountPerOver = wicketCountPerOver.clone();
    }

	public HashMap<Integer, String> getHowOutTextMap() {
		return howOutTextMap;
	}

	public void setHowOutTextMap(HashMap<Integer, String> howOutTextMap) {
		this.howOutTextMap = howOutTextMap;
	}

	public HashMap<Integer, Integer> getWicketCountMap() {
		return wicketCountMap;
	}

	public void setWicketCountMap(HashMap<Integer, Integer> wicketCountMap) {
		this.wicketCountMap = wicketCountMap;
	}
}

/*
 * Wraps one group element from the play-cricket XML feed. It reads the pcid attribute and the Name
 * and AddressCounty child values through XMLParser.getValue, and stores them unchanged.
 */
package nz.co.dalrelin.android.crichq.playcricket;

import org.jetbrains.annotations.NotNull;
import org.w3c.dom.Element;

public class Group {

    private static final String PCID_ATTRIBUTE = "pcid";
    private static final String NAME_TAG = "Name";
    private static final String ADDRESS_COUNTY_TAG = "AddressCounty";

    private final String pcid;
    private final String name;
    private final String county;

    public Group(@NotNull Element element) {
        pcid = element.getAttribute(PCID_ATTRIBUTE);
        name = XMLParser.getValue(element, NAME_TAG);
        county = XMLParser.getValue(element, ADDRESS_COUNTY_TAG);
    }

    public String getPcid() {
        return pcid;
    }

    public String getName() {
        return name;
    }

    public String getCounty() {
        return county;
    }

    /**
     * Converting a group to a string gives only its name.
     */
    @Override
    public String toString() {
        return name;
    }
}

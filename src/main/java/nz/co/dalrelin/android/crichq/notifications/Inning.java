/*
 * Holds an innings' id and its order, read from the JSON keys "id" and "inning_order".
 */
package nz.co.dalrelin.android.crichq.notifications;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Inning {
    @Expose
    private int id;
    @Expose
    @SerializedName("inning_order")
    private int inningOrder;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getInningOrder() {
        return inningOrder;
    }

    public void setInningOrder(int inningOrder) {
        this.inningOrder = inningOrder;
    }

}

/*
 * Base for events that record their creation time, stored once in whole seconds since the epoch.
 */
package nz.co.dalrelin.android.crichq.engine.events;

import com.j256.ormlite.field.DatabaseField;

public abstract class CETimeEvent extends CEEvent{

    @DatabaseField
    private final long time;

    protected CETimeEvent(){
        super();

        time = System.currentTimeMillis()/1000;
    }

}

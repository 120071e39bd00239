/*
 * Renames each engine-prefixed event table to its ce-prefixed name by pairing two parallel arrays
 * index by index, then returns 16. Each pair is one ALTER TABLE ... RENAME TO statement. Later
 * migrations such as V16_17 and V20_21 reach these tables only by their new names, so this step
 * must run before them.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import android.database.sqlite.SQLiteDatabase;

import org.jetbrains.annotations.NotNull;

/**
 * Renames the engine event tables to their ce-prefixed names
 */
public class V15_V16
{
    private static final String[] OLD_TABLE_NAMES = {
        "engineballevent",
        "engineretireevent",
        "enginesetbatsmanevent",
        "enginesetbowlerevent",
        "enginesetkeeperevent",
        "enginesetmatchtypeevent",
        "enginesetplayerevent",
        "enginesetteamevent",
        "enginestartinningsevent",
        "enginestartmatchevent",
        "enginestartoverevent",
        "engineswapbatsmanevent",
        "engineundoevent",
        "enginewicketevent",
        "engineauditaddballevent",
        "engineauditremoveevent",
        "engineauditmodifyballevent",
        "engineaddnoteevent",
        "engineremovenoteevent",
        "enginesetcaptainevent",
        "engineauditmodifyretireevent",
        "engineendinningsevent",
        "engineaddpowerplayevent",
        "engineremovepowerplayevent",
        "enginefielder",
        "engineendmatchevent",
        "engineendoverevent",
        "engineextraballevent",
        "engineaddpausenoteevent",
        "engineresumematchevent",
        "enginepenaltyevent"
    };

    /**
     * Must keep the same length and order as OLD_TABLE_NAMES, because entry i here is the new name
     * for entry i there. The enginefielder pair does not follow the plain prefix swap: it becomes
     * cewicketfielder, the table V18_19 later adds a column to.
     */
    private static final String[] NEW_TABLE_NAMES = {
        "ceballevent",
        "ceretireevent",
        "cesetbatsmanevent",
        "cesetbowlerevent",
        "cesetkeeperevent",
        "cesetmatchtypeevent",
        "cesetplayerevent",
        "cesetteamevent",
        "cestartinningsevent",
        "cestartmatchevent",
        "cestartoverevent",
        "ceswapbatsmanevent",
        "ceundoevent",
        "cewicketevent",
        "ceauditaddballevent",
        "ceauditremoveevent",
        "ceauditmodifyballevent",
        "ceaddnoteevent",
        "ceremovenoteevent",
        "cesetcaptainevent",
        "ceauditmodifyretireevent",
        "ceendinningsevent",
        "ceaddpowerplayevent",
        "ceremovepowerplayevent",
        "cewicketfielder",
        "ceendmatchevent",
        "ceendoverevent",
        "ceextraballevent",
        "ceaddpausenoteevent",
        "ceresumematchevent",
        "cepenaltyevent"
    };

    public static int upgrade(@NotNull SQLiteDatabase db)
    {

        // The loop is bounded by the old names, so a shorter NEW_TABLE_NAMES would throw
        // ArrayIndexOutOfBoundsException. A missing old table or an already existing new name
        // makes SQLite reject the rename, and that exception ends the loop.
        for(int i = 0; i < OLD_TABLE_NAMES.length; i++)
        {
            db.execSQL("ALTER TABLE " + OLD_TABLE_NAMES[i] + " RENAME TO " + NEW_TABLE_NAMES[i]);
        }

        return 16;
    }
}

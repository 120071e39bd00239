/*
 * Creates the ORMLite tables for four event classes, the three audit events and the add-note
 * event, then returns 7 as the new schema version.
 */
package nz.co.dalrelin.android.crichq.database.migration;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import nz.co.dalrelin.android.crichq.engine.events.CEAuditAddBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditModifyBallEvent;
import nz.co.dalrelin.android.crichq.engine.events.CEAuditRemoveEvent;
import nz.co.dalrelin.android.crichq.engine.events.notes.CEAddNoteEvent;

/**
 * Adds new ORMLite objects for Audit and Note keeping
 */
public class V6_7 {
	@SuppressWarnings("unchecked")
	public static int upgrade(ConnectionSource connectionSource) throws SQLException {
		Class[] newOrmObjectClasses = new Class[] {
				CEAuditAddBallEvent.class,
				CEAuditRemoveEvent.class,
				CEAuditModifyBallEvent.class,
				CEAddNoteEvent.class
		};
		for (Class source : newOrmObjectClasses) {
			// createTableIfNotExists skips classes whose table already exists, so rerunning this
			// step does not fail on them. A SQLException from any class stops the loop and the
			// upgrade.
			TableUtils.createTableIfNotExists(connectionSource, source);
		}

		return 7;
	}
}

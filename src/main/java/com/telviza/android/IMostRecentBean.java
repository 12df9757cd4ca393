/*
 * Declares how MOST_RECENT table rows are mapped: the annotations name the generated
 * MostRecentBean class and bind each getter to a column.
 */
package com.telviza.android;

import com.alnotro.android.db.FieldAccessor;
import com.alnotro.android.db.TableInterface;

@TableInterface(ImplementingClassName = "MostRecentBean", TableName = "MOST_RECENT",
		ImplementingIsAbstract = false)
public interface IMostRecentBean {
	@FieldAccessor
	public long get_Id();

	@FieldAccessor(Name = "CONNECTION_ID")
	public long getConnectionId();
}

/*
 * Declares the META_LIST table, with MetaList as its non-abstract implementing class, exposing _Id
 * and Name.
 */
package com.telviza.android;

import com.alnotro.android.db.FieldAccessor;
import com.alnotro.android.db.TableInterface;

@TableInterface(ImplementingClassName="MetaList", ImplementingIsAbstract=false, TableName="META_LIST")
public interface IMetaList {
	@FieldAccessor()
	long get_Id();

	@FieldAccessor()
	String getName();
}

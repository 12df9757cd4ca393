/* Replacement of the annotation library com.alnotro.android.db(impl) (not served): the members the code uses. */
package com.alnotro.android.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks an interface as a table's row, implemented by the class named. */
@Target(ElementType.TYPE)
public @interface TableInterface {
	String ImplementingClassName();

	boolean ImplementingIsAbstract();

	String TableName();
}

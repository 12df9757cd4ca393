/* Replacement of the annotation library com.alnotro.android.db(impl) (not served): the members the code uses. */
package com.alnotro.android.db;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/** Marks a getter of a table interface as a column; Name is the column's name when it differs from the getter's. */
@Target(ElementType.METHOD)
public @interface FieldAccessor {
	String Name() default "";
}

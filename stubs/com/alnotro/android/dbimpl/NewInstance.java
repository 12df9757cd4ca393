/* Replacement of the annotation library com.alnotro.android.db(impl) (not served): the members the code uses. */
package com.alnotro.android.dbimpl;

/** Makes a new row object. */
public interface NewInstance<E> {
	E get();
}

package com.alnotro.android.dbimpl;

/** Makes a new row object. */
public interface NewInstance<E> {
	E get();
}

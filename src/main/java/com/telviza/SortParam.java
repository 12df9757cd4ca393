/*
 * Holds a sort item number and a boolean direction as public mutable fields, set by the
 * constructor.
 */
package com.telviza;

public class SortParam {
  public int sortItem;
  public boolean sortDirection;
  
  public SortParam( int mySortItem , boolean mySortDirection ) {
    sortItem = mySortItem;
    sortDirection = mySortDirection;
  }
}

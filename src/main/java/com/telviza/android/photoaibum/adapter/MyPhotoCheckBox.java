/*
 * A checkbox that carries a PhotoItem so a tick can be written into the data. MySetCheckFlg
 * updates only the item, for when the box has already toggled itself, while MySetCheck updates the
 * item and the visible state. With no item set, only MySetCheck has an effect, and it changes only
 * the appearance.
 */
package com.telviza.android.photoaibum.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

import com.telviza.android.photoaibum.entities.PhotoItem;

//自定义复选框
public class MyPhotoCheckBox extends CheckBox {
	
	PhotoItem dataItem;
	public void MySetCheckFlg(boolean flg){//只是设置数据结构，不更改外观
		if (dataItem!=null) {
			dataItem.setSelect(flg);
		}	
	}
	
	public void MySetCheck(boolean flg){//设置数据结构，并更改外观
		if (dataItem!=null) {
			dataItem.setSelect(flg);
		}	
		setChecked(flg);
	}
	
	public void SetPhotoItem(PhotoItem dataItemObj){
		dataItem=dataItemObj;
	}
	
	public MyPhotoCheckBox(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyPhotoCheckBox(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPhotoCheckBox(Context context) {
		super(context);
	}

}

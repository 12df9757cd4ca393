/*
 * An image view that keeps no selection state of its own and reads and writes it through a linked
 * MyPhotoCheckBox. SetCheckBox must run first, because MySetCheck and IsSelected dereference
 * checkBox.
 */
package com.telviza.android.photoaibum.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

//自定义图片视图 视图的选中状态受检查框状态控制
public class  MyPhotoImageView extends ImageView {	
	
	 MyPhotoCheckBox checkBox;
	 public void SetCheckBox(MyPhotoCheckBox checkBoxObj){
		 checkBox=checkBoxObj;
	 }
	 
	 void MySetCheck(boolean flg){//设置数据结构和外观
		 checkBox.MySetCheck(flg);
	 }
	 
	 public boolean IsSelected(){
		 return checkBox.isChecked();
	 }
	 
	public MyPhotoImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MyPhotoImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyPhotoImageView(Context context) {
		super(context);
	}
}

/*
 * Feeds an ExpandableListView with contact groups as headers and their IMFriend members as rows,
 * reading straight from the IMGroup list it holds. Group and child IDs are just positions and are
 * declared unstable, so rows are rebound after changes. Headers show the group name and member
 * count. Child rows show the name and a head icon, with group-type entries getting a group suffix
 * and icon. Two private helpers build bitmaps: one extracts a resource bitmap, the other composes
 * an icon with a red count badge at the top right.
 */
package com.telviza.messenger.android;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavan.android.R;
import com.telviza.android.DensityUtil;
import com.telviza.android.RoundAngleImageView;
import com.telviza.messenger.IMFriend;
import com.telviza.messenger.IMGroup;

import java.util.ArrayList;

public class ContacterListViewAdapter extends BaseExpandableListAdapter {          
   
    private LayoutInflater mInflater = null;
    private ArrayList<IMGroup> mGroupList = null;
    private Context mContext;
    public ContacterListViewAdapter(Context ctx, ArrayList<IMGroup> groupList) {
        mContext = ctx;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mGroupList = groupList;
    }
    
    /**
     * Only swaps the reference; the list view is not notified of the change here.
     */
    public void setData(ArrayList<IMGroup> groupList) {
        mGroupList = groupList;
    }
    
    public int getGroupCount() {
        return mGroupList.size();
    }

    public int getChildrenCount(int groupPosition) {
        return mGroupList.get(groupPosition).getCount();
    }

    public IMGroup getGroup(int groupPosition) {
        return mGroupList.get(groupPosition);
    }

    public IMFriend getChild(int groupPosition, int childPosition) {
        return mGroupList.get(groupPosition).getFriend(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        return false;
    }

    /**
     * Reuses convertView when one is given, and rewrites the header text on every call. For
     * example, a group with 3 friends shows "(3个成员)".
     */
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.user_group_item_layout, null);
        }
        
        GroupViewHolder holder = new GroupViewHolder();
        holder.mGroupName = (TextView)convertView.findViewById(R.id.group_name);
        holder.mGroupName.setText(mGroupList.get(groupPosition).groupName);
        holder.mGroupCount = (TextView)convertView.findViewById(R.id.group_count);
        holder.mGroupCount.setText("(" + mGroupList.get(groupPosition).getCount() + "个成员)") ;
        
        return convertView;
    }

    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
    	
        IMFriend imf = getChild(groupPosition, childPosition);
        ViewHolder holder;
        // New rows get a ViewHolder stored as the view tag, so recycled rows skip the findViewById
        // lookups.
        if(convertView == null)
        {
    	
    		holder = new ViewHolder();
    		convertView = LayoutInflater.from(mContext).inflate(R.layout.contactor_list_item, null);
    		convertView.setTag(holder);
    		
    		holder.friendName = (TextView)convertView.findViewById(R.id.friendName);            
    		holder.friendName = (TextView)convertView.findViewById(R.id.friendName);
    		holder.friendName.setTextSize(16f);
    		
    		holder.friendIcon = (RoundAngleImageView)convertView.findViewById(R.id.friendIconImg);
    		holder.lastMessageTime   = (TextView) convertView.findViewById(R.id.lastMessageTime);
    		holder.lastMessage   = (TextView) convertView.findViewById(R.id.lastMessage);
    		
        }
        else
        	holder = (ViewHolder)convertView.getTag();
        if(imf.isGroupVirtualUser())
        	holder.friendName.setText(imf.userName+"（群）");
        else
        	holder.friendName.setText(imf.userName);
        // Group entries use a fixed group head image. Other entries map iconID to a drawable
        // through MessengerUtil.
        if(imf.isGroupVirtualUser())
        	holder.friendIcon.setImageResource( R.drawable.grouphead1) ;
        else
        {
        	int headImageResID  = MessengerUtil.toHeadResID(imf.iconID);
        	holder.friendIcon.setImageResource( headImageResID) ;
        }
        return convertView;
    }
    
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Returns null for drawables that are not a BitmapDrawable, such as shape or vector resources.
     */
    private Bitmap getResIcon(Resources res, int resId) {
		Drawable icon = res.getDrawable(resId);
		Bitmap bitmap;
		if (icon instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) icon;
			bitmap = bd.getBitmap();
		} else {
			bitmap = null;
		}
		return bitmap;
	}
    /**
     * The canvas is enlarged on both axes by a density-scaled margin to leave room for the badge.
     * The icon is drawn starting that margin below the top.
     */
    private Bitmap generatorContactCountIcon(
    		Bitmap icon, 
    		int contacyCount
    		){
		
    	DensityUtil dul =  new  DensityUtil( mContext);
  	    /*
  	     * 计算出各类资源的尺寸和外边空隙
  	     */
  	    float contacyTextSize = 30;
  	    int margin = dul.dip2px(10);
  	    
  	    int maiconWidth = icon.getWidth() + margin;
  	    int maiconHeight = icon.getHeight() + margin;

  	    Bitmap contactIcon = Bitmap.createBitmap(maiconWidth , maiconHeight, Bitmap.Config.ARGB_8888);
  	    Canvas canvas = new Canvas(contactIcon);
  	    Paint iconPaint = new Paint();
  	    iconPaint.setDither(true);
  	    iconPaint.setFilterBitmap(true);
  	    Rect src = new Rect(0, 0,  icon.getWidth(),  icon.getHeight());
  	    Rect dst = new Rect(0, margin, icon.getWidth() ,  icon.getHeight() );
  	    canvas.drawBitmap(icon, src, dst, iconPaint);
  	    //计算右上角未读标记的位置和尺寸
  	    int countHeight = dul.dip2px(25);
  	    // The badge rectangle sits in the top-right corner: 30 dp wide ending at the right edge,
  	    // and 25 dp tall from the top.
  	    RectF mfs = new RectF(maiconWidth - dul.dip2px(30), 0, maiconWidth, countHeight);
  	    float roundRadio = 10;
  	    iconPaint.setColor( Color.RED);
  	    canvas.drawRoundRect(mfs, roundRadio, roundRadio, iconPaint);
  	    if (contacyCount >= 10) {
	    	Paint Count = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	    	Count.setColor( Color.WHITE);
	    	Count.setTextSize( contacyTextSize);
	    	
	    	Count.setTypeface(Typeface.DEFAULT_BOLD);
	    	// 设置正文对齐方式
	    	Count.setTextAlign( Paint.Align.CENTER);
	    	
	    	Paint.FontMetrics fmfourth = Count.getFontMetrics();  
	    	float fonfourtHeight = fmfourth.bottom - fmfourth.top ; 
	    	// 计算文字基线y坐标
	    	float monthfontYLine = countHeight - (countHeight - fonfourtHeight) / 2 - fmfourth.bottom - 2;  
	    	// Division binds before subtraction, so x is the badge's horizontal center, and CENTER
	    	// alignment places the number there.
	    	canvas.drawText(String.valueOf( contacyCount),maiconWidth-dul.dip2px(30) / 2, monthfontYLine, Count);  
	    	
  	    } else {

	    	Paint Count = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
	    	Count.setColor( Color.WHITE);
	    	Count.setTextSize( contacyTextSize);
	    	Count.setTypeface(Typeface.DEFAULT_BOLD);
	    	// 设置正文对齐方式
	    	Count.setTextAlign( Paint.Align.CENTER);

	    	Paint.FontMetrics fmfourth = Count.getFontMetrics();  
	    	float fonfourtHeight = fmfourth.bottom - fmfourth.top ; 
	    	// 计算文字基线y坐标
	    	float monthfontYLine = countHeight - (countHeight - fonfourtHeight) / 2 - fmfourth.bottom - 2;  
	    	canvas.drawText(String.valueOf( contacyCount),maiconWidth-dul.dip2px(30) / 2, monthfontYLine, Count);  
  	    }
  	    return contactIcon;
    }
    //group item
    private class GroupViewHolder {
        TextView mGroupName;
        TextView mGroupCount;
    }
    
    //child item
    private class ChildViewHolder {
        ImageView mIcon;
        TextView mChildName;
        TextView mDetail;
    }
    
    /**
     * Holder used by getChildView for recycled child rows via the view tag.
     */
    static class ViewHolder {
        RoundAngleImageView friendIcon;
        TextView             friendName;
        TextView             lastMessageTime;
        TextView             lastMessage;
    }
}

package com.telviza.android.photoaibum.adapter;

import android.content.Context;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvavan.android.R;
import com.telviza.android.photoaibum.entities.PhotoAibum;

import java.util.List;

/** The grid of albums: each with its cover's thumbnail, its name and its count. */
public class PhotoAibumAdapter extends BaseAdapter {
	private final List<PhotoAibum> aibumList;
	private final Context context;

	public PhotoAibumAdapter(List<PhotoAibum> aibumList, Context context) {
		this.aibumList = aibumList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return aibumList.size();
	}

	@Override
	public Object getItem(int position) {
		return aibumList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.photoalbum_item, parent, false);
		PhotoAibum aibum = aibumList.get(position);
		ImageView image = (ImageView) convertView.findViewById(R.id.photoalbum_item_image);
		image.setImageBitmap(MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), aibum.getBitmap(),
				MediaStore.Images.Thumbnails.MICRO_KIND, null));
		((TextView) convertView.findViewById(R.id.photoalbum_item_name))
				.setText(aibum.getName() + " (" + aibum.getCount() + ")");
		return convertView;
	}
}

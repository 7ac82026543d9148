/*
 * Builds one grid cell per photo and starts a background load of its thumbnail each time the cell
 * is bound, showing a spinner until the image arrives.
 */
package com.ixtator.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.ixtator.core.R;
import com.ixtator.models.output.PhotoListModel;

import java.util.ArrayList;

/**
 * Photo cells: the thumbnail, with a spinner until it is loaded.
 */
public class PhotoItemAdapter extends ArrayAdapter<PhotoListModel> {
	private final int resource;

	public PhotoItemAdapter(Context context, int resource, ArrayList<PhotoListModel> photos) {
		super(context, resource, photos);
		this.resource = resource;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View cell = convertView != null ? convertView
				: LayoutInflater.from(getContext()).inflate(resource, parent, false);
		ProgressBar progress = (ProgressBar) cell.findViewById(R.id.thumbprog);
		// Shown again on each bind, because a recycled cell may carry a spinner that was hidden
		// when its earlier image arrived.
		progress.setVisibility(View.VISIBLE);
		DrawableCacheManager.getInstance().loadDrawable(getItem(position).getThumbUrl(),
				(ImageView) cell.findViewById(R.id.thumb), progress);
		return cell;
	}
}

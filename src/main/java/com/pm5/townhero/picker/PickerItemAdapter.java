package com.pm5.townhero.picker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pm5.townhero.R;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;

/**
 * Picker grid cells: one square cell per item with its thumbnail, a selected mark and, for
 * videos, a play mark. Clicks are handled by the grid's OnItemClickListener in the owner.
 */
public class PickerItemAdapter extends BaseAdapter
{
	private Context context;
	private ArrayList<MediaItem> items;
	private LayoutInflater inflater;
	private int cellSize;

	/**
	 * The list is kept by reference, so call notifyDataSetChanged after changing it.
	 * @param cellSize 셀의 가로/세로 크기(px)
	 */
	public PickerItemAdapter(Context context, ArrayList<MediaItem> items, int cellSize)
	{
		this.context = context;
		this.items = items;
		this.cellSize = cellSize;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private class PickerItemHolder
	{
		ImageView image;
		ImageView check;
		ImageView video;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		PickerItemHolder holder;

		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.adapter_picker_item, parent, false);
			// 정사각형 셀
			ViewGroup.LayoutParams params = convertView.getLayoutParams();
			params.width = cellSize;
			params.height = cellSize;
			convertView.setLayoutParams(params);

			holder = new PickerItemHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.adapter_picker_item_image);
			holder.check = (ImageView) convertView.findViewById(R.id.adapter_picker_item_check);
			holder.video = (ImageView) convertView.findViewById(R.id.adapter_picker_item_video);
			convertView.setTag(holder);
		}
		else
		{
			holder = (PickerItemHolder) convertView.getTag();
		}

		MediaItem item = items.get(position);

		// Glide reads a video file's first frame as its thumbnail, so both types load the same way.
		GlideUtils.loadListImage(context, item.path, holder.image);

		// Both states are set on every bind because cells are recycled.
		holder.check.setVisibility(item.selected ? View.VISIBLE : View.GONE);
		holder.video.setVisibility("video".equals(item.type) ? View.VISIBLE : View.GONE);

		return convertView;
	}
}

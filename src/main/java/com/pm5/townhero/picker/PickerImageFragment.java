/*
 * Fills the picker's image tab: it reads every image path from the MediaStore, pre-selects paths
 * found in PickerActivity.imageItems and reports them through toggleSelection, then shows all of
 * them in a grid. Taps toggle an item, refusing GIFs and new picks past the activity's limit. The
 * host must be a PickerActivity, since every activity access is cast to it.
 */
package com.pm5.townhero.picker;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class PickerImageFragment extends Fragment
{
	private String tag = getClass().getSimpleName();

	private ArrayList<MediaItem> mediaItems;
	private PickerItemAdapter gridAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.custom_picker_image, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mediaItems = new ArrayList<MediaItem>();
		setupGrid();
	}
	
	private void setupGrid()
	{
		loadImages();
		
		GridView gridView = (GridView) getActivity().findViewById(R.id.custom_picker_image_grid_view);
		
		 int screenWidth = CommonUtils.getScreenWidth(getActivity());
		 // The adapter receives a third of the screen width, for example 360 on a 1080 px wide
		 // screen.
		 gridAdapter = new PickerItemAdapter( getContext(), mediaItems, (screenWidth / 3));
		
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(itemClickListener);
	}
	
	private void loadImages()
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = getActivity().managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
		int data = cursor != null ? cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA) : -1;

		// Walks from the last row back to the first, so the grid lists rows in reverse of the
		// cursor's order; a null or empty cursor loads nothing.
		if(cursor != null && cursor.moveToLast())
		{
			try
			{
				do
				{
					MediaItem item = new MediaItem();
					item.path = cursor.getString(data);
					item.type = "image";

					if(((PickerActivity)getActivity()).imageItems.size() > 0)
					{
						for(MediaItem oldItem : ((PickerActivity)getActivity()).imageItems)
						{
							// A match copies pending from the stored copy and registers this new
							// object with the activity, replacing the picks that onCreate cleared.
							if(item.path.equals(oldItem.path))
							{
								item.selected = true;
								item.pending = oldItem.pending;

								((PickerActivity)getActivity()).toggleSelection(item);
							}
						}
					}

					mediaItems.add(item);
				} while(cursor.moveToPrevious());
			}
			catch(Exception e)
			{
				// A failing row stops the walk; items read before it stay in the grid, and the
				// cursor is still closed.
				e.printStackTrace();
			}
			finally
			{
				getActivity().stopManagingCursor(cursor);
				cursor.close();
			}
		}
	}
	
	// item click interface
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id)
		{
			MediaItem item = mediaItems.get(position);

			String fileExt;
			// The extension is the text after the last dot, so /sdcard/a.b.gif gives gif, which is
			// rejected before any state changes.
			String[] tmp = item.path.split("\\.");
			fileExt = tmp[tmp.length - 1];
			if (fileExt.equals("gif"))
			{
				ShowDialog.showWarningDialog(getActivity(), "gif의 파일의 형식은 등록하실 수 없습니다.");
				return;
			}

            File fl = new File(item.path);
            Logger.logInfo(tag, 0, "File Size : " + fl.length());

			if(item.selected)
			{
				mediaItems.get(position).selected = false;
			}
			else
			{
				// Only new picks are capped; deselecting always goes through.
				if(((PickerActivity)getActivity()).checkSelectionLimit())
				{
					return;
				}

				mediaItems.get(position).selected = true;
			}

			// Redraws the grid first, then passes the same object to the activity so its list and
			// button follow.
			gridAdapter.notifyDataSetChanged();

			((PickerActivity)getActivity()).toggleSelection(item);
		}
	};

}

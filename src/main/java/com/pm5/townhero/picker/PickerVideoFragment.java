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

/**
 * Video tab of PickerActivity, the counterpart of PickerImageFragment over MediaStore videos. It
 * reads and updates the activity's shared selection state.
 */
public class PickerVideoFragment extends Fragment
{
	private String tag = getClass().getSimpleName();

	private ArrayList<MediaItem> mediaItems;
	private PickerItemAdapter gridAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Same layout as the image tab.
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
		loadVideos();

		// Looked up in this fragment's own view: the image tab has a grid with the same id.
		GridView gridView = (GridView) getView().findViewById(R.id.custom_picker_image_grid_view);

		int screenWidth = CommonUtils.getScreenWidth(getActivity());
		gridAdapter = new PickerItemAdapter(getContext(), mediaItems, (screenWidth / 3));

		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(itemClickListener);
	}

	private void loadVideos()
	{
		String[] proj = { MediaStore.Video.Media.DATA };
		Cursor cursor = getActivity().managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

		// Newest last in the store, so the grid walks from the last row back to the first.
		if(cursor != null && cursor.moveToLast())
		{
			int data = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);

			try
			{
				do
				{
					MediaItem item = new MediaItem();
					item.path = cursor.getString(data);
					item.type = "video";

					// An earlier selection is marked selected again, keeps its pending flag and is
					// re-registered, because PickerActivity.onCreate cleared selectedItems.
					for(MediaItem oldItem : ((PickerActivity)getActivity()).videoItems)
					{
						if(item.path.equals(oldItem.path))
						{
							item.selected = true;
							item.pending = oldItem.pending;

							((PickerActivity)getActivity()).toggleSelection(item);
						}
					}

					mediaItems.add(item);
				} while(cursor.moveToPrevious());
			}
			catch(Exception e)
			{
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

			// Deselecting is always allowed. A new selection must be an mp4 of at most 100 MB and
			// within the limit, as in PickerSelectActivity.
			if(item.selected)
			{
				item.selected = false;
			}
			else
			{
				String[] tmp = item.path.split("\\.");
				String fileExt = tmp[tmp.length - 1];
				if (!fileExt.equals("mp4"))
				{
					ShowDialog.showWarningDialog(getActivity(), "mp4 형식의 파일 이외의 형식은 등록하실 수 없습니다.");
					return;
				}

				File fl = new File(item.path);
				Logger.logInfo(tag, 0, "File Size : " + fl.length());

				long size = 1024 * 1024 * 100;  // 100M 보다 큰값을 초과 하지 못 하도록.
				if (fl.length() > size)
				{
					ShowDialog.showWarningDialog(getActivity(), "파일의 크기가 100M 이상은 등록할 수 없습니다.");
					return;
				}

				if(((PickerActivity)getActivity()).checkSelectionLimit())
				{
					return;
				}

				item.selected = true;
			}

			gridAdapter.notifyDataSetChanged();

			// toggleSelection reads item.selected to choose between add and remove.
			((PickerActivity)getActivity()).toggleSelection(item);
		}
	};

}

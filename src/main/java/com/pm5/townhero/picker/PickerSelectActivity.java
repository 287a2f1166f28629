/*
 * Lets the user pick a single photo or video. The "type" extra chooses the MediaStore table:
 * "image", or video for any other value. Every path from that table fills a grid, and taps keep at
 * most one item selected. The select text returns that item's path as "fileName" and its type as
 * "type" with RESULT_OK; the back button returns RESULT_CANCELED.
 */
package com.pm5.townhero.picker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pm5.townhero.R;
import com.pm5.townhero.custom.ShowDialog;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.Logger;

import java.io.File;
import java.util.ArrayList;

public class PickerSelectActivity extends Activity
{
	private String tag = getClass().getSimpleName();

	private String mediaType;

	private ArrayList<MediaItem> mediaItems;
	private PickerItemAdapter gridAdapter;

	/**
	 * Index of the one selected item in mediaItems, or -1 when none is selected.
	 */
	private int selectedPosition = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_picker_select);

		// Must be present: setupViews calls equals on it, so a missing extra throws
		// NullPointerException.
		mediaType = getIntent().getStringExtra("type");

		mediaItems = new ArrayList<MediaItem>();

		setupViews();
	}

	private void setupViews()
	{
		ImageView back_btn = (ImageView) findViewById(R.id.picker_select_back_btn);
		back_btn.setOnClickListener(clickListener);

		TextView title_text = (TextView) findViewById(R.id.picker_select_title_text);
		title_text.setTypeface(CommonUtils.getAppTypeface((Context) this));
		title_text.setText(mediaType.equals("image") ? "사진" : "동영상");

		TextView select_text = (TextView) findViewById(R.id.picker_select_text);
		select_text.setOnClickListener(clickListener);

		// Runs before the adapter is built, so the grid starts with the full list.
		loadMedia();

		GridView gridView = (GridView) findViewById(R.id.picker_select_grid_view);
		gridView.setOnItemClickListener(itemClickListener);

		 int screenWidth = CommonUtils.getScreenWidth(this);
		gridAdapter = new PickerItemAdapter(this, mediaItems, (screenWidth / 3));
		gridView.setAdapter(gridAdapter);
	}

	private void loadMedia()
	{
		String[] proj = { MediaStore.Images.Media.DATA };
		String[] projection = { MediaStore.Video.Media.DATA };

		Cursor cursor;
		int data;

		if(mediaType.equals("image"))
		{
			cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);
			data = cursor != null ? cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA) : -1;
		}
		else
		{
			cursor = managedQuery(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
			data = cursor != null ? cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA) : -1;
		}

		// Rows are read from last to first, so the grid shows them in reverse cursor order; a null
		// or empty cursor leaves the list empty.
		if(cursor != null && cursor.moveToLast())
		{
			try
			{
				do
				{
					MediaItem item = new MediaItem();
					item.path = cursor.getString(data);
					item.type = mediaType;

					mediaItems.add(item);
				} while(cursor.moveToPrevious());
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				stopManagingCursor(cursor);
				cursor.close();
			}
		}
	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
	{
		@Override
		public void onItemClick(AdapterView<?> a, View v, int position, long id)
		{
			MediaItem item = mediaItems.get(position);

            String fileExt;
            String[] tmp = item.path.split("\\.");
            // The extension is the text after the last dot; images reject only gif, and videos
            // accept only mp4, so clip.mov is refused.
            fileExt = tmp[tmp.length - 1];
			if (mediaType.equals("image"))
			{
				if (fileExt.equals("gif"))
				{
					ShowDialog.showWarningDialog(PickerSelectActivity.this, "gif의 파일의 형식은 등록하실 수 없습니다.");
					return;
				}
			}
			else
			{
				if (!fileExt.equals("mp4"))
				{
					ShowDialog.showWarningDialog(PickerSelectActivity.this, "mp4 형식의 파일 이외의 형식은 등록하실 수 없습니다.");
					return;
				}
				else
				{
					File fl = new File(item.path);
					Logger.logInfo(tag, 0, "File Size : " + fl.length());

					// 100 × 1024 × 1024 = 104,857,600 bytes, within int range; a file of exactly
					// that size passes because the test is strictly greater.
					long size = 1024 * 1024 * 100;  // 100M 보다 큰값을 초과 하지 못 하도록.
					if (fl.length() > size)
					{
						ShowDialog.showWarningDialog(PickerSelectActivity.this, "파일의 크기가 100M 이상은 등록할 수 없습니다.");
						return;
					}

				}
			}

			// Three cases keep a single pick: tapping the selected item clears it, tapping another
			// moves the mark, and otherwise the tapped item becomes the pick. For example, with
			// item 2 selected, tapping 5 clears 2 and sets selectedPosition to 5.
			if(item.selected)
			{
				item.selected = false;
				selectedPosition = -1;
			}
			else if(selectedPosition >= 0)
			{
				mediaItems.get(selectedPosition).selected = false;
				item.selected = true;
				selectedPosition = position;
			}
			else
			{
				item.selected = true;
				selectedPosition = position;
			}

			gridAdapter.notifyDataSetChanged();
		}
	};

	private View.OnClickListener clickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			if(v.getId() == R.id.picker_select_back_btn)
			{
				setResult(RESULT_CANCELED);
				finish();
			}
			else if(v.getId() == R.id.picker_select_text)
			{
				// With nothing selected the tap is ignored and the screen stays open.
				if(selectedPosition < 0)
				{
					return;
				}

				Intent intent = new Intent();

				intent.putExtra("fileName", mediaItems.get(selectedPosition).path);
				intent.putExtra("type", mediaItems.get(selectedPosition).type);

				setResult(RESULT_OK, intent);
				finish();
			}
		}
	};

}

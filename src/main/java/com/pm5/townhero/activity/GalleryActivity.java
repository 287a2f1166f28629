/*
 * Shows a full-screen pager over a list of images passed in the intent, starting at a given
 * position. The download button saves only the image on the current page, through a
 * DownloadReceiver. Tapping a page opens VideoPlayerActivity with that item's share URL. Back and
 * the back button both close the screen with RESULT_CANCELED.
 */
package com.pm5.townhero.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.pm5.townhero.R;
import com.pm5.townhero.adapter.GalleryPagerAdapter;
import com.pm5.townhero.custom.CustomViewPager;
import com.pm5.townhero.download.DownloadItem;
import com.pm5.townhero.download.DownloadReceiver;
import com.pm5.townhero.model.internal.ImageItem;
import com.pm5.townhero.utils.CommonUtils;

import java.util.ArrayList;

public class GalleryActivity extends BaseActivity {
    private String className = GalleryActivity.this.getClass().getSimpleName();

    private int startPosition = 0;
    private ArrayList<ImageItem> imageList;
    private GalleryPagerAdapter pageAdapter;
    private CustomViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The intent must carry an ArrayList of ImageItem under "image". The cast is unchecked.
        imageList = (ArrayList<ImageItem>) getIntent().getSerializableExtra("image");
        // Without a "position" extra, the pager opens on the first image.
        startPosition = getIntent().getIntExtra("position", 0);
        clearBadgeCount();
    }

    private  void clearBadgeCount(){
        ImageView download = findViewById(R.id.gallery_download_btn);
        download.setOnClickListener(buttonClickListener);

        ImageView back = findViewById(R.id.gallery_back_btn);
        back.setOnClickListener(buttonClickListener);

        pageAdapter = new GalleryPagerAdapter(this, imageList);
        pageAdapter.setClickListener(itemClickListener);

        viewPager = findViewById(R.id.gallery_view_pager);
        // Setting the offscreen limit to the list size keeps every page alive once created. With 5
        // images the limit is 5, so swiping back never reloads a page.
        viewPager.setOffscreenPageLimit(imageList.size());
        viewPager.setAdapter(pageAdapter);

        // Called after setAdapter, because the pager has no pages to select before then.
        viewPager.setCurrentItem(startPosition);
    }

    private void downloadImages(){
        ArrayList<DownloadItem> list = new ArrayList<>();
        DownloadItem downloadItem = new DownloadItem();
        // Each field is read by the current page index, so only the image on screen is downloaded.
        // The URL is then passed through encodeUrlFileName, while the title keeps the raw
        // fileName.
        downloadItem.url = CommonUtils.getShareUrl(imageList.get(viewPager.getCurrentItem()).id, imageList.get(viewPager.getCurrentItem()).fileName);
        downloadItem.title = imageList.get(viewPager.getCurrentItem()).fileName;
        downloadItem.url = CommonUtils.encodeUrlFileName(downloadItem.url);
        list.add(downloadItem);

        // Each tap creates and registers a new receiver before enqueuing that tap's one-item list.
        DownloadReceiver downloadReceiver = new DownloadReceiver(this);
        downloadReceiver.register();
        downloadReceiver.enqueueDownloads(list);
        Toast.makeText(this, "다운로드 중입니다...", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity(){
        setResult(RESULT_CANCELED);
        finish();
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.gallery_back_btn:
                    closeActivity();
                    break;
                case R.id.gallery_download_btn:
                    downloadImages();
                    break;
            }
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tapped view's tag is cast to int and used as the index into imageList.
            int position = (int)v.getTag();
            Intent intent = new Intent(GalleryActivity.this, VideoPlayerActivity.class);
            intent.putExtra("url", CommonUtils.getShareUrl(imageList.get(position).id, imageList.get(position).fileName));
            startActivity(intent);
        }
    };
}

/*
 * Supplies ViewPager pages for a gallery of ImageItems, one inflated page per position.
 * instantiateItem builds the page, adds it to the container and returns the page view itself as
 * the key, which isViewFromObject matches by identity and destroyItem removes again. Still images
 * load their full file into a zoomable PhotoView, while other items show their thumbnail with a
 * video icon over it.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoView;
import com.pm5.townhero.R;
import com.pm5.townhero.model.internal.ImageItem;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;

public class GalleryPagerAdapter extends PagerAdapter {
    private String TAG = getClass().getSimpleName();

    private Context context;
    private ArrayList<ImageItem> items;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public GalleryPagerAdapter(Context context, ArrayList<ImageItem> items) {
        this.context = context;
        this.items = items;

        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = inflater.inflate(R.layout.adapter_gallery, container, false);

        PhotoView photoView = (PhotoView) view.findViewById(R.id.adapter_gallery_image);
        ImageView videoImage = (ImageView) view.findViewById(R.id.adapter_gallery_video);
        // The icon's tag is its page position, so the shared listener can look up the item; the
        // listener must be set before pages are instantiated, or the icon gets whatever was set
        // then.
        videoImage.setOnClickListener(clickListener);
        videoImage.setTag(position);

        ImageItem item = items.get(position);
        // "I" marks a still image; anything else is a video shown by its thumbnail
        if (item.imgGubun.equals("I")) {
            videoImage.setVisibility(View.GONE);

            GlideUtils.loadListImage(context, CommonUtils.getShareUrl(item.id, item.fileName), photoView);
        } else {
            videoImage.setVisibility(View.VISIBLE);

            GlideUtils.loadListImage(context, CommonUtils.getShareUrl(item.id, item.fileName_thumb), photoView);
        }

        // The adapter itself must attach the page, since the pager only receives the returned key.
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

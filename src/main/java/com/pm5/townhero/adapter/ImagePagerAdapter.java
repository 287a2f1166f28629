/*
 * Supplies ViewPager pages from a list of ImageItem, one inflated page per item, each showing a
 * thumbnail loaded through GlideUtils and a video play button. The pager calls instantiateItem to
 * build and attach a page and destroyItem to detach it. The returned page view is the key object
 * that isViewFromObject matches by identity. Each image gets the shared click listener and its
 * position as a tag, so setClickListener must run before pages are built, and the position 0 image
 * is kept for getFirstImage.
 */
package com.pm5.townhero.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pm5.townhero.R;
import com.pm5.townhero.model.internal.ImageItem;
import com.pm5.townhero.utils.CommonUtils;
import com.pm5.townhero.utils.GlideUtils;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<ImageItem> items;
    /**
     * Overwritten on every instantiateItem call, so it holds the image of the page built last,
     * which is not necessarily the page on screen.
     */
    private ImageView currentImage;
    /**
     * Assigned only when position 0 is instantiated, so getFirstImage returns null until that page
     * has been built.
     */
    private ImageView firstImage;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public ImagePagerAdapter(Context context, ArrayList<ImageItem> items) {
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
        // Identity comparison works because instantiateItem returns the inflated page view itself
        // as the key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the page is added to the container explicitly before
        // returning.
        final View itemView = inflater.inflate(R.layout.adapter_talent_detail_pager, container, false);
        currentImage = (ImageView)itemView.findViewById(R.id.adapter_talent_detail_pager_image);
        // The listener is read at build time, so a later setClickListener call does not reach
        // pages that already exist.
        currentImage.setOnClickListener(clickListener);
        // The position tag lets the single shared listener tell which page's image was clicked.
        currentImage.setTag(position);
        ImageView videoPlayButton = (ImageView)itemView.findViewById(R.id.adapter_talent_detail_pager_video);
        ImageItem item = items.get(position);
        // Only "I" hides the play button; any other value keeps the layout's own visibility, and a
        // null imgGubun would throw here.
        if (item.imgGubun.equals("I"))
            videoPlayButton.setVisibility(View.GONE);
        // type selects the fallback drawable (no_img_in when true, no_img_in2 when false); an
        // empty thumbnail name shows that drawable alone instead of loading a URL.
        if (item.type) {
            if (TextUtils.isEmpty(item.fileName_thumb))
                GlideUtils.loadResourceImageNoCache(context, R.drawable.no_img_in, currentImage);
            else
                GlideUtils.loadImageWithPlaceholderNoCache(context, CommonUtils.getShareUrl(item.id, item.fileName_thumb), R.drawable.no_img_in, currentImage);
        }
        else
        {
            if (TextUtils.isEmpty(item.fileName_thumb))
                GlideUtils.loadResourceImageNoCache(context, R.drawable.no_img_in2, currentImage);
            else
                GlideUtils.loadImageWithPlaceholderNoCache(context, CommonUtils.getShareUrl(item.id, item.fileName_thumb), R.drawable.no_img_in2, currentImage);
        }
        //첫번째(0번 위치) 이미지 뷰를 보관
        if (position == 0)
            firstImage = currentImage;
        // The page must be attached here, because the pager expects instantiateItem to add the
        // view it returns.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    public ImageView getFirstImage() {
        return firstImage;
    }
    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }
}

/*
 * Static Glide helpers that load a drawable resource or a URL into an ImageView in one of a few
 * fixed styles. List-style images are center-cropped and given corners rounded by
 * CommonUtils.dpToPx(context, 5). Profile images are cropped to a circle. The NoCache variants set
 * skipMemoryCache and DiskCacheStrategy.NONE, so each call loads the image anew instead of reusing
 * a cached copy.
 */
package com.pm5.townhero.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.pm5.townhero.R;

public class GlideUtils extends AppGlideModule {

    public static void loadResourceImage(Context context, final int resId, ImageView imageView) {
        // The resource id is boxed to Integer so Glide loads it as a drawable resource; CenterCrop
        // comes before RoundedCorners so the corners are rounded on the already cropped image.
        Glide.with(context).load(Integer.valueOf(resId))
                .apply(new RequestOptions()
                .transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(CommonUtils.dpToPx(context, 5))}))
                .into(imageView);
    }

    /**
     * Same crop and rounding as loadResourceImage, with placeId shown while the URL loads.
     */
    public static void loadImageWithPlaceholder(Context context, String url, int placeId, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(new RequestOptions()
                .transforms(new Transformation[]{new CenterCrop(), new RoundedCorners(CommonUtils.dpToPx(context, 5))})
                .placeholder(placeId)).into(imageView);
    }

    /**
     * Hands the caller's RequestListener to Glide so it is told of load success or failure; unlike
     * the other list helpers this one rounds corners without center-cropping.
     */
    public static void loadImageWithOptions(Context context, RequestListener requestBuilder, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .listener(requestBuilder)
                .apply(new RequestOptions()
                .transform(new RoundedCorners(CommonUtils.dpToPx(context, 5))))
                .into(imageView);
    }

    /**
     * 프로필 이미지 전용. 기본 이미지는 no_img_profile.
     */
    public static void loadProfileImage(Context context, String url, ImageView imageView) {
        // Same circle crop as loadDefaultProfileImage, so loaded and default profile pictures look
        // alike.
        Glide.with(context).load(url)
                .apply(new RequestOptions()
                .transform(new CircleCrop())
                .placeholder(R.drawable.no_img_profile)).into(imageView);
    }

    /**
     * 프로필 기본 이미지(no_img_profile) 표시.
     */
    public static void loadDefaultProfileImage(Context context, ImageView imageView) {
        Glide.with(context).load(Integer.valueOf(R.drawable.no_img_profile))
                .apply(new RequestOptions()
                .transform(new CircleCrop())).into(imageView);
    }

    /**
     * Unlike loadListImage, bypasses both caches; no crop or rounding is applied.
     */
    public static void loadListImageNoCache(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(new RequestOptions()
                .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(R.drawable.no_img_list))
                .into(imageView);
    }

    public static void loadResourceImageNoCache(Context context, final int resId, ImageView imageView) {
        Glide.with(context).load(Integer.valueOf(resId)).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);
    }

    public static void loadImageNoCache(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)).into(imageView);
    }

    public static void loadImageWithPlaceholderNoCache(Context context, String url, int placeId, ImageView imageView) {
        Glide.with(context).load(url)
                .apply(new RequestOptions().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE)
                        .placeholder(placeId)).into(imageView);
    }

    /**
     * Only the list placeholder is set: no transformation, and caching stays at Glide's defaults.
     */
    public static void loadListImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).apply(new RequestOptions().placeholder(R.drawable.no_img_list)).into(imageView);
    }
}

package com.pm5.townhero.utils;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.c_2;
import com.bumptech.glide.e.d;
import com.bumptech.glide.e.e;
import com.bumptech.glide.load.d.a.g;
import com.bumptech.glide.load.d.a.i;
import com.bumptech.glide.load.d.a.t;
import com.bumptech.glide.load.m;
import com.pm5.townhero.R;

/**
 * Each loader starts a fresh request from the given context and ends by binding it into the given
 * ImageView.
 */
public class GlideUtils extends com.bumptech.glide.c.a_2 {

    public static void loadResourceImage(Context context, final int resId, ImageView imageView) {
        c_2.b(context).a(Integer.valueOf(resId))
                .a(new e()
                .a(new m[]{new g(), new t(CommonUtils.dpToPx(context, 5))}))
                .a(imageView);
    }

    public static void loadImageWithPlaceholder(Context context, String url, int placeId, ImageView imageView) {
        c_2.b(context).a(url)
                .a(new e()
                .a(new m[]{new g(), new t(CommonUtils.dpToPx(context, 5))})
                .a(placeId)).a(imageView);
    }

    public static void loadImageWithOptions(Context context, d requestBuilder, String url, ImageView imageView) {
        c_2.b(context).a(url)
                .a(requestBuilder)
                .a(new e()
                .a(new t(CommonUtils.dpToPx(context, 5))))
                .a(imageView);
    }

    /**
     * 프로필 이미지 전용. 기본 이미지는 no_img_profile.
     */
    public static void loadProfileImage(Context context, String url, ImageView imageView) {
        c_2.b(context).a(url)
                .a(new e()
                .a(new i())
                .a(R.drawable.no_img_profile)).a(imageView);
    }

    /**
     * 프로필 기본 이미지(no_img_profile) 표시.
     */
    public static void loadDefaultProfileImage(Context context, ImageView imageView) {
        c_2.b(context).a(Integer.valueOf(R.drawable.no_img_profile))
                .a(new e()
                .a(new i())).a(imageView);
    }

    public static void loadListImageNoCache(Context context, String url, ImageView imageView) {
        c_2.b(context).a(url)
                .a(new e()
                .e()
                .a(R.drawable.no_img_list))
                .a(imageView);
    }

    public static void loadResourceImageNoCache(Context context, final int resId, ImageView imageView) {
        c_2.b(context).a(Integer.valueOf(resId)).a(new e().e()).a(imageView);
    }

    public static void loadImageNoCache(Context context, String url, ImageView imageView) {
        c_2.b(context).a(url).a(new e().e()).a(imageView);
    }

    public static void loadImageWithPlaceholderNoCache(Context context, String url, int placeId, ImageView imageView) {
        c_2.b(context).a(url)
                .a(new e().e()
                        .a(placeId)).a(imageView);
    }

    public static void loadListImage(Context context, String url, ImageView imageView) {
        c_2.b(context).a(url).a(new e().a(R.drawable.no_img_list)).a(imageView);
    }
}

package com.pm5.townhero.utils;

import android.content.Context;

import com.squareup.picasso.Picasso;

public class PicassoProvider {

    private static String TAG = "PicassoUtils";

    private static Picasso picasso;

    /**
     * Picasso객체를 생성합니다.
     * 이미 생성된 객체가 존재하지 않을 경우 새로운 객체를 생성하고 설정합니다.
     * 생성된 객체를 반환합니다.
     * @param context Context 객체
     * @return 생성된 Picasso 객체
     */
    private static Picasso createPicasso(Context context) {

        // Built only once; later contexts are ignored and the same object is returned.
        if (picasso == null) {
            //Build a picasso instance
            picasso = new Picasso.Builder(context).build();
            // If registration throws, the built instance is still cached and returned.
            try {
                //Register the instance as the global singleton
                Picasso.setSingletonInstance(picasso);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return picasso;
    }

    /**
     * Picasso 객체를 반환합니다.
     * 이미 생성된 객체가 존재하지 않을 경우 새로운 객체를 생성하고 설정합니다.
     * @param context Context 객체
     * @return Picasso 객체
     */
    public static Picasso getPicasso(Context context) {
        return createPicasso(context);
    }
}

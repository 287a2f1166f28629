package com.pm5.townhero.kakao;

import android.content.Context;

import com.kakao.auth.c_2;
import com.kakao.auth.f_2;
import com.kakao.auth.g;
import com.kakao.auth.j;
import com.kakao.auth.k;
import com.pm5.townhero.GlobalApplication;

/**
 * Every override returns a constant, so these settings never change while the app runs.
 */
public class KakaoAdapter extends k {
    @Override
    public j b() {
        return new j() {
            @Override
            public f_2[] a() {
                // Single-entry array, so KAKAO_TALK is the only value offered.
                return new f_2[] { f_2.KAKAO_TALK };
            }

            @Override
            public c_2 d() {
                return c_2.INDIVIDUAL;
            }

            @Override
            public boolean b() {
                return false;
            }

            @Override
            public boolean c() {
                return false;
            }

            @Override
            public boolean e() {
                return true;
            }
        };
    }

    @Override
    public g a() {
        return new g() {
            @Override
            public Context a() {
                return GlobalApplication.getInstance();
            }
        };
    }
}

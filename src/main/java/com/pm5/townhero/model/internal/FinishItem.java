package com.pm5.townhero.model.internal;

import java.io.Serializable;

/**
 * Every field starts null, including the button labels and path.
 */
public class FinishItem implements Serializable {
    public String type;
    public String actionbar;    //타이틀
    public String mainTitle;    //메인 타이틀
    public String subTitle;     //서브 타이틀
    public String mainMsg;      //메인 메시지
    public String subMsg;       //서브 메시지
    public String leftBtn;      //상세보기 버튼명
    public String rightBtn;     //확인 텍스트
    public String path;         //확인 클릭시 이동 정보
}

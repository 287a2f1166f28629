package com.pm5.townhero.model.response;

import java.util.ArrayList;

public class MemberFindResponse extends DefaultResponse {
    public ArrayList<Member> data;

    /**
     * Same field set as MemBaseInfoResponse.MemBaseInfo but a separate type; instances of one are
     * not assignable to the other.
     */
    public class Member{
        public String memNo;        // 36'회원 번호 ( groupNo )'
        public String nickName;     // '회원 닉네임'
        public String mobileNo;     // '회원 휴대폰 번호'
        public String email;        // '회원 이메일'
        public String addrDong;     // '대표 활동지 동 번호',
        public String dongFullName; // '대표 활동지 동 정보',
        public String picture;      // '회원 사진 URL (큰용 추정)',
    }
}

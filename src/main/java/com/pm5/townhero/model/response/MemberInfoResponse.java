package com.pm5.townhero.model.response;

public class MemberInfoResponse extends DefaultResponse {
    public MemberInfo data;

    /**
     * Counts and the average arrive as strings; parse reviewCnt, reviewAvgPoint and totalWork
     * before any arithmetic, and expect null when a value is not sent.
     */
    public class MemberInfo{
//       "memType": 회원 타입,
//               "memNo": "회원 번호(그룹번호)",
        public String memType;
        public String memNo;
        public String nickName;         // 회원 닉네임
        public String mobileNo;         // 회원 핸드폰 번호
        public String lastAccessDate;   // 회원 마지막 로그인 시간
        public String picture;          // 회원 사진 URL (큰용 추정)
        public String reviewCnt;        // 회원 후기
        public String reviewAvgPoint;   // 회원 후기 평균
        public String totalWork;        // 종료된 구매 건수
    }
}

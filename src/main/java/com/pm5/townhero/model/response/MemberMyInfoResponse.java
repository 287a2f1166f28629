package com.pm5.townhero.model.response;

import com.pm5.townhero.model.internal.ConfirmInfo;

public class MemberMyInfoResponse extends DefaultResponse {
    public MemInfo data;

    public class MemInfo{
        public Member member;
        public MemberConfig memConfig;
        /**
         * Typed with ConfirmInfo.Company from model.internal, so changing that class changes the
         * shape of this response too.
         */
        public ConfirmInfo.Company memComTax;
    }

    public class Member{
        public String memNo;        // 36'회원 번호 ( groupNo )'
        public String nickName;     // '회원 닉네임'
        public String pw;           // '비밀번호 암호화',
        public String fcmId;        // '회원 푸시 ID ',
        public String memType;      // '회원 타입',
        public String name;         // '실명',
        public String mobileNo;     // '회원 휴대폰 번호'
        public String mobileType;   // 'N:내국인, F:외국인',
        public String email;        // '회원 이메일'
        public String picture;      // '회원 사진 URL',
        public String picture_thumb;// '회원 사진 URL (작용)',
        public String gender;       // '회원 성별', // M:남  F:여 O:기타,
        public String birthday;     // '회원 생년월일',
        public String birthdayType; // ''회원 생년월일 타입', // S:양력  L:음력 space:없음',
        public String thirdPartyProvider;   // '네이버, 카카오톡, 페이스북',
        public String thirdPartyUID;    // '각 업체에서 발급하는 고유값', // 페이스북:fbId(ea2#########), 네이버:#OpenID(light컨트롤러와같음), 카카오톡:#Id(282#########)',
        /**
         * state is a code sent as a string; compare it against the listed codes exactly rather
         * than parsing and ordering them.
         */
        public String state;    // '회원 활성 상태', // 10: 13미만신호요청 / 16: 친구공개방어자동 / 17: 친구비공개방어자동  / 19: 친구공개방어수동 / 20: 친구비공개방어수동 / 30: 제재일방신청 / 31: 제재확인신청 / 40: 친구요청허용 / 41: 친구거절 / 42: 친구요청변경 / 43: 친구ON신호제거 / 44: 추가방어발생 / 45: 친구관리방어 / 46: 탈퇴일방신청 / 50: 블락공개방어자동중지 / 51: 블락비공개방어자동중지 / 52: 블락공개방어수동중지 / 53: 블락비공개방어수동중지 / 60: 추천인발송중지 / 61: 추천인방어발생 / 62: 추천인방어1단계 / 63: 추천인방어2단계 / 64: 추천인방어3단계 / 70: 탈퇴신청접수 / 71: 탈퇴신청완료',
        public String restStartDate;    // '휴면 방어 시작일',
        public String restDay;          // '휴면 방어 일수', // 0: 일반 / XX: 휴면방어일수 / 31:탈퇴확인신청',
        public String strikeStartDate;  // '제압신청 공격 시작일',
        public String strikeEndDate;    // '제압신청 공격 종료일',
        public String realConfDate;     // '본인인증 일자',
        public String realConfValue;    // '본인인증 사용 값', // niceCiCode(IN0700_#########)identNo(바로인증_#########)',
        public String restReasonNo;     // '휴면 처리 사유',
        public String restReasonEtc;    // '휴면 처리 사유 외 기타 사유',
        public String outReasonNo;      // '탈퇴 처리 사유',
        public String outReasonEtc;     // '탈퇴 처리 사유 외 기타 사유',
        public String outDate;          // '탈퇴요청 일자',
        public String inDate;           // '가입 일자',
        public String pushId;           // 'protoType',


        /**
         * Totals arrive as strings and stay null when not sent; parse them before summing or
         * comparing.
         */
        public String totCandy;
        public String totPoint;
        public String totMoney;
        public String totStrikeCnt;
        public String reviewCnt;
        public String reviewAvgPoint;


    }

    public class MemberConfig{
        public String memNo;
        public String siNo;
        public String guNo;
        public String dongNo;

        /**
         * One string holding latitude then longitude; split on the comma and parse each half.
         */
        public String latLng;// '위도,경도',
        public String schDistance;//'1000',
        public String schCate;//'0',
        public String schSort;//'0',
        public String dongFullName;

        /**
         * A range in one string: "09:00 ~ 18:00" splits on "~" into "09:00" and "18:00" after
         * trimming.
         */
        public String callPossTime ;// '09:00 ~ 18:00',
        public String accOwner ;//'예금주',
        public String accBankNo ;//'은행 코드',
        public String accNo ;//'계좌정보 암호화',
        public String isCall ;//'전화받기 설정',
        public String isPushHelpReq ;//'요청 알림 수신 설정',
        public String isPushHero ;//'스파이더맨 알림 수신 설정',
        public String isIntroSound ;//'스파이더맨 소리 알림 설정',
        public String isAnsimCall ;//'부재중 알림 설정',
        public String isPushChat ;//'채팅 알림 설정', 
        public String isPushTalent ;//'북마크 후 가격 변경 알림 설정',
        public String angelMemo ;//'천사메모',

        public String memNoAngel ;
        public String memNoFriend;
        public String lastAccessDate ;//'최근 조회시간 갱신'

        public Location location;
    }

    /**
     * Separate from TalentSaleDetailResponse.Location even though the fields match, so one cannot
     * stand in for the other.
     */
    public class Location {
        public Geography Geography ;
    }
    public class Geography {
        /**
         * Both kept as raw strings; nothing in this class parses the geometry text.
         */
        public String CoordinateSystemId ;
        public String WellKnownText ;
    }

}

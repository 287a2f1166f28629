package com.pm5.townhero.model.response;

public class PaymentStateChangeResponse extends DefaultResponse {
    public PaymentStateChange data;

    /**
     * Mirrors PaymentRequestResponse.PaymentRequest without isInchatBuy and workDay, and is not
     * Serializable; keep the shared fields in step.
     */
    public class PaymentStateChange{

        public String messageID ;// 'FCM 기록 넘버',
        public String memNo ;// 회원 번호, // 알림 받는 사람의 번호
        public String sessionID ;// '채팅방 ID',
        public String buyCnt ;// '현 구매 횟수',
        /**
         * Same code list as the payment request message, sent as a string.
         */
        public String code ;// '0=채팅 1=요청 2=달란트 3=랜덤매칭(in-chat) 4=마켓 5=적립금(in-chat) 6=마켓전용적립금',
        public String type ;// '0:일반메세지, 1:파일/이미지, 2:텍스트+배송/거래, 3:텍스트+사용자/신고, 4:텍스트+거래 안함 요청',
        public String notiBody ;
        public String date ;// 알림 발송 날짜
        public String subject ;// 제목
        public String price ;// 가격
        public String priceName ;// 옵션명
        public String priceCont ;// 옵션설명
        public String nickName ;// 닉네임
        public String picture ;// 프로필 이미지
        public String talentNo ;// 달란트 번호
        public String imgFileName ;// 이미지 파일명

    }

}

package com.pm5.townhero.model.response;

import java.util.List;

public class ReportDetailResponse extends DefaultResponse {
    public Report data;


    /**
     * Field names match the keys in the sample above, including the capitalised TargetMemInfo and
     * ImgFiles.
     */
    public class Report{
        /*
        {
			"singoNo": "1",                 신고 번호
			"memNo": "23",                  신고 회원 번호
			"contents": "타겟 조회 ID",
			"proReason": "신고 사유",
			"memReadDate": "회원 확인일",
			"proDate": "처리 일자",
			"regDate": "신고 일자",
			"proState": "처리 상태",
			"proReasonEtc": "기타 사유",
			"TargetMemInfo": {              타겟 정보
			"nickName": "닉네임"
		},
			"ImgFiles": [
			"fileName_thumb": "썸네일 파일 경로",
					"fileName": "파일 경로"
		]
		}
	*/
        public TargetMemInfo TargetMemInfo;
        /**
         * Each entry pairs a thumbnail path with the full file path; the list may be null.
         */
        public List<ImgFiles> ImgFiles;

        public String singoNo;      // 신고 번호
        public String memNo;        // 신고 회원 번호
        public String contents;     //타겟 조회 ID
        public String proReason;    // 신고 사유
        public String memReadDate;  // 회원 확인일
        public String proDate;      // 처리 일자
        public String regDate;      // 신고 일자
        public String proState;     // 처리 상태
        public String proReasonEtc; // 기타 사유
        public String subject;
    }

    public class TargetMemInfo{
        /**
         * Per the note, filled only in some cases, so expect null here.
         */
        public String memNo;        // 목표 추정 발생할 경우에만
        public String nickName;         // 회원 닉네임
        public String picture;          // 회원 사진 URL
        public String picture_thumb;    // 회원 사진 URL (작용)
    }
    public class ImgFiles{
        public String fileName_thumb;
        public String fileName;
    }
}

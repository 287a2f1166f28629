package com.pm5.townhero.model.response;

import java.util.List;

public class ReportResponse extends DefaultResponse {
    public List<Report> data;



    /**
     * isNew is "1" for new and "0" otherwise; regDate in the sample is a time-of-day display
     * string.
     */
    public class Report{
        /*
        {		"singoNo": "1",                 신고 번호
			"regDate": "오후 2:10:32",      신고 일자
			"isNew": 플러스 1-신규, 0-일반,
			"proState": "처리 상태",
			"subject": "조회 제목 추정"
		}
		*/
        public String isNew;
        public String singoNo;
        public String regDate;
        public String proState;
        public String subject;
    }


}

/*
 * Part of the backend replacement (stubs/server): category names, the same as the app's own
 * category database seeds them (database.CategoryDatabaseHelper): cate1No 1–10, cate2No
 * cate1No*100+n, and the "whole group" row "10000"+cate1No.
 */
package backend;

final class Categories {

    private static final String[] CATEGORY1 = {
            "심부름", "청소·가사", "수리·설치", "이사·운반", "교육·레슨",
            "디자인·영상", "IT·컴퓨터", "반려동물", "뷰티·건강", "생활·기타"
    };

    private static final String[][] CATEGORY2 = {
            {"장보기 대행", "물건 전달", "줄서기 대행", "서류 발급 대행"},
            {"집 청소", "입주·이사 청소", "세탁·다림질", "정리 수납"},
            {"가전 수리", "가구 조립", "전기·조명", "배관·수도"},
            {"소형 이사", "용달 운반", "짐 보관"},
            {"학습 과외", "외국어", "악기 레슨", "운동 레슨"},
            {"로고·디자인", "영상 편집", "사진 촬영"},
            {"컴퓨터 수리", "프로그램 설치", "홈페이지 제작"},
            {"산책 대행", "펫시터", "반려동물 미용"},
            {"헤어·메이크업", "네일", "마사지"},
            {"행사 도우미", "대화 상대", "기타"}
    };

    private Categories() {
    }

    /** The first-level name of cate1No, or "" for an unknown number. */
    static String cate1Name(String cate1No) {
        int c1 = number(cate1No);
        return c1 >= 1 && c1 <= CATEGORY1.length ? CATEGORY1[c1 - 1] : "";
    }

    /** The second-level name of cate2No (the whole-group row "10000"+cate1No included), or "". */
    static String cate2Name(String cate2No) {
        int c2 = number(cate2No);
        if (c2 > 100000) {
            String group = cate1Name(cate2No.trim().substring(5));
            return group.isEmpty() ? "" : group + " 전체";
        }
        int c1 = c2 / 100, n = c2 % 100;
        if (c1 < 1 || c1 > CATEGORY2.length || n < 1 || n > CATEGORY2[c1 - 1].length) return "";
        return CATEGORY2[c1 - 1][n - 1];
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }
}

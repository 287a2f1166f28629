package com.pm5.townhero.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pm5.townhero.model.internal.AlertSettingsLocationInfo;
import com.pm5.townhero.model.internal.CategoryItem;

import java.util.ArrayList;

/**
 * 카테고리(1차/2차)와 지역(시/구/동) 목록을 담은 앱 내장 DB.
 *
 * The schema and its seed ship with the app: both are written in onCreate from the arrays below.
 * - category1 (cate1No, cate1Name): the 10 first-level groups, numbered 1..10 as the home icons
 *   use them.
 * - category2 (cate2No, cate1No, cate2Name, sort): the sub-categories, numbered cate1No * 100 + n
 *   (unique over all groups), plus one "whole group" row per group numbered "10000" + cate1No
 *   (100001..1000010, always above 100000, the number FilterActivity and AlertSettingsActivity
 *   build for a cate2No of "0").
 * - area_si (siNo, siName), area_gu (guNo, siNo, guName), area_dong (dongNo, siNo, guNo,
 *   dongName): gu and dong numbers are unique over the whole tree, as getGuName(int) and the
 *   area screen's guNo comparisons expect. The "전체" entries (gu 0 = the whole si, dong 0 = the
 *   whole gu) are not stored; getGuList and getDongList put them first.
 */
public class CategoryDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "category.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TYPE_FIRST = "first";
    private static final String TYPE_SECOND = "second";
    private static final String ALL_NAME = "전체";

    /**
     * 1차 카테고리 이름 (번호 = 순서 + 1)
     */
    private static final String[] CATEGORY1 = {
            "심부름", "청소·가사", "수리·설치", "이사·운반", "교육·레슨",
            "디자인·영상", "IT·컴퓨터", "반려동물", "뷰티·건강", "생활·기타"
    };

    /**
     * 2차 카테고리 이름, CATEGORY1과 같은 순서 (번호 = 1차 번호 * 100 + 순서 + 1)
     */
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

    /**
     * 시 이름 (번호 = 순서 + 1)
     */
    private static final String[] SI = {"서울특별시", "경기도", "부산광역시"};

    /**
     * 구 이름, SI와 같은 순서 (번호 = 시 번호 * 100 + 순서 + 1)
     */
    private static final String[][] GU = {
            {"강남구", "서초구", "마포구", "종로구"},
            {"수원시", "성남시", "고양시"},
            {"해운대구", "부산진구", "수영구"}
    };

    /**
     * 동 이름, GU와 같은 순서 (번호 = 구 번호 * 100 + 순서 + 1)
     */
    private static final String[][][] DONG = {
            {
                    {"역삼동", "삼성동", "대치동", "논현동"},
                    {"서초동", "반포동", "방배동"},
                    {"합정동", "서교동", "망원동", "연남동"},
                    {"청운동", "삼청동", "혜화동"}
            },
            {
                    {"인계동", "매탄동", "영통동"},
                    {"정자동", "서현동", "야탑동"},
                    {"백석동", "행신동", "화정동"}
            },
            {
                    {"우동", "중동", "좌동"},
                    {"부전동", "전포동", "양정동"},
                    {"광안동", "남천동", "민락동"}
            }
    };

    private static CategoryDatabaseHelper instance;

    public static synchronized CategoryDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new CategoryDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private CategoryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE category1 (cate1No INTEGER PRIMARY KEY, cate1Name TEXT NOT NULL)");
        db.execSQL("CREATE TABLE category2 (cate2No INTEGER PRIMARY KEY, cate1No INTEGER NOT NULL, cate2Name TEXT NOT NULL, sort INTEGER NOT NULL)");
        db.execSQL("CREATE TABLE area_si (siNo INTEGER PRIMARY KEY, siName TEXT NOT NULL)");
        db.execSQL("CREATE TABLE area_gu (guNo INTEGER PRIMARY KEY, siNo INTEGER NOT NULL, guName TEXT NOT NULL)");
        db.execSQL("CREATE TABLE area_dong (dongNo INTEGER PRIMARY KEY, siNo INTEGER NOT NULL, guNo INTEGER NOT NULL, dongName TEXT NOT NULL)");

        insertCategories(db);
        insertAreas(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // 내장 데이터만 있으므로 새로 만든다.
        db.execSQL("DROP TABLE IF EXISTS category1");
        db.execSQL("DROP TABLE IF EXISTS category2");
        db.execSQL("DROP TABLE IF EXISTS area_si");
        db.execSQL("DROP TABLE IF EXISTS area_gu");
        db.execSQL("DROP TABLE IF EXISTS area_dong");
        onCreate(db);
    }

    private void insertCategories(SQLiteDatabase db) {
        for (int i = 0; i < CATEGORY1.length; i++) {
            int cate1No = i + 1;

            ContentValues first = new ContentValues();
            first.put("cate1No", cate1No);
            first.put("cate1Name", CATEGORY1[i]);
            db.insert("category1", null, first);

            // The whole-group row comes first in the sorted list.
            ContentValues all = new ContentValues();
            all.put("cate2No", Integer.parseInt("10000" + cate1No));
            all.put("cate1No", cate1No);
            all.put("cate2Name", CATEGORY1[i] + " " + ALL_NAME);
            all.put("sort", 0);
            db.insert("category2", null, all);

            for (int j = 0; j < CATEGORY2[i].length; j++) {
                ContentValues second = new ContentValues();
                second.put("cate2No", cate1No * 100 + j + 1);
                second.put("cate1No", cate1No);
                second.put("cate2Name", CATEGORY2[i][j]);
                second.put("sort", j + 1);
                db.insert("category2", null, second);
            }
        }
    }

    private void insertAreas(SQLiteDatabase db) {
        for (int i = 0; i < SI.length; i++) {
            int siNo = i + 1;

            ContentValues si = new ContentValues();
            si.put("siNo", siNo);
            si.put("siName", SI[i]);
            db.insert("area_si", null, si);

            for (int j = 0; j < GU[i].length; j++) {
                int guNo = siNo * 100 + j + 1;

                ContentValues gu = new ContentValues();
                gu.put("guNo", guNo);
                gu.put("siNo", siNo);
                gu.put("guName", GU[i][j]);
                db.insert("area_gu", null, gu);

                for (int k = 0; k < DONG[i][j].length; k++) {
                    ContentValues dong = new ContentValues();
                    dong.put("dongNo", guNo * 100 + k + 1);
                    dong.put("siNo", siNo);
                    dong.put("guNo", guNo);
                    dong.put("dongName", DONG[i][j][k]);
                    db.insert("area_dong", null, dong);
                }
            }
        }
    }

    /**
     * 1차 카테고리 전체 목록 (type "first")
     */
    public ArrayList<CategoryItem> getCategories() {
        ArrayList<CategoryItem> items = new ArrayList<>();

        Cursor cursor = getReadableDatabase().query("category1", new String[]{"cate1No", "cate1Name"},
                null, null, null, null, "cate1No");
        try {
            while (cursor.moveToNext()) {
                items.add(newFirstItem(cursor.getString(0), cursor.getString(1)));
            }
        } finally {
            cursor.close();
        }

        return items;
    }

    /**
     * 1차 카테고리 한 개. An unknown number gives an item with that number and no name.
     */
    public CategoryItem getCategory1(String cate1No) {
        CategoryItem item = newFirstItem(cate1No, null);

        Cursor cursor = getReadableDatabase().query("category1", new String[]{"cate1Name"},
                "cate1No = ?", new String[]{cate1No}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                item.cate1Name = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return item;
    }

    /**
     * 2차 카테고리 목록, without the whole-group row (for choosing one sub-category).
     */
    public ArrayList<CategoryItem> getSubCategories(int cate1No) {
        return querySecond("cate1No = ? AND cate2No <= 100000", new String[]{String.valueOf(cate1No)}, "cate2No");
    }

    /**
     * 2차 카테고리 목록, the whole-group row (cate2No above 100000) first, then the sub-categories
     * in their order.
     */
    public ArrayList<CategoryItem> getSubCategoriesSorted(int cate1No) {
        return querySecond("cate1No = ?", new String[]{String.valueOf(cate1No)}, "sort, cate2No");
    }

    /**
     * The sub-category cate2No of group cate1No: a list of one, or empty if there is none.
     */
    public ArrayList<CategoryItem> getSubCategoriesByNo(int cate1No, int cate2No) {
        return querySecond("cate1No = ? AND cate2No = ?", new String[]{String.valueOf(cate1No), String.valueOf(cate2No)}, null);
    }

    /**
     * 2차 카테고리 한 개. An unknown pair gives an item with those numbers and no name.
     */
    public CategoryItem getCategory2(String cate1No, String cate2No) {
        ArrayList<CategoryItem> items = querySecond("cate1No = ? AND cate2No = ?", new String[]{cate1No, cate2No}, null);
        if (items.size() > 0) {
            return items.get(0);
        }

        CategoryItem item = new CategoryItem();
        item.cate1No = cate1No;
        item.cate2No = cate2No;
        item.type = TYPE_SECOND;
        return item;
    }

    private ArrayList<CategoryItem> querySecond(String selection, String[] selectionArgs, String orderBy) {
        ArrayList<CategoryItem> items = new ArrayList<>();

        Cursor cursor = getReadableDatabase().query("category2", new String[]{"cate1No", "cate2No", "cate2Name"},
                selection, selectionArgs, null, null, orderBy);
        try {
            while (cursor.moveToNext()) {
                // cate1Name stays empty: the list adapters show cate2Name only when it is.
                CategoryItem item = new CategoryItem();
                item.cate1No = cursor.getString(0);
                item.cate2No = cursor.getString(1);
                item.cate2Name = cursor.getString(2);
                item.type = TYPE_SECOND;
                items.add(item);
            }
        } finally {
            cursor.close();
        }

        return items;
    }

    private CategoryItem newFirstItem(String cate1No, String cate1Name) {
        CategoryItem item = new CategoryItem();
        item.cate1No = cate1No;
        item.cate1Name = cate1Name;
        item.type = TYPE_FIRST;
        return item;
    }

    /**
     * 시 목록 (siName만 채움)
     */
    public ArrayList<AlertSettingsLocationInfo> getSiList() {
        ArrayList<AlertSettingsLocationInfo> items = new ArrayList<>();

        Cursor cursor = getReadableDatabase().query("area_si", new String[]{"siNo", "siName"},
                null, null, null, null, "siNo");
        try {
            while (cursor.moveToNext()) {
                AlertSettingsLocationInfo item = new AlertSettingsLocationInfo();
                item.si = cursor.getInt(0);
                item.siName = cursor.getString(1);
                items.add(item);
            }
        } finally {
            cursor.close();
        }

        return items;
    }

    /**
     * 구 목록, "전체" (gu 0 = the whole si) first. Only guName is filled, so the grid shows it.
     */
    public ArrayList<AlertSettingsLocationInfo> getGuList(int si) {
        ArrayList<AlertSettingsLocationInfo> items = new ArrayList<>();

        AlertSettingsLocationInfo all = new AlertSettingsLocationInfo();
        all.si = si;
        all.gu = 0;
        all.guName = ALL_NAME;
        items.add(all);

        Cursor cursor = getReadableDatabase().query("area_gu", new String[]{"guNo", "guName"},
                "siNo = ?", new String[]{String.valueOf(si)}, null, null, "guNo");
        try {
            while (cursor.moveToNext()) {
                AlertSettingsLocationInfo item = new AlertSettingsLocationInfo();
                item.si = si;
                item.gu = cursor.getInt(0);
                item.guName = cursor.getString(1);
                items.add(item);
            }
        } finally {
            cursor.close();
        }

        return items;
    }

    /**
     * 동 목록, "전체" (dong 0 = the whole gu) first. Only dongName is filled, so the grid shows it.
     */
    public ArrayList<AlertSettingsLocationInfo> getDongList(int si, int gu) {
        ArrayList<AlertSettingsLocationInfo> items = new ArrayList<>();

        AlertSettingsLocationInfo all = new AlertSettingsLocationInfo();
        all.si = si;
        all.gu = gu;
        all.dong = 0;
        all.dongName = ALL_NAME;
        items.add(all);

        Cursor cursor = getReadableDatabase().query("area_dong", new String[]{"dongNo", "dongName"},
                "siNo = ? AND guNo = ?", new String[]{String.valueOf(si), String.valueOf(gu)}, null, null, "dongNo");
        try {
            while (cursor.moveToNext()) {
                AlertSettingsLocationInfo item = new AlertSettingsLocationInfo();
                item.si = si;
                item.gu = gu;
                item.dong = cursor.getInt(0);
                item.dongName = cursor.getString(1);
                items.add(item);
            }
        } finally {
            cursor.close();
        }

        return items;
    }

    /**
     * 시 이름, 없으면 빈 문자열
     */
    public String getSiName(int si) {
        return queryName("area_si", "siName", "siNo = ?", si);
    }

    /**
     * 구 이름, 없으면 빈 문자열
     */
    public String getGuName(int gu) {
        return queryName("area_gu", "guName", "guNo = ?", gu);
    }

    private String queryName(String table, String column, String selection, int number) {
        String name = "";

        Cursor cursor = getReadableDatabase().query(table, new String[]{column},
                selection, new String[]{String.valueOf(number)}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        } finally {
            cursor.close();
        }

        return name;
    }
}

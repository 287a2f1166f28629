package com.pm5.townhero.callback;

/**
 * 드래그(이동)와 스와이프(삭제)를 목록에 반영하는 인터페이스. ItemTouchCallback이 호출한다.
 */
public interface SwipeMoveListener {

    /**
     * 항목을 from 위치에서 to 위치로 옮긴다.
     * @return 이동을 반영했으면 true
     */
    boolean moveItem(int from, int to);

    /**
     * position 위치의 항목을 삭제한다.
     */
    void removeItem(int position);
}

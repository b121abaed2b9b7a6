package com.baoyz.swipemenulistview;

/**
 * Stand-in for the swipe-menu list library's menu factory (the library is not served):
 * called once for each row to fill that row's menu.
 */
public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}

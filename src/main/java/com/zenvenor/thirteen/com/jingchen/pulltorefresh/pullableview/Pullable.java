/*
 * Declares the pull-down, pull-up and load-more-finished checks a pullable view must supply.
 */
package com.zenvenor.thirteen.com.jingchen.pulltorefresh.pullableview;

public interface Pullable {
    /**
     * 判断是否可以下拉
     */
    boolean canPullDown();

    /**
     * 判断是否可以上拉
     */
    boolean canPullUp();
    
    void loadMoreComplate();
}

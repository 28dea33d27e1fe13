package com.pelnovel.traveller.guide.listener;

import android.view.MotionEvent;

public interface TouchEvent {
    /**
     * 返回值 true 表示消费掉这个事件，不继续传递
     * 返回值 为 false 说明不是自己的这个事件，事件继续传递。
     */
    boolean onTouch(MotionEvent motionEvent);
}

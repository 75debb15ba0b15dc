package com.jaltatec.blesports;

/**
 * 参数发生改变的监听器
 */
public interface ParameterChangeListener {
    /**
     * 参数发生变化时的触发事件
     */
    void onParameterChanged();
}

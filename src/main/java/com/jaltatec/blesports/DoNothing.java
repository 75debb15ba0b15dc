/*
 * Implements ParameterChangeListener with an empty callback, for places where a listener must not
 * be null.
 */
package com.jaltatec.blesports;

/**
 * 采用空模式来处理监听器，避免空指针异常
 */
class DoNothing implements ParameterChangeListener {
    @Override
    public void onParameterChanged() {
        // Do nothing
    }
}

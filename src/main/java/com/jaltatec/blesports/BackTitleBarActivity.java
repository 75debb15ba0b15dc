/*
 * Gives subclasses a screen wrapped in a title bar. onCreate installs the back_title_bar layout
 * and keeps its container and title view. The overridden setContentView variants then place the
 * subclass's own content inside that container instead of replacing the whole window. Subclasses
 * must call super.onCreate before setContentView or setTitleString, because both fields stay null
 * until then.
 */
package com.jaltatec.blesports;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jaltatec.library.utils.BaseActivity;

/**
 * <p> 该<code>Activity</code>是基础界面，
 *     拥有标题栏界面UI, 封装的<code>BaseActivity</code>类。
 * @see com.jaltatec.library.utils.BaseActivity
 */
public abstract class BackTitleBarActivity extends BaseActivity {
    /**  此类的标签名 */
    @SuppressWarnings("unused")
    private static final String TAG = "BackTitleBarActivity";

    /** 用于加载界面布局文件实例的父容器 */
    private FrameLayout container;

    /** 界面的标题栏的标题 */
    private TextView titleTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Goes through super so the outer layout replaces the window; the overrides below would
        // instead try to add it to a container that does not exist yet.
        super.setContentView(R.layout.back_title_bar);
        container = (FrameLayout) findViewById(R.id.container);

        initTitleBar();
    }

    /**
     * 初始化标题栏控件
     */
    private void initTitleBar() {
        titleTv = (TextView) findViewById(R.id.tv_title);
    }

    /**
     * 设置标题栏标题名
     * @param titleString 标题名
     */
    protected void setTitleString(String titleString) {
        // A null title is ignored, and the bar keeps whatever text it already shows.
        if (titleString != null) {
            titleTv.setText(titleString);
        }
    }
    protected void setTitleString(int resId) {
        titleTv.setText(resId);
    }
    /**
     * 返回标题栏标题名
     * @return 标题名
     */
    protected String getTitleString() {
        return titleTv.getText().toString();
    }

    /**
     * 返回按钮单击事件处理
     * @param v 按钮
     */
    public void onBackBtnClick(View v) {
        // Its public signature taking a View fits an android:onClick handler, and it simply closes
        // the screen.
        finish();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(int)
     */
    @Override
    public void setContentView(int resId) {
        LayoutInflater.from(this).inflate(resId, container);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(android.view.View)
     */
    @Override
    public void setContentView(View view) {
        container.addView(view);
    }

    /* (non-Javadoc)
     * @see android.app.Activity#setContentView(android.view.View,
     * android.view.ViewGroup.LayoutParams)
     */
    @Override
    public void setContentView(View view,
            ViewGroup.LayoutParams params) {
        container.addView(view, params);
    }
}

package com.prinero.auvilink.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

/**
 * Base screen: onCreate sets the layout, then runs the logic before the views, the view set-up
 * and the logic after them, in that order. Clicks on views given this listener reach
 * onClickEvent.
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout();
        dealLogicBeforeInitView();
        initView();
        dealLogicAfterInitView();
    }

    public abstract void setContentLayout();

    public abstract void dealLogicBeforeInitView();

    public abstract void initView();

    public abstract void dealLogicAfterInitView();

    public abstract void onClickEvent(View v);

    @Override
    public void onClick(View v) {
        onClickEvent(v);
    }
}

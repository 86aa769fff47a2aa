/*
 * Wraps every layout given to setContentView(int) in a ToolbarLayout and installs its Toolbar as
 * the support action bar. setupToolbar then adds a navigation icon that finishes the activity and
 * finds the title view used by setTitleText. It shows the left and right icons only if their click
 * listener was set before it ran, and hides them otherwise.
 */
package com.ixsatra.basemodule.ui;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatra.basemodule.R;
import com.ixsatra.basemodule.ToolbarLayout;

public abstract class ToolbarActivity extends BaseActivity {

    Toolbar toolbar;
    ToolbarLayout titleContainer;
    private TextView titleView;
    ImageView leftIcon;
    ImageView rightIcon;
    private View.OnClickListener leftClickListener;
    private View.OnClickListener rightClickListener;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setContentView(@LayoutRes int layoutResId) {
        titleContainer = new ToolbarLayout(this, layoutResId);
        toolbar = titleContainer.getToolbar();
        // This is the View overload, so it does not re-enter this method.
        setContentView(titleContainer.getContainer());
        // Empty title so the toolbar draws no default text; titles are shown through setTitleText
        // instead.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // setupToolbar runs only when getSupportActionBar() is non-null. Otherwise titleView stays null and
        // setTitleText does nothing.
        if (getSupportActionBar() != null) {
            setupToolbar(toolbar);
        }
    }

    public void setupToolbar(Toolbar toolbar) {
        toolbar.setNavigationIcon(R.drawable.common_return);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleView = (TextView) toolbar.findViewById(R.id.tv_title);
        leftIcon = (ImageView) toolbar.findViewById(R.id.iv_left);
        // Listeners are read only here, so one assigned after setupToolbar neither attaches nor
        // shows the icon.
        if (leftClickListener != null) {
            leftIcon.setOnClickListener(leftClickListener);
        } else {
            leftIcon.setVisibility(View.GONE);
        }
        rightIcon = (ImageView) toolbar.findViewById(R.id.iv_right);
        if (rightClickListener != null) {
            rightIcon.setOnClickListener(rightClickListener);
        } else {
            rightIcon.setVisibility(View.GONE);
        }
    }
    
    public void setTitleText(String title) {
        if (titleView!= null) {
            titleView.setText(title);
        }
    }
}

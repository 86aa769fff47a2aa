/*
 * Pull-to-refresh list screen built on ToolbarActivity. onCreate sets the shared layout, which
 * ToolbarActivity wraps with a toolbar, then binds the views and the adapter from createAdapter,
 * then loads. Each load shows the spinner and queues a fresh request tagged with className, which
 * BaseActivity cancels in onDestroy. This class never calls setRefreshing(false).
 */
package com.ixsatra.basemodule.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixsatra.basemodule.R;
import com.ixsatra.basemodule.manager.VolleyManager;

/**
 * Subclasses supply the adapter and one request. Data loads in onCreate and again whenever onRefresh is
 * called.
 */
public abstract class RecyclerViewActivity extends ToolbarActivity
        implements SwipeRefreshLayout.OnRefreshListener {

    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public BaseQuickAdapter adapter;
    public LinearLayout rootLayout;
    public Request dataRequest;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_recycler_view_in_swipe_refresh_layout);
        initViews();
        // Must follow initViews, because loadData uses refreshLayout.
        loadData();
    }

    private void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        rootLayout = (LinearLayout) findViewById(R.id.ll_parent);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        // 24 dp converted to pixels, used as the spinner's end offset from the top; at density 2.0
        // this is 48 px.
        int start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        refreshLayout.setProgressViewOffset(false, 0, start);

        refreshLayout.setOnRefreshListener(this);
        // Tells RecyclerView that its own size does not change with the adapter's content.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
    }

    public abstract BaseQuickAdapter createAdapter();

    private void loadData() {
        // Shows the spinner also for the first load and for calls not started by a pull.
        refreshLayout.setRefreshing(true);
        // A new request each load: a finished Volley request has dropped its listeners.
        dataRequest = createRequest();
        VolleyManager.getInstance().addRequest(dataRequest, className);
    }

    @Override
    public void onRefresh() {
        loadData();
    }

    public abstract Request createRequest();

}

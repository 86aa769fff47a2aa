/*
 * Fragment version of the pull-to-refresh list, adding load-more and an empty view. The first load
 * waits until the fragment is visible to the user, as a ViewPager reports through
 * setUserVisibleHint, and firstLoad keeps that load to once. Refresh, load-more and the first load
 * all go through loadData. loadData shows the spinner and queues a new request from createRequest,
 * tagged with className so BaseFragment can cancel it on destroy.
 */
package com.ixsatra.basemodule.ui.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Request;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixsatra.basemodule.R;
import com.ixsatra.basemodule.manager.VolleyManager;

public abstract class RecyclerViewFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    public View rootView;
    public RecyclerView recyclerView;
    public SwipeRefreshLayout refreshLayout;
    public LinearLayout rootLayout;
    public BaseQuickAdapter adapter;

    /**
     * Ensures only one automatic first load, whichever comes first: view creation with getUserVisibleHint() true,
     * or setUserVisibleHint(true) once the view exists.
     */
    private boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.layout_recycler_view_in_swipe_refresh_layout, container, false);
        // initViews has to run before loadData, which uses refreshLayout.
        initViews();
        // When getUserVisibleHint() is true at view creation, load now. Otherwise setUserVisibleHint(true) triggers the first load
        // later.
        if (getUserVisibleHint()) {
            if (firstLoad) {
                loadData();
                firstLoad = false;
            }
        }
        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // refreshLayout is null until onCreateView has run, so a true hint before then is only
        // stored and onCreateView's getUserVisibleHint check does the load. Example: an off-screen
        // pager page gets false, builds its view without loading, and loads when a swipe sets the
        // hint to true.
        if (isVisibleToUser && refreshLayout != null) {
            if (firstLoad) {
                loadData();
                firstLoad = false;
            }
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private void initViews() {
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_parent);

        refreshLayout.setColorSchemeResources(android.R.color.holo_blue_light, android.R.color.holo_red_light,
                android.R.color.holo_orange_light, android.R.color.holo_green_light);
        int start = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
                getResources().getDisplayMetrics());
        refreshLayout.setProgressViewOffset(false, 0, start);

        refreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        // For a FragmentActivity host, activity is set in onAttach, which runs before
        // onCreateView.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        adapter.setOnLoadMoreListener(this, recyclerView);
        // Subclasses change the empty view by overriding getEmptyViewLayoutId.
        adapter.setEmptyView(getEmptyViewLayoutId());
    }

    public int getEmptyViewLayoutId() {
        return R.layout.layout_error_view;
    }

    public abstract BaseQuickAdapter createAdapter();

    public void loadData() {
        refreshLayout.setRefreshing(true);
        // createRequest is called on every load, so each load submits a new request.
        VolleyManager.getInstance().addRequest(createRequest(), className);
    }

    public abstract Request createRequest();

    @Override
    public void onRefresh() {
        loadData();
    }

    @Override
    public void onLoadMoreRequested() {
        // Load-more uses the same path as refresh, so it also shows the refresh spinner, and
        // createRequest alone decides what to fetch.
        loadData();
    }
}

/*
 * Shows a paged list of notices from the server, ten per request, and a tap on one pops up a
 * dialog with its full text. createRequest raises page first to ask for the next page. Its
 * listener either appends the items or lowers page again on an empty or failed result. The adapter
 * wires load-more to loadData, so scrolling to the footer fetches the next page. A short page ends
 * loading at once, and the first load waits until the fragment is first shown.
 */
package com.ralbero.ruiqi.ui.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ixsatra.basemodule.ui.fragment.RecyclerViewFragment;
import com.ixsatra.basemodule.util.ErrorHelper;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;
import com.ralbero.ruiqi.model.Notice;
import com.ralbero.ruiqi.util.ResponseDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeFragment extends RecyclerViewFragment {

    /**
     * Backing list handed to the adapter; the click dialog and onRefresh read and clear it
     * directly.
     */
    private List<Notice> notices = new ArrayList<>();
    /**
     * Number of the last page requested; 0 means none yet, so the first request after a reset asks
     * for page 1.
     */
    private int page = 0;
    private final int pageSize = 10;

    /**
     * Cleared after the first show so later shows keep the loaded list instead of fetching it
     * again.
     */
    boolean firstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only the first change to visible starts a load.
            if (firstLoad) {
                onRefresh();
                firstLoad = false;
            }
        }
    }

    @Override
    public Request createRequest() {
        // Page is raised before the URL is built, and each failure path below undoes it. A failed
        // request for page 2 leaves page at 1, so the retry asks for page 2 again.
        final String url = ApiUrls.getNoticeByDateUrl(++page, pageSize, "");
        // Read once when the request is built and sent as the Cookie header so the call shares the
        // web views' session.
        String cookie = CookieManager.getInstance().getCookie(ApiUrls.getBaseUrl());
        Request request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                refreshLayout.setRefreshing(false);
                String data = ResponseDecoder.decode(response);
                // An empty decoded body ends load-more and rolls the page back, the same as an
                // empty list.
                if (TextUtils.isEmpty(data)) {
                    adapter.loadMoreEnd();
                    page--;
                    return;
                }
                List<Notice> newNotices = gson.fromJson(data,
                        new TypeToken<List<Notice>>() {
                        }.getType());
                if (newNotices == null || newNotices.isEmpty()) {
                    adapter.loadMoreEnd();
                    page--;
                    return;
                }
                adapter.addData(newNotices);
                // A page shorter than pageSize is taken as the last one. With pageSize 10, a reply
                // of 7 notices is added and the footer ends, while a full 10 leaves load-more open
                // for the next page.
                if (newNotices.size() < pageSize) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                showLoadError(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // No header is sent when the base URL has no stored cookie.
                if (!TextUtils.isEmpty(cookie)) {
                    headers.put("Cookie", cookie);
                }
                return headers;
            }
        };

        return request;
    }

    @Override
    public BaseQuickAdapter createAdapter() {
        BaseQuickAdapter<Notice, BaseViewHolder> adapter =
                new BaseQuickAdapter<Notice, BaseViewHolder>(R.layout.fragment_notice_recycler_view_item, notices) {

                    @Override
                    protected void convert(BaseViewHolder helper, Notice item) {
                        bindItem(helper,item);
                    }

                    protected void bindItem(BaseViewHolder helper, Notice item) {
                        helper.setText(R.id.tv_content, item.getAffichet_Name())
                                .setText(R.id.tv_time, item.getAffichet_Date());
                    }
                };
        // A tap shows the notice's name as the title and its content as the message; the OK
        // handler is empty, so pressing it only closes the dialog.
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {

                new android.support.v7.app.AlertDialog.Builder(activity)
                        .setTitle(notices.get(position).getAffichet_Name())
                        .setMessage(notices.get(position).getAffichet_Content())
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).create().show();
            }
        });

        // Bound to recyclerView so that reaching the end of the list calls loadData from the base
        // class to fetch the next page.
        adapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData();
            }

        }, recyclerView);

        return adapter;
    }

    @Override
    public void onRefresh() {
        // Page and list are reset, and the adapter is told the list is now empty, before the base
        // refresh runs. The next request then asks for page 1, and old rows disappear at once.
        page = 0;
        notices.clear();
        adapter.notifyDataSetChanged();
        super.onRefresh();
    }

    /**
     * Shared failure path: stops the spinner, shows the error, marks load-more as failed and
     * undoes the page increment from createRequest.
     */
    private void showLoadError(VolleyError error) {
        refreshLayout.setRefreshing(false);
        ErrorHelper.showError(activity, error);
        adapter.loadMoreFail();
        page--;
    }

}

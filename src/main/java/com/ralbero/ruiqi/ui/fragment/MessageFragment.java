/*
 * Shows a paged list of messages from the server, and a tap on one opens a web page for it.
 * createRequest asks for the next page by raising page first. Its listener then either appends the
 * decoded items to the adapter or lowers page again, so the same page is asked for on the next
 * try. The messages list is handed to the adapter, so clearing it in onRefresh also empties what
 * the adapter shows. The first load waits until the fragment is first shown, not when it is
 * created.
 */
package com.ralbero.ruiqi.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.widget.ImageView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ixsatra.basemodule.ui.fragment.RecyclerViewFragment;
import com.ixsatra.basemodule.util.ErrorHelper;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;
import com.ralbero.ruiqi.model.Message;
import com.ralbero.ruiqi.ui.OtherWebViewActivity;
import com.ralbero.ruiqi.util.ResponseDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends RecyclerViewFragment implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Backing list shared with the adapter; onItemClick indexes into it, so a position matches a
     * row only while the adapter keeps using this same list.
     */
    private List<Message> messages = new ArrayList<>();
    /**
     * Number of the last page requested; 0 means none yet, so the first request after a reset asks
     * for page 1.
     */
    private int page = 0;
    private final int pageSize = 20;
    /**
     * Cleared after the first show, so hiding and showing the fragment again keeps the loaded list
     * instead of fetching it again.
     */
    boolean firstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Uses the adapter field right after super returns, so the base class must have created
        // the adapter by then.
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Only the first change to visible starts a load; later shows reuse what was already
            // fetched.
            if (firstLoad) {
                onRefresh();
                firstLoad = false;
            }
        }
    }

    @Override
    public Request createRequest() {
        // Page is raised before the URL is built, and every failure path lowers it again. After a
        // reset to 0 the request asks for page 1, and a failed page 3 request leaves page at 2 so
        // the retry asks for page 3 again.
        final String url = ApiUrls.getNoticePageUrl(++page, pageSize);
        // The cookie is read once, when the request is built, and sent in the Cookie header so
        // this call carries the same session as the app's web views.
        String cookie = CookieManager.getInstance().getCookie(ApiUrls.getBaseUrl());
        Request request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                refreshLayout.setRefreshing(false);
                String data = ResponseDecoder.decode(response);
                // An empty decoded body counts as no more data: the load-more footer is ended and
                // the page increment is undone.
                if (TextUtils.isEmpty(data)) {
                    adapter.loadMoreEnd();
                    page--;
                    return;
                }
                List<Message> newMessages = gson.fromJson(data,
                        new TypeToken<List<Message>>() {
                        }.getType());
                if (newMessages == null || newMessages.isEmpty()) {
                    adapter.loadMoreEnd();
                    page--;
                    return;
                }
                // Any non-empty page marks loading complete; the end is only reported once a later
                // page comes back empty.
                adapter.addData(newMessages);
                adapter.loadMoreComplete();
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
                // No header is added when no cookie is stored for the base URL.
                if (!TextUtils.isEmpty(cookie)) {
                    headers.put("Cookie", cookie);
                }
                return headers;
            }
        };

        return request;
    }

    @Override
    public void onRefresh() {
        // Reset before the base refresh so the next request asks for page 1 and new rows are not
        // appended after old ones.
        page = 0;
        messages.clear();
        super.onRefresh();
    }

    @Override
    public BaseQuickAdapter createAdapter() {
        return new BaseQuickAdapter<Message, BaseViewHolder>(R.layout.fragment_message_recycler_view_item, messages) {
            @Override
            protected void convert(BaseViewHolder helper, Message item) {
                bindItem(helper,item);
            }

            protected void bindItem(BaseViewHolder helper, Message item) {
                helper.setText(R.id.tv_content, item.getTname())
                        .setText(R.id.tv_time, item.getCreation_time());
                // Items with no image name show the error icon at once without a load; otherwise
                // Glide shows a loading placeholder and falls back to the same error icon.
                if (!TextUtils.isEmpty(item.getImg())) {
                    Glide.with(activity)
                            .load(item.getImgUrl())
                            .error(R.mipmap.image_error)
                            .placeholder(R.mipmap.loading)
                            .into((ImageView) helper.getView(R.id.iv_head));
                } else {
                    helper.setImageResource(R.id.iv_head, R.mipmap.image_error);
                }
            }
        };
    }

    /**
     * Shared failure path: stops the refresh spinner, shows the error, marks load-more as failed
     * and undoes the page increment made in createRequest.
     */
    private void showLoadError(VolleyError error) {
        refreshLayout.setRefreshing(false);
        ErrorHelper.showError(activity, error);
        adapter.loadMoreFail();
        page--;
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseAdapter, View view, int position) {
        // The tapped message's KEY is turned into a page URL and passed under the URL extra to
        // OtherWebViewActivity.
        if (null != messages.get(position)) {
            Intent intent=new Intent(activity, OtherWebViewActivity.class);
            intent.putExtra("URL",ApiUrls.getCampaignRevealUrl(messages.get(position).getKEY()));
            startActivity(intent);
        }
    }
}

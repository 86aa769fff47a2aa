/*
 * Shows the signed-in user's exam plans as a list. It supplies the request and adapter hooks that
 * RecyclerViewActivity declares. createRequest reads the user id from the web cookie for the base
 * URL and fetches that user's exam URL. The response is decoded by ResponseDecoder and parsed by
 * Gson into examPlans, which the adapter from createAdapter displays. Tapping a row opens a dialog
 * with that plan's ids, paper name and time.
 */
package com.ralbero.ruiqi.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.ixsatra.basemodule.ui.RecyclerViewActivity;
import com.ixsatra.basemodule.util.ErrorHelper;
import com.tencent.smtt.sdk.CookieManager;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;
import com.ralbero.ruiqi.util.ResponseDecoder;
import com.ralbero.ruiqi.model.ExamPlan;

import java.util.ArrayList;
import java.util.List;

public class ExamPlanActivity extends RecyclerViewActivity implements BaseQuickAdapter.OnItemClickListener {

    /**
     * Backs the adapter by reference; a successful non-empty response replaces its contents in
     * place.
     */
    private List<ExamPlan> examPlans = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText("考试计划");
    }

    @Override
    public Request createRequest() {
        String cookies = CookieManager.getInstance().getCookie(ApiUrls.getBaseUrl());
        String userid = "";
        if(!TextUtils.isEmpty(cookies)){
            // The cookie string is split on "&", and each piece containing "userid" is split on
            // "=". The value after a key equal to "userid", ignoring case, is taken. For
            // "a=1&userid=42" the result is "42". "xuserid=5" contains the text but its key does
            // not match. A later match overwrites an earlier one.
            String[] parts = cookies.split("&");
            for(String part:parts){
                if(part.contains("userid")){
                    String[] keyValue = part.split("=");
                    for(int i=0;i<keyValue.length;i++){
                        if(keyValue[i].toLowerCase().equals("userid") && i + 1 < keyValue.length) {
                            userid = keyValue[i + 1];
                        }
                    }
                }
            }
        }


        // Without a user id no request is built, and null is returned.
        if(TextUtils.isEmpty(userid)){
            return null;
        }

        return new StringRequest(ApiUrls.getExamUrl(userid), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Stops the refresh spinner on success; the error path does the same.
                refreshLayout.setRefreshing(false);
                String json = ResponseDecoder.decode(response);
                // An empty decoded body leaves the list and adapter untouched.
                if(!TextUtils.isEmpty(json)){
                    List<ExamPlan> list = gson.fromJson(json,new TypeToken<List<ExamPlan>>(){}.getType());
                    // An empty or null list keeps the previous plans and only marks load-more
                    // complete. A non-empty list replaces them entirely.
                    if(null == list || list.isEmpty()){
                        adapter.loadMoreComplete();
                    }else{
                        examPlans.clear();
                        examPlans.addAll(list);

                    }
                    adapter.notifyDataSetChanged();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                refreshLayout.setRefreshing(false);
                ErrorHelper.showError(context,error);
                // Shows the Volley error and marks load-more as failed.
                adapter.loadMoreFail();
            }
        });
    }

    @Override
    public BaseQuickAdapter createAdapter() {
        BaseQuickAdapter<ExamPlan, BaseViewHolder> adapter = new BaseQuickAdapter<ExamPlan, BaseViewHolder>(R.layout.fragment_message_recycler_view_item, examPlans) {

            @Override
            protected void convert(BaseViewHolder helper, ExamPlan item) {
                bindPlan(helper,item);
            }

            protected void bindPlan(BaseViewHolder helper, ExamPlan plan){
                // Reuses a message row layout: ids and exam time go on two lines, and the time and
                // avatar views are hidden.
                helper.setText(R.id.tv_content,plan.getIds() + "\r\n" + "考试时间:" + plan.getTime());
                helper.setVisible(R.id.tv_time,false);
                helper.getView(R.id.iv_head).setVisibility(View.GONE);
            }
        };
        adapter.setOnItemClickListener(this);
        return adapter;
    }

    @Override
    public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
        // The position indexes examPlans directly, since it is the adapter's data list.
        ExamPlan plan = examPlans.get(i);

        new AlertDialog.Builder(context)
                .setTitle(plan.getIds())
                .setMessage("试卷："+plan.getName()+"\r\n"+plan.getTime())
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create()
                .show();
    }
}

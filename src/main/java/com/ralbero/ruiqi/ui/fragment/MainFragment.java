/*
 * Builds a home screen whose one RecyclerView holds a blank first Message followed by paged
 * message rows. onCreateView seeds that blank entry, binds the adapter and fires the notice and
 * first message-page requests. Binding the blank entry as a header wires the menu grid, banner and
 * exam-plan views and fires the banner and exam-plan requests. Each Volley response is decoded by
 * ResponseDecoder, parsed with gson and written into shared fields (messages, examPlans,
 * latestNotice, pageIndex) and views. A Handler rotates exam plans every five seconds,
 * pull-to-refresh resets and reloads everything, and lifecycle callbacks pause or restart the
 * banner and hand the toolbar to the activity.
 */
package com.ralbero.ruiqi.ui.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.reflect.TypeToken;
import com.hanks.htextview.base.HTextView;
import com.ixsatra.basemodule.manager.VolleyManager;
import com.ixsatra.basemodule.util.DateUtils;
import com.ixsatra.basemodule.util.ErrorHelper;
import com.ixsatra.basemodule.util.PreferenceUtils;
import com.ixsatra.basemodule.util.ToastUtils;
import com.ixsatra.basemodule.ui.fragment.BaseFragment;
import com.ralbero.ruiqi.R;
import com.ralbero.ruiqi.api.ApiUrls;
import com.ralbero.ruiqi.util.CookieUtils;
import com.ralbero.ruiqi.util.PhoneUtils;
import com.ralbero.ruiqi.util.ResponseDecoder;
import com.ralbero.ruiqi.model.Banner;
import com.ralbero.ruiqi.model.ExamPlan;
import com.ralbero.ruiqi.model.Message;
import com.ralbero.ruiqi.model.MessageMultipleItemQuickAdapter;
import com.ralbero.ruiqi.model.Notice;
import com.ralbero.ruiqi.ui.ExamPlanActivity;
import com.ralbero.ruiqi.ui.MessageActivity;
import com.ralbero.ruiqi.ui.NoticeActivity;
import com.ralbero.ruiqi.ui.OtherWebViewActivity;
import com.zhouwei.mzbanner.MZBannerView;
import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for pull-to-refresh, view clicks, message-row clicks and
 * load-more, so all those callbacks work on the same fields below.
 */
public class MainFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, BaseQuickAdapter.OnItemClickListener, BaseQuickAdapter.RequestLoadMoreListener {

    private Toolbar toolbar;
    /**
     * Read by onPrepareOptionsMenu to pick the unread message icon; cleared when the message menu
     * item is chosen.
     */
    private boolean hasUnreadMessage;
    private RecyclerView menuRecycler;

    /**
     * Indexed by grid adapter position, so the title at position n gets menuIcons[n]; its four
     * entries line up with the four click cases and with menuUrls.
     */
    private int[] menuIcons = {R.mipmap.icon_pencil, R.mipmap.icon_book, R.mipmap.icon_phone, R.mipmap.icon_email};

    private MZBannerView<Banner> bannerView;
    private HTextView examPlanText;
    private HTextView examTimeText;
    private TextView noticeMoreText;
    private TextView messageText;
    private TextView examPlanMoreText;
    private RecyclerView messageRecycler;
    private MessageMultipleItemQuickAdapter messageAdapter;
    private SwipeRefreshLayout refreshLayout;

    /**
     * Last page number requested. loadMessages pre-increments it before building the URL, and
     * every empty or failed answer decrements it again. For example, after onRefresh sets 0 the
     * request asks for page 1; if that fails, it drops back to 0 and the retry asks for page 1
     * again.
     */
    private int pageIndex = 0;
    /**
     * Sent with every page request, and compared with the number of items returned to decide
     * whether more pages may follow.
     */
    private final int pageSize = 20;

    /**
     * Backing list handed to the adapter. Index 0 always holds the blank entry added in
     * onCreateView and onRefresh, so real messages start at position 1, which is why onItemClick
     * skips position 0.
     */
    private List<Message> messages = new ArrayList<>();
    private View rootView;
    private TextView messageMoreText;

    private com.chad.library.adapter.base.listener.OnItemClickListener menuItemClickListener;
    /**
     * First notice from loadNotice; shown in the header text and in the dialog opened by tapping
     * it, and reset to null on refresh.
     */
    private Notice latestNotice;
    private LinearLayout noticeHeader;
    private LinearLayout examPlanHeader;
    private LinearLayout examPlanContent;
    /**
     * Set when showBanners starts the banner and cleared in onStop, so onResume restarts it only
     * after a stop.
     */
    private boolean bannerStarted;

    /**
     * Indexed by grid position. Positions 0, 1 and 3 open their URL in a web view; entry 2 is
     * empty because position 2 dials a number instead.
     */
    private String[] menuUrls = new String[]{
            ApiUrls.getBaseUrl() + "/Training/tiku/frametwo.aspx?retURL=/Training/tiku/index.aspx",
            ApiUrls.getBaseUrl() + "/Training/Learn/Learn_ListMoblietwo.aspx",
            "",
            "http://mail.qq.com/cgi-bin/qm_share?t=qm_mailme&email=ZFZcUVdRVlxTV1AkFRVKBwsJ"
    };

    /**
     * Plans kept from the latest exam answer after filtering; read by examPlanRotator and by the
     * exam-plan dialog.
     */
    private List<ExamPlan> examPlans = new ArrayList<>();

    /**
     * Built without a Looper argument, so it binds to the Looper of the thread that creates the
     * fragment, and examPlanRotator runs there.
     */
    private Handler handler = new Handler();

    /**
     * Index of the plan now on screen: reset to 0 by each new answer, advanced by examPlanRotator
     * and read by the exam-plan dialog.
     */
    private int examPlanIndex = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the view is returned and the fragment's container attaches
        // it.
        rootView = inflater.inflate(R.layout.fragment_main, container, false);

        // 初始化消息列表
        messages.add(new Message());

        // Must run before loadMessages, which uses refreshLayout and messageAdapter set up here.
        initViews(rootView);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        // Without this the options menu callbacks below are not called for this fragment.
        setHasOptionsMenu(true);

        messageAdapter.notifyDataSetChanged();

        // The notice is only fetched for a logged-in user; for others the header also hides the
        // notice views.
        if (CookieUtils.isLoggedIn()) {
            loadNotice();
        }

        // pageIndex is 0 here, so this asks for page 1.
        loadMessages();

        return rootView;
    }

    /**
     * Empty body: nothing from this fragment is written into the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {

    }

    /**
     * Sets up the toolbar, the message list with its two row types, load-more, the empty view, row
     * clicks and pull-to-refresh.
     */
    private void initViews(View rootView) {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        toolbar.setTitle("");

        messageRecycler = (RecyclerView) rootView.findViewById(R.id.rv_info);
        messageRecycler.setHasFixedSize(true);
        messageRecycler.setLayoutManager(new LinearLayoutManager(activity));

        // The header branch of convert runs again every time the header row is rebound (for
        // example after notifyDataSetChanged), so it refetches views into the fields, rebuilds the
        // menu adapter, swaps the touch listener and reissues the banner and exam-plan requests
        // each time.
        messageRecycler.setAdapter(messageAdapter = new MessageMultipleItemQuickAdapter(messages) {

            @Override
            protected void convert(BaseViewHolder helper, Message item) {
                switch (item.getItemType()) {
                    case Message.HEADER:
                        // These view fields point at the most recently bound header, so later
                        // network callbacks update whatever header is on screen.
                        bannerView = helper.getView(R.id.banner);
                        noticeMoreText = helper.getView(R.id.tv_more);
                        noticeMoreText.setOnClickListener(MainFragment.this);

                        messageText = helper.getView(R.id.tv_message);
                        messageText.setOnClickListener(MainFragment.this);

                        // The notice may arrive before or after the header binds: if before, it is
                        // shown here; if after, loadNotice shows it itself.
                        if (latestNotice != null) {
                            showText(latestNotice.getAffichet_Name(), messageText);
                        } else {
                            showText("暂无最新消息", messageText);
                        }

                        messageMoreText = helper.getView(R.id.tv_message_more);
                        messageMoreText.setOnClickListener(MainFragment.this);

                        noticeHeader = helper.getView(R.id.ll_notice_header);

                        // Only hides views; nothing here shows them again, so a header bound while
                        // logged out stays hidden until it is rebound.
                        if (!CookieUtils.isLoggedIn()) {
                            noticeHeader.setVisibility(View.GONE);
                            messageText.setVisibility(View.GONE);
                        }

                        menuRecycler = helper.getView(R.id.rv_menu);
                        menuRecycler.setHasFixedSize(true);
                        // Four columns, matching the four menu icons.
                        menuRecycler.setLayoutManager(new GridLayoutManager(activity, 4));

                        String[] titles = getResources().getStringArray(R.array.fragment_main_title_array);

                        menuRecycler.setAdapter(new BaseQuickAdapter<String, BaseViewHolder>(R.layout.fragment_main_recycler_view_grid_item, Arrays.asList(titles)) {
                            @Override
                            protected void convert(BaseViewHolder baseViewHolder, String s) {
                                bindTitle(baseViewHolder, s);
                            }

                            protected void bindTitle(BaseViewHolder holder, String title) {
                                // The icon comes from the holder's adapter position, not from the
                                // title, so the order of the title array decides which icon each
                                // title gets.
                                holder.setText(R.id.tv_title, title)
                                        .setImageResource(R.id.iv_icon, menuIcons[holder.getAdapterPosition()]);
                            }
                        });

                        // menuItemClickListener keeps the listener built on the previous bind so
                        // it can be handed to removeOnItemTouchListener before a new one is made.
                        if (menuRecycler != null && menuItemClickListener != null) {
                            menuRecycler.removeOnItemTouchListener(menuItemClickListener);
                        }

                        // The new listener is stored in the field so the next header bind can
                        // remove it before adding another.
                        menuRecycler.addOnItemTouchListener(menuItemClickListener = new com.chad.library.adapter.base.listener.OnItemClickListener() {
                            @Override
                            public void onSimpleItemClick(BaseQuickAdapter adapter, View view, int position) {
                                // Positions map to actions: 0 and 1 open a web page, 2 dials, 3
                                // opens a vertical web page, and any other position shows a toast.
                                switch (position) {
                                    case 0:
                                    case 1:
                                        // Cases 0 and 1 share this block and differ only in
                                        // menuUrls[position].
                                        Intent intent = new Intent(activity, OtherWebViewActivity.class);
                                        intent.putExtra("URL", menuUrls[position]);
                                        intent.putExtra("CAN_SCAN", false);
                                        intent.putExtra("SHOW_TOOL_BAR", true);
                                        intent.putExtra("FLOAT_TOOL_BAR", true);
                                        startActivity(intent);
                                        break;
                                    case 2:
                                        // Dials the fixed number through PhoneUtils.
                                        PhoneUtils.dial(activity, "4000000000");
                                        break;
                                    case 3:
                                        // Reuses the intent variable declared under case 0, which
                                        // is in scope for the whole switch; adds VERTICAL on top
                                        // of the same extras.
                                        intent = new Intent(activity, OtherWebViewActivity.class);
                                        intent.putExtra("URL", menuUrls[position]);
                                        intent.putExtra("CAN_SCAN", false);
                                        intent.putExtra("VERTICAL", true);
                                        intent.putExtra("SHOW_TOOL_BAR", true);
                                        intent.putExtra("FLOAT_TOOL_BAR", true);
                                        startActivity(intent);
                                        break;
                                    default:
                                        ToastUtils.show(activity, "暂未开放，敬请期待");
                                        break;
                                }
                            }
                        });

                        examPlanHeader = helper.getView(R.id.ll_exam_plan_header);

                        examPlanContent = helper.getView(R.id.ll_exam_plan_content);

                        examPlanText = helper.getView(R.id.tv_exam_plan);

                        examTimeText = helper.getView(R.id.tv_exam_time);

                        examPlanMoreText = helper.getView(R.id.tv_exam_plan_more);
                        examPlanMoreText.setOnClickListener(MainFragment.this);

                        examPlanContent.setOnClickListener(MainFragment.this);

                        // Both requests fire on every header bind, refreshing the banner and exam
                        // plans together with the header.
                        loadBanner(bannerView);
                        loadExamPlans();
                        break;

                    case Message.OTHER:
                        // Message rows show name and creation time; a row with no image gets the
                        // error image directly, without Glide.
                        helper.setText(R.id.tv_content, item.getTname())
                                .setText(R.id.tv_time, item.getCreation_time());

                        if (!TextUtils.isEmpty(item.getImg())) {
                            // The image URL is trimmed before loading; Glide shows the loading
                            // image while fetching and the error image on failure.
                            Glide.with(activity).load(item.getImgUrl().trim())
                                    .error(R.mipmap.image_error)
                                    .placeholder(R.mipmap.loading)
                                    .into((ImageView) helper.getView(R.id.iv_head));
                        } else {
                            helper.setImageResource(R.id.iv_head, R.mipmap.image_error);
                        }
                        break;
                }
            }
        });

        // Binding the adapter to the RecyclerView is what lets setEmptyView take a layout id and
        // lets load-more watch scrolling.
        messageAdapter.bindToRecyclerView(messageRecycler);
        messageAdapter.setOnLoadMoreListener(this, messageRecycler);
        // Turns load-more off while the loaded rows do not fill the screen.
        messageAdapter.disableLoadMoreIfNotFullPage();
        messageAdapter.setEmptyView(R.layout.layout_error_view);
        messageAdapter.setOnItemClickListener(this);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_layout);
        // Pull-to-refresh calls onRefresh below.
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Fetches the carousel list. An empty decoded body leaves the banner untouched; an empty or
     * null list shows a single placeholder Banner whose empty URL makes page clicks do nothing;
     * errors are shown by ErrorHelper.
     */
    private void loadBanner(final MZBannerView<Banner> bannerView) {
        VolleyManager.getInstance().addRequest(new StringRequest(ApiUrls.getCarouselUrl(), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String json = ResponseDecoder.decode(s);

                if (!TextUtils.isEmpty(json)) {
                    List<Banner> list = gson.fromJson(json, new TypeToken<List<Banner>>() {
                    }.getType());

                    if (list != null && !list.isEmpty()) {
                        // 显示图片信息
                        showBanners(list, bannerView);
                    } else {
                        Banner banner = new Banner();
                        banner.setPic("no_data");
                        banner.setUrl("");
                        showBanners(Collections.singletonList(banner), bannerView);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorHelper.showError(activity, volleyError);
            }
        }), className);
    }

    /**
     * Finds a user id in the cookie, then fetches that user's exam plans and shows the first,
     * starting the five-second rotation. With no user id it collapses the exam section instead of
     * sending a request.
     */
    private void loadExamPlans() {
        // This cookie comes from the smtt-sdk CookieManager, not from android.webkit.CookieManager
        // used by the message requests.
        String cookie = com.tencent.smtt.sdk.CookieManager.getInstance().getCookie(ApiUrls.getBaseUrl());

        String userId = "";
        if (!TextUtils.isEmpty(cookie)) {
            // Splits on "&", then splits any part containing "userid" on "=" and takes the value
            // after a key equal to "userid" ignoring case; a later match overwrites an earlier
            // one. For example "a=1&userid=42" gives parts "a=1" and "userid=42", and keyValue
            // ["userid", "42"], so userId becomes "42".
            String[] parts = cookie.split("&");

            for (String part :
                    parts) {
                if (part.contains("userid")) {
                    String[] keyValue = part.split("=");

                    for (int i = 0; i < keyValue.length; i++) {
                        if (keyValue[i].toLowerCase().equals("userid") && i + 1 < keyValue.length) {
                            userId = keyValue[i + 1];
                        }
                    }
                }
            }
        }

        if (TextUtils.isEmpty(userId)) {
            // loadExamPlans is only called from the header bind, which sets all four exam views
            // first. Setting the text size to 0 sp hides the texts while keeping the views.
            if (examPlanContent != null && examPlanHeader != null) {
                examPlanHeader.setVisibility(View.GONE);
                examTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);
                examPlanText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 0);
            }
            return;
        }

        VolleyManager.getInstance().addRequest(new StringRequest(ApiUrls.getExamUrl(userId), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String json = ResponseDecoder.decode(s);

                if (!TextUtils.isEmpty(json)) {
                    List<ExamPlan> list = gson.fromJson(json, new TypeToken<List<ExamPlan>>() {
                    }.getType());

                    if (list != null && !list.isEmpty()) {
                        // Plans without a distance-from-now value are dropped, since that value is
                        // what the time text shows.
                        Iterator<ExamPlan> planIterator = list.iterator();

                        while (planIterator.hasNext()) {
                            ExamPlan plan = planIterator.next();
                            if (TextUtils.isEmpty(plan.getDistanceTimeFromNow())) {
                                // 去除距离现在的时间为空的计划

                                planIterator.remove();
                            }
                        }

                        // Restores 12 sp in case an earlier call shrank the texts to 0.
                        examPlanText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                        examTimeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                        // The list can end up empty after filtering even though the server
                        // returned plans.
                        if (list.isEmpty()) {
                            // 没有考试计划
                            examPlanText.setText("暂无计划");
                            examTimeText.setText("");
                        } else {
                            // Each answer replaces the plans, so a header bound again does not
                            // add them twice, and the rotation starts again from the first.
                            examPlans.clear();
                            examPlans.addAll(list);
                            examPlanIndex = 0;
                            // 有考试计划
                            examPlanText.setTextColor(getResources().getColor(R.color.colorPrimary));
                            examTimeText.setTextColor(getResources().getColor(R.color.colorPrimary));

                            // list and examPlans hold the same plans here, so both calls show the
                            // first plan; the rotator shows the next one 5 seconds later.
                            examPlanText.animateText(examPlans.get(0).getIds());
                            examTimeText.animateText(list.get(0).getDistanceTimeFromNow());

                            // 轮播考试计划
                            handler.removeCallbacks(examPlanRotator);
                            handler.postDelayed(examPlanRotator, 5000);
                        }
                    } else {
                        // A null or empty list clears only the time text; the plan text keeps
                        // whatever it showed before.
                        examTimeText.setText("");
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorHelper.showError(activity, volleyError);
            }
        }), className);
    }

    /**
     * Shows the next plan every 5 seconds. It stops without reposting once examPlans is empty or
     * the text views are null. onRefresh and onDestroyView() also remove it.
     */
    private Runnable examPlanRotator = new Runnable() {
        @Override
        public void run() {
            if (examPlans.isEmpty() || examPlanText == null || examTimeText == null) {
                return;
            }

            // Pre-increments and wraps. With three plans, index 0 becomes 1, 1 becomes 2, and 2
            // becomes 3, which equals the size and so resets to 0.
            examPlanIndex = ++examPlanIndex == examPlans.size() ? 0 : examPlanIndex;

            examPlanText.animateText(examPlans.get(examPlanIndex).getIds());
            examTimeText.animateText(examPlans.get(examPlanIndex).getDistanceTimeFromNow());

            // Reposting itself is what keeps the rotation going; the early return above ends it.
            handler.postDelayed(this, 5000);
        }
    };

    // 显示图片数据
    private void showBanners(final List<Banner> banners, MZBannerView<Banner> bannerView) {
        // Pages switch every 3000 ms.
        bannerView.setDelayedTime(3000);
        bannerView.setBannerPageClickListener(new MZBannerView.BannerPageClickListener() {
            @Override
            public void onPageClick(View view, int i) {
                // Looks up the banner in the list given to this call. A page opens only when
                // getUrl is non-empty, but the web view receives getDetailUrl.
                Banner banner = banners.get(i);
                if (banner != null && !TextUtils.isEmpty(banner.getUrl())) {
                    Intent intent = new Intent(activity, OtherWebViewActivity.class);

                    intent.putExtra("URL", banner.getDetailUrl());
                    startActivity(intent);
                }
            }
        });

        // The library calls the creator for each page, and each BannerViewHolder loads its own
        // image.
        bannerView.setPages(banners, new MZHolderCreator() {
            @Override
            public MZViewHolder createViewHolder() {
                return new BannerViewHolder();
            }
        });

        bannerView.start();

        // Recording the start lets onResume() skip a second start call.
        bannerStarted = true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // invalidateOptionsMenu calls this again, so the menu is re-inflated with the icon from
        // the menu resource.
        inflater.inflate(R.menu.menu_fragment_main, menu);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Only the unread case changes the icon; when the flag is false the inflated icon is left
        // as is.
        if (hasUnreadMessage) {
            MenuItem item = menu.findItem(R.id.menu_message);
            item.setIcon(R.mipmap.icon_message_unread);
        }

        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_message:
                navigateTo(NoticeActivity.class);
                // The current date is stored under LOGIN_LAST each time the notices screen is
                // opened from the menu.
                PreferenceUtils.putValue(activity, "LOGIN_LAST", DateUtils.getCurrentDate());
                if (hasUnreadMessage) {
                    hasUnreadMessage = false;
                    // Rebuilding the menu drops the unread icon now that the flag is cleared.
                    activity.invalidateOptionsMenu();
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    // 加载最新消息
    private void loadNotice() {
        // Built with 1, 1 and the current date; only the first entry of the answer is used.
        String url = ApiUrls.getNoticeByDateUrl(1, 1, DateUtils.getCurrentDate());

        // The cookie is read once, when the request is built. getHeaders sends it under
        // "Cookie" only when it is non-empty, and otherwise sends no headers.
        String cookie = android.webkit.CookieManager.getInstance().getCookie(ApiUrls.getBaseUrl());

        VolleyManager.getInstance().addRequest(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                String json = ResponseDecoder.decode(s);

                if (!TextUtils.isEmpty(json)) {
                    List<Notice> list = gson.fromJson(json, new TypeToken<List<Notice>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        // A null element can come from the parsed JSON, hence the null check.
                        latestNotice = list.get(0);
                        if (latestNotice != null) {
                            showText(latestNotice.getAffichet_Name(), messageText);
                        } else {
                            showText("暂无消息", messageText);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                ErrorHelper.showError(activity, volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<String, String>();
                if (!TextUtils.isEmpty(cookie)) {
                    map.put("Cookie", cookie);
                }
                return map;
            }
        }, className);
    }

    // 加载消息列表
    public void loadMessages() {
        // The spinner stays on until the response clears it or showRequestError does.
        refreshLayout.setRefreshing(true);

        String url = ApiUrls.getNoticePageUrl(++pageIndex, pageSize);
        String cookie = android.webkit.CookieManager.getInstance().getCookie(ApiUrls.getBaseUrl());
        VolleyManager.getInstance().addRequest(new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                refreshLayout.setRefreshing(false);

                String json = ResponseDecoder.decode(s);
                // An empty decoded body or list ends load-more and rolls back pageIndex.
                if (TextUtils.isEmpty(json)) {
                    messageAdapter.loadMoreEnd();
                    pageIndex--;
                } else {
                    List<Message> list = gson.fromJson(json, new TypeToken<List<Message>>() {
                    }.getType());
                    if (list != null && !list.isEmpty()) {
                        // The adapter holds the messages list, so new rows are appended after the
                        // blank first entry.
                        messageAdapter.addData(list);
                        // Load-more is turned off in onRefresh, and this turns it back on once a
                        // page has arrived.
                        messageAdapter.setEnableLoadMore(true);

                        // A page shorter than pageSize is taken as the last one. For example, 20
                        // items keep load-more open and 13 items end it.
                        if (list.size() < pageSize) {
                            messageAdapter.loadMoreEnd();
                        } else {
                            messageAdapter.loadMoreComplete();
                        }
                    } else {
                        messageAdapter.loadMoreEnd();
                        pageIndex--;
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                showRequestError(volleyError);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> map = new HashMap<String, String>();
                if (!TextUtils.isEmpty(cookie)) {
                    map.put("Cookie", cookie);
                }
                return map;
            }
        }, className);
    }

    /**
     * Clears the spinner, shows the error and marks load-more failed so the list offers a retry.
     * Decrementing pageIndex makes the retry ask for the same page: if page 3 fails, pageIndex
     * drops to 2 and the next call asks for 3 again.
     */
    private void showRequestError(VolleyError volleyError) {
        refreshLayout.setRefreshing(false);

        ErrorHelper.showError(activity, volleyError);

        messageAdapter.loadMoreFail();
        pageIndex--;
    }

    @Override
    public void onLoadMoreRequested() {
        // Called by the adapter when the list is scrolled to its end while load-more is on.
        loadMessages();
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Position 0 is the blank header entry. Other rows open a web page built from the row's
        // KEY.
        if (position != 0 && messages.get(position) != null) {
            Intent intent = new Intent(activity, OtherWebViewActivity.class);
            intent.putExtra("URL", ApiUrls.getCampaignRevealUrl(messages.get(position).getKEY()));
            startActivity(intent);
        }
    }

    @Override
    public void onRefresh() {
        // Reset so the loadMessages call below asks for page 1.
        pageIndex = 0;

        // Stopped before examPlans is cleared; the rotator also returns early on an empty list.
        handler.removeCallbacks(examPlanRotator);

        // The blank first entry is put back so the header row survives, and its rebind from
        // notifyDataSetChanged reissues the banner and exam-plan requests.
        messages.clear();
        messages.add(new Message());
        examPlans.clear();

        // Handed the same list object, which the adapter keeps using for appended pages.
        messageAdapter.setNewData(messages);
        // Stays off until loadMessages gets a page back.
        messageAdapter.setEnableLoadMore(false);

        latestNotice = null;
        messageAdapter.notifyDataSetChanged();

        // Unlike onCreateView, this calls loadNotice without checking the login state.
        loadNotice();
        loadMessages();
    }

    /**
     * One instance per banner page: the library calls createView to build the page, then onBind to
     * fill it.
     */
    public static class BannerViewHolder implements MZViewHolder<Banner> {

        private ImageView bannerImage;

        @Override
        public void onBind(Context context, int position, Banner banner) {
            // 数据绑定
            loadImage(context, position, banner);
        }

        @Override
        public View createView(Context context) {
            // 返回页面布局
            View view = LayoutInflater.from(context).inflate(R.layout.banner_item, null);
            // Kept in a field so loadImage can draw into the view created here.
            bannerImage = (ImageView) view.findViewById(R.id.banner_image);

            return view;
        }

        public void loadImage(Context context, int position, Banner banner) {
            // With the memory cache skipped and no disk cache, every bind loads the picture from
            // its URL again.
            Glide.with(context).load(banner.getRealPicUrl())
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(R.mipmap.image_error)
                    .placeholder(R.mipmap.loading)
                    .into(bannerImage);
        }
    }

    /**
     * Null or empty text, or a null view, leaves the view unchanged. For example, before the
     * header is bound messageText is null, so loadNotice's call does nothing and the header bind
     * shows latestNotice later.
     */
    private void showText(String text, TextView textView) {
        if (text != null && textView != null && !text.isEmpty()) {
            textView.setText(text);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shown fragment's toolbar is the action bar, so that its options menu shows there.
        if (!isHidden()) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        // bannerStarted is false only before the first showBanners or after onStop, so this
        // restarts a banner that was paused.
        if (bannerView != null && !bannerStarted) {
            bannerView.start();
        }
    }

    /**
     * Called when the fragment is shown or hidden within its activity; when shown, it hands its
     * toolbar back to the activity as the action bar.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        // The flag is cleared so the next onResume() starts the banner again.
        if (bannerView != null) {
            // Pauses page switching while the fragment is stopped.
            bannerView.pause();
            bannerStarted = false;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id. The three "more" links open list screens, and the notice text and
        // exam-plan area open dialogs.
        switch (v.getId()) {
            case R.id.tv_exam_plan_more:
                navigateTo(ExamPlanActivity.class);
                break;
            case R.id.tv_message_more:
                navigateTo(MessageActivity.class);
                break;
            case R.id.tv_more:
                navigateTo(NoticeActivity.class);
                break;

            case R.id.tv_message:
                // Does nothing until a notice has loaded. The empty button listener still lets the
                // OK button close the dialog, as alert dialog buttons do.
                if (latestNotice != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle(latestNotice.getAffichet_Name())
                            .setMessage(latestNotice.getAffichet_Content())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                }
                break;

            case R.id.ll_exam_plan_content:
                // The dialog joins the plan text now on screen with the time of the plan at
                // examPlanIndex, the same plan the rotator last showed.
                if (!examPlans.isEmpty() && examPlanText != null) {
                    new AlertDialog.Builder(activity)
                            .setTitle("考试信息")
                            .setMessage(examPlanText.getText().toString() + "\r\n考试时间:" + examPlans.get(examPlanIndex).getTime())
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            })
                            .create()
                            .show();
                }
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Removing the pending post stops the 5-second rotation from running after onDestroyView().
        if (handler != null) {
            // Removing it here matters because the rotator only checks for null views, which
            // onDestroyView does not reset.
            handler.removeCallbacks(examPlanRotator);
        }
    }
}

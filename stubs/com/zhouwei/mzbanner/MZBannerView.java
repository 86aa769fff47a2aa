// Replacement for the banner library's view (not served by any registry): written from this
// project's calls. A pager of one page per item, each made by a holder; between start and pause it
// moves to the next page every setDelayedTime ms, wrapping at the end; a tapped page is reported.
package com.zhouwei.mzbanner;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zhouwei.mzbanner.holder.MZHolderCreator;
import com.zhouwei.mzbanner.holder.MZViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MZBannerView<T> extends FrameLayout {

    public interface BannerPageClickListener {
        void onPageClick(View view, int position);
    }

    private final ViewPager viewPager;
    private final Handler handler = new Handler();
    private List<T> pages = new ArrayList<>();
    private MZHolderCreator holderCreator;
    private BannerPageClickListener pageClickListener;
    private int delayedTime = 3000;
    private boolean running;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (running && pages.size() > 1) {
                // From the last page this scrolls back to page 0 past every page between, while
                // the library's loop mode keeps moving forward onto the first item.
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pages.size());
            }
            if (running) {
                handler.postDelayed(this, delayedTime);
            }
        }
    };

    public MZBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setDelayedTime(int delayedTime) {
        this.delayedTime = delayedTime;
    }

    public void setBannerPageClickListener(BannerPageClickListener listener) {
        pageClickListener = listener;
    }

    public void setPages(List<T> pages, MZHolderCreator holderCreator) {
        this.pages = pages;
        this.holderCreator = holderCreator;
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return MZBannerView.this.pages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            @SuppressWarnings("unchecked")
            public Object instantiateItem(ViewGroup container, final int position) {
                MZViewHolder<T> holder = MZBannerView.this.holderCreator.createViewHolder();
                View page = holder.createView(container.getContext());
                holder.onBind(container.getContext(), position, MZBannerView.this.pages.get(position));
                page.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (pageClickListener != null) {
                            pageClickListener.onPageClick(v, position);
                        }
                    }
                });
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }

    public void start() {
        pause();
        running = true;
        handler.postDelayed(advance, delayedTime);
    }

    public void pause() {
        running = false;
        handler.removeCallbacks(advance);
    }
}

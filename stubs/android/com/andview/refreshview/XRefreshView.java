// Stand-in for XRefreshView (com.andview.refreshview), which no registry here serves: a vertical
// layout around its list (the child given in layout XML) with a header and a footer built in code.
// Pulling the list down at its top and letting go past the header's height calls onRefresh(true);
// scrolling to the list's end with pull-load enabled calls onLoadMore(false). The list's scroll
// events are passed on to the listener of setOnAbsListViewScrollListener.
package com.andview.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class XRefreshView extends LinearLayout {

    public interface XRefreshViewListener {
        void onRefresh(boolean isPullDown);

        void onLoadMore(boolean isSilence);

        void onRelease(float direction);
    }

    public static class SimpleXRefreshListener implements XRefreshViewListener {
        @Override
        public void onRefresh(boolean isPullDown) {
        }

        @Override
        public void onLoadMore(boolean isSilence) {
        }

        @Override
        public void onRelease(float direction) {
        }
    }

    private final TextView header;
    private final TextView footer;
    private final int touchSlop;
    private final int refreshHeight;
    private AbsListView list;
    private XRefreshViewListener listener;
    private AbsListView.OnScrollListener scrollListener;
    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable;
    private boolean moveHeadWhenDisablePullRefresh = true;
    private boolean refreshing;
    private boolean loading;
    private boolean pulling;
    private float downY;
    private int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    private long lastRefreshTime = -1;

    public XRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
        // The header and footer are plain text views with fixed Chinese labels here, while
        // XRefreshView's own header shows an arrow, a progress indicator and the last refresh
        // time.
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setText("正在加载...");
        footer.setVisibility(GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        View content = getChildAt(0);
        if (content != null) {
            LayoutParams params = (LayoutParams) content.getLayoutParams();
            params.height = 0;
            params.weight = 1;
            content.setLayoutParams(params);
            list = findList(content);
        }
        addView(header, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        addView(footer, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (list != null) {
            list.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int state) {
                    scrollState = state;
                    if (state == SCROLL_STATE_IDLE) {
                        checkLoadMore();
                    }
                    if (scrollListener != null) {
                        scrollListener.onScrollStateChanged(view, state);
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // Only a scroll by the user loads more, not a layout pass of a short list.
                    if (scrollState != SCROLL_STATE_IDLE) {
                        checkLoadMore();
                    }
                    if (scrollListener != null) {
                        scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                    }
                }
            });
        }
    }

    /**
     * Pull-to-refresh and load-more only work when an AbsListView is found, searching the content
     * depth-first. XRefreshView itself also drives other content such as a RecyclerView or a
     * ScrollView. With no such list here, list stays null, atTop() then treats the view as always
     * at its top, and no load-more is ever triggered.
     */
    private static AbsListView findList(View view) {
        if (view instanceof AbsListView) {
            return (AbsListView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                AbsListView found = findList(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private void checkLoadMore() {
        if (pullLoadEnable && !loading && !refreshing && list.getCount() > 0
                && list.getLastVisiblePosition() == list.getCount() - 1) {
            loading = true;
            footer.setVisibility(VISIBLE);
            if (listener != null) {
                // isSilence is always false here because this stub offers no silent load-more
                // mode, unlike XRefreshView.
                listener.onLoadMore(false);
            }
        }
    }

    private boolean atTop() {
        return list == null || list.getChildCount() == 0
                || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
    }

    private boolean canPull() {
        return !refreshing && (pullRefreshEnable || moveHeadWhenDisablePullRefresh) && atTop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (ev.getY() - downY > touchSlop && canPull()) {
                    pulling = true;
                }
                break;
        }
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!pulling && ev.getY() - downY > touchSlop && canPull()) {
                    pulling = true;
                }
                if (pulling) {
                    int height = (int) Math.max(0, (ev.getY() - downY) / 2);
                    setHeaderHeight(height);
                    String text = height >= refreshHeight && pullRefreshEnable ? "松开刷新" : "下拉刷新";
                    if (lastRefreshTime > 0) {
                        text += "\n上次刷新：" + new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date(lastRefreshTime));
                    }
                    header.setText(text);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling) {
                    pulling = false;
                    if (listener != null) {
                        listener.onRelease(ev.getY() - downY);
                    }
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && pullRefreshEnable
                            && header.getLayoutParams().height >= refreshHeight) {
                        startRefresh();
                    } else {
                        setHeaderHeight(0);
                    }
                }
                return true;
        }
        return false;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = header.getLayoutParams();
        params.height = height;
        header.setLayoutParams(params);
    }

    private void startRefresh() {
        refreshing = true;
        setHeaderHeight(refreshHeight);
        header.setText("正在刷新...");
        if (listener != null) {
            listener.onRefresh(true);
        }
    }

    public void stopRefresh() {
        refreshing = false;
        lastRefreshTime = System.currentTimeMillis();
        // The header snaps shut at once here, where XRefreshView scrolls it back with an
        // animation.
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setVisibility(GONE);
    }

    public void restoreLastRefreshTime(long lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public long getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
    }

    /** With pull refresh off, the header still follows the finger (and springs back) when this is on. */
    public void setMoveHeadWhenDisablePullRefresh(boolean moveHead) {
        moveHeadWhenDisablePullRefresh = moveHead;
    }

    /** On: refreshes once as soon as the view is laid out, as if pulled. */
    public void setAutoRefresh(boolean autoRefresh) {
        if (autoRefresh) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (pullRefreshEnable && !refreshing) {
                        startRefresh();
                    }
                }
            });
        }
    }

    public void setXRefreshViewListener(XRefreshViewListener listener) {
        this.listener = listener;
    }

    public void setOnAbsListViewScrollListener(AbsListView.OnScrollListener listener) {
        scrollListener = listener;
    }
}

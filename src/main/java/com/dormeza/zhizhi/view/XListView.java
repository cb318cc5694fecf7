/*
 * ListView with a pull-to-refresh header and a load-more footer, reporting both to an
 * IXListViewListener. Dragging down at the top grows the header from its collapsed height of 1;
 * releasing above PULL_LOAD_MORE_DELTA sets the refreshing flag, holds the header open and calls
 * onRefresh until stopRefresh collapses it. Loading more, started by a footer tap or by reaching
 * the bottom, sets its own flag until stopLoadMore or setPullLoadEnable clears it, so triggers
 * while busy are ignored. The list registers itself as its own scroll listener and forwards events
 * to any outside listener.
 */
package com.dormeza.zhizhi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的列表。第一行是刷新用的头部，所以点击位置要减一
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
    //下拉超过这个高度松开就刷新
    private static final int PULL_LOAD_MORE_DELTA = 50;
    private TextView mHeaderView;
    public View mFooterView;
    private TextView mFooterText;
    private IXListViewListener mListViewListener;
    private OnScrollListener mScrollListener;
    private boolean mEnablePullRefresh = true;
    private boolean mEnablePullLoad = true;
    private boolean mPullRefreshing = false;
    private boolean mPullLoading = false;
    private boolean mIsFooterReady = false;
    /**
     * -1 means no drag is recorded; onTouchEvent then takes the current position as the start.
     */
    private float mLastY = -1;
    private String mRefreshTime = "";

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = new TextView(context);
        mHeaderView.setGravity(Gravity.CENTER);
        // Height 1 is the collapsed state throughout; setHeaderHeight clears the text at 1 or
        // less.
        mHeaderView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
        addHeaderView(mHeaderView);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setPadding(0, 20, 0, 20);
        mFooterText.setText("查看更多");
        mFooterView = mFooterText;
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Added only on the first call, so setting another adapter does not add the footer twice.
        if (!mIsFooterReady) {
            mIsFooterReady = true;
            addFooterView(mFooterView);
        }
        super.setAdapter(adapter);
    }

    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        // Also clears a pending load, so stopLoadMore will not overwrite the text set here.
        mPullLoading = false;
        mFooterText.setText(enable ? "查看更多" : "没有更多了");
    }

    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            // Collapsing to 1 also clears the header text.
            setHeaderHeight(1);
        }
    }

    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            mFooterText.setText("查看更多");
        }
    }

    public void setRefreshTime(String time) {
        mRefreshTime = time;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListViewListener = l;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Kept instead of passed to super, because the list itself stays the registered scroll
        // listener; events are forwarded from onScrollStateChanged and onScroll.
        mScrollListener = l;
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        lp.height = height;
        mHeaderView.setLayoutParams(lp);
        if (height <= 1) {
            mHeaderView.setText("");
        } else if (mPullRefreshing) {
            mHeaderView.setText("正在刷新...");
        } else {
            // The text flips at the threshold: at 60 px it asks to release, at 40 px to pull, each
            // followed by the last refresh time.
            mHeaderView.setText((height > PULL_LOAD_MORE_DELTA ? "松开刷新" : "下拉刷新") + "  上次更新：" + mRefreshTime);
        }
    }

    private void startLoadMore() {
        // Ignored while a load runs, when loading is disabled or when no listener is set.
        if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
            mPullLoading = true;
            mFooterText.setText("正在加载...");
            mListViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // Only at the top of the list, and either already pulled open or moving down, so
                // an upward move can shrink an open header back toward 1.
                if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
                        && (mHeaderView.getLayoutParams().height > 1 || deltaY > 0)) {
                    // Damped by 1.8 so the header grows slower than the finger; e.g. a 90 px drag
                    // adds 50 px. Returning true keeps the list from scrolling while the header is
                    // pulled.
                    setHeaderHeight(Math.max(1, (int) (mHeaderView.getLayoutParams().height + deltaY / 1.8f)));
                    return true;
                }
                break;
            default:
                // Every other action, including up and cancel, ends the drag.
                mLastY = -1;
                if (mHeaderView.getLayoutParams().height > PULL_LOAD_MORE_DELTA && mEnablePullRefresh
                        && !mPullRefreshing && mListViewListener != null) {
                    mPullRefreshing = true;
                    // Held at the threshold height while refreshing, so the header shows its
                    // refreshing text until stopRefresh.
                    setHeaderHeight(PULL_LOAD_MORE_DELTA);
                    mListViewListener.onRefresh();
                } else if (!mPullRefreshing) {
                    // A short pull snaps back to 1; during a refresh the header is left as it is.
                    setHeaderHeight(1);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        //滑到底部时自动加载更多
        if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
                && getLastVisiblePosition() == getAdapter().getCount() - 1 && getFirstVisiblePosition() > 0) {
            // Needs the last row visible and the list scrolled past its first row, so a list that
            // fits on screen loads more only by a footer tap; getAdapter counts the header and
            // footer rows here.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // An OnXScrollListener also gets onXScrolling on every scroll callback, before the normal
        // onScroll.
        if (mScrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) mScrollListener).onXScrolling(this);
        }
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    /**
     * 刷新和加载更多的回调
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * 滚动时也会收到 onXScrolling
     */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);
    }
}

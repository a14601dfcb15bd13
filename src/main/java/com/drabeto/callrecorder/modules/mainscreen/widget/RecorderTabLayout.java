/*
 * Draws a four-tab header that follows a ViewPager. Tab labels are dimmed or whitened, and a thin
 * white bar under them slides between labels as pages scroll. setupWithViewPager hooks the pager,
 * and tab clicks move it through selectTab. The pager's onPageScrolled then stores the page
 * position and offset, and updateIndicatorPosition turns them into bar edges from the labels'
 * bounds. draw paints the bar over the children, and each scroll-state change recolors the labels
 * from the stored position.
 */
package com.drabeto.callrecorder.modules.mainscreen.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import androidx.core.view.ViewCompat;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.call.recorder.pro.R;

import app.core.MediaUtils;

/**
 * 头部有四个 Tab 按钮
 */
public class RecorderTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Set by setupWithViewPager and needed by selectTab to switch pages when a tab is clicked.
     */
    private ViewPager mViewPager;

    /**
     * 当前选中的Tab position.
     */
    private int mSelectedPosition = -1;

    //indicator 画笔
    private Paint mPaint;
    //indicator 上下宽度
    private int mIndicatorHeight;
    //indicator 左右坐标
    private int mIndicatorLeft = -1, mIndicatorRight = -1;

    /**
     * 统计在 position 页面偏移比例，用于判断滑动的比例和方向
     */
    private float mSelectionOffset;

    /**
     * 监控ViewPager ScrollState
     */
    private int mPreviousScrollState, mScrollState;

    /**
     * Tab TextView
     */
    private TextView mTextView[];

    public RecorderTabLayout(Context context) {
        super(context);
        init(context);
    }

    public RecorderTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RecorderTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all constructors. Clearing the will-not-draw flag makes the framework call draw on
     * this layout, which paints the indicator. It then prepares the 2dp white indicator paint and
     * inflates the four tabs into this view.
     */
    private void init(Context context) {
        this.setWillNotDraw(false);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mIndicatorHeight = MediaUtils.dpToPx(context, 2.0F);

        LayoutInflater.from(context).inflate(R.layout.cx, this);

        View tab0View = this.findViewById(R.id.s4);
        View tab1View = this.findViewById(R.id.s6);
        View tab2View = this.findViewById(R.id.tm);
        View tab3View = this.findViewById(R.id.to);

        mTextView = new TextView[4];
        mTextView[0] = (TextView) this.findViewById(R.id.s5);
        mTextView[1] = (TextView) this.findViewById(R.id.s7);
        mTextView[2] = (TextView) this.findViewById(R.id.tn);
        mTextView[3] = (TextView) this.findViewById(R.id.tp);

        tab0View.setOnClickListener(this);
        tab1View.setOnClickListener(this);
        tab2View.setOnClickListener(this);
        tab3View.setOnClickListener(this);

        // The tags hold the tab index that onClick hands to selectTab, matching the pager's page
        // order 0 to 3.
        tab0View.setTag(0);
        tab1View.setTag(1);
        tab2View.setTag(2);
        tab3View.setTag(3);

        mTextView[0].setTextColor(Color.WHITE);
        // White with alpha 122 of 255, about half opacity. This dimmed color marks unselected tabs
        // while tab 0 starts white.
        mTextView[1].setTextColor(122 << 24 | (0xffffff));
        mTextView[2].setTextColor(122 << 24 | (0xffffff));
        mTextView[3].setTextColor(122 << 24 | (0xffffff));
    }

    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        mViewPager = viewPager;
    }

    /**
     * Calls setCurrentItem only for a different tab. The pager's scroll callbacks that follow move
     * the indicator and, on state changes, recolor the labels.
     */
    private void selectTab(int position, boolean isClick) {
        if (mSelectedPosition != position) {
            mViewPager.setCurrentItem(position);
        }
        mSelectedPosition = position;
    }

    /**
     * 设置 position tab 位置和偏移量
     *
     * @param position     tab position
     * @param positionOffset 位置偏移
     * @param updateIndicator
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateIndicator) {

        // Positions beyond the number of direct children are dropped, because the indicator math
        // reads four direct children, each a ViewGroup whose first child is the label.
        if (position < 0 || position >= this.getChildCount()) {
            return;
        }

        setIndicatorPositionFromTabPosition(position, positionOffset);

    }

    private void setIndicatorPositionFromTabPosition(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        updateIndicatorPosition();
    }

    /**
     * Collects the left and right edges of all four labels, then either interpolates between the
     * selected label and the next one or snaps to the selected label, and hands the result to
     * setIndicatorPosition.
     */
    private void updateIndicatorPosition() {

        final View parentView0 = getChildAt(0);
        final View childView0 = ((ViewGroup) parentView0).getChildAt(0);

        final View parentView1 = getChildAt(1);
        final View childView1 = ((ViewGroup) parentView1).getChildAt(0);

        final View parentView2 = getChildAt(2);
        final View childView2 = ((ViewGroup) parentView2).getChildAt(0);

        final View parentView3 = getChildAt(3);
        final View childView3 = ((ViewGroup) parentView3).getChildAt(0);

        int left, right;

        // Tab 0 uses the label's left within its own container. Tabs 1 to 3 add their container's
        // left to place the label in this layout's coordinates.
        left = childView0.getLeft();
        right = left + childView0.getWidth();

        int parent1ViewLeft = parentView1.getLeft();

        final int nextTabLeft = parent1ViewLeft + childView1.getLeft();
        final int nextTabRight = nextTabLeft + childView1.getWidth();

        int parent2ViewLeft = parentView2.getLeft();

        final int next2TabLeft = parent2ViewLeft + childView2.getLeft();
        final int next2TabRight = next2TabLeft + childView2.getWidth();

        int parent3ViewLeft = parentView3.getLeft();

        final int next3TabLeft = parent3ViewLeft + childView3.getLeft();
        final int next3TabRight = next3TabLeft + childView3.getWidth();
        // A positive offset means the pager is between mSelectedPosition and the next page, so the
        // edges blend linearly. Position 1 with offset 0.25 and labels at 200..260 and 400..460
        // gives 250..310.
        if (mSelectionOffset > 0f) {
            if (mSelectedPosition == 0) {
                left = (int) ((left * (1f - mSelectionOffset) + nextTabLeft * mSelectionOffset));
                right = (int) (right * (1f - mSelectionOffset) + nextTabRight * mSelectionOffset);

            } else if (mSelectedPosition == 1) {
                left = (int) ((nextTabLeft * (1f - mSelectionOffset) + next2TabLeft * mSelectionOffset));
                right = (int) (nextTabRight * (1f - mSelectionOffset) + next2TabRight * mSelectionOffset);

            } else if (mSelectedPosition == 2) {
                left = (int) ((next2TabLeft * (1f - mSelectionOffset) + next3TabLeft * mSelectionOffset));
                right = (int) (next2TabRight * (1f - mSelectionOffset) + next3TabRight * mSelectionOffset);

            } else {
                left = (int) ((nextTabLeft * (1f - mSelectionOffset) + next2TabLeft * mSelectionOffset));
                right = (int) (nextTabRight * (1f - mSelectionOffset) + next2TabRight * mSelectionOffset);

            }
        } else {
            // At rest the bar takes the selected label's edges. Position 0 keeps the first label's
            // values computed above.
            if (mSelectedPosition == 0) {
                //第一个 Tab 保持自身坐标

            } else if (mSelectedPosition == 1) {
                left = nextTabLeft;
                right = nextTabRight;

            } else if (mSelectedPosition == 2) {
                left = next2TabLeft;
                right = next2TabRight;
            } else {
                left = next3TabLeft;
                right = next3TabRight;
            }
        }

        setIndicatorPosition(left, right);
    }

    /**
     * Redraws on the next animation frame only when an edge actually changed, so repeated
     * callbacks at the same pixels cost nothing.
     */
    private void setIndicatorPosition(int left, int right) {
        if (left != mIndicatorLeft || right != mIndicatorRight) {
            mIndicatorLeft = left;
            mIndicatorRight = right;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * The bar covers the bottom mIndicatorHeight pixels. The starting -1 edges keep it hidden
     * until the first scroll callback sets real ones.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (mIndicatorLeft >= 0 && mIndicatorRight > mIndicatorLeft) {
            canvas.drawRect(mIndicatorLeft, getHeight() - mIndicatorHeight, mIndicatorRight, getHeight(), mPaint);
        }
    }

    /**
     * ViewPager passes the left page of the pair being crossed and a 0..1 offset toward the next
     * page. These become mSelectedPosition and mSelectionOffset.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        setScrollPosition(position, positionOffset, mScrollState == ViewPager.SCROLL_STATE_DRAGGING || (mScrollState == ViewPager.SCROLL_STATE_SETTLING && mPreviousScrollState == ViewPager.SCROLL_STATE_DRAGGING));
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Records the previous state so onPageScrolled can recognize a settle that follows a drag. It
     * then recolors the labels, so colors change at drag, settle and idle transitions rather than
     * every frame.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        this.mPreviousScrollState = this.mScrollState;
        this.mScrollState = state;
        updateTabTextStyle();
    }

    /**
     * Resets all four labels to the dimmed color and then whitens the one at mSelectedPosition,
     * leaving a single white label once a position has been stored.
     */
    private void updateTabTextStyle() {
        //先改变所有颜色
        for (TextView tabText : mTextView) {
            tabText.setTextColor(122 << 24 | (0xffffff));
        }
        //改变颜色
        if (mSelectedPosition != -1) {
            mTextView[mSelectedPosition].setTextColor(Color.WHITE);
        }
    }

    /**
     * The tag set in init is the tab index, 0 to 3.
     */
    @Override
    public void onClick(View v) {
        selectTab((int) v.getTag(), true);
    }
}

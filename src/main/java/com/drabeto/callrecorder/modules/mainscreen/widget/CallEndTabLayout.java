/*
 * Draws a two-tab header that follows a ViewPager. Each tab label is recolored, and a thin white
 * bar under the labels slides between them as pages scroll. setupWithViewPager connects the pager,
 * and clicks go back to it. The pager's scroll callbacks feed onPageScrolled, which stores the
 * page position and offset and recomputes the bar's left and right edges from the label bounds.
 * draw paints the bar once those edges are set, and scroll-state changes repaint the label colors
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

public class CallEndTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Assigned only in setupWithViewPager and used by selectTab to switch pages when a tab is
     * clicked.
     */
    private ViewPager viewPager;

    /**
     * 当前选中的Tab position.
     */
    private int selectedPosition = -1;

    //indicator 画笔
    private Paint indicatorPaint;
    //indicator 上下宽度
    private int indicatorHeight;
    //indicator 左右坐标
    private int indicatorLeft = -1, indicatorRight = -1;

    /**
     * 统计在 position 页面偏移比例，用于判断滑动的比例和方向
     */
    private float selectionOffset;

    /**
     * 监控ViewPager ScrollState
     */
    private int previousScrollState, scrollState;

    /**
     * Tab TextView
     */
    private TextView tabTextView[];

    public CallEndTabLayout(Context context) {
        super(context);
        init(context);
    }

    public CallEndTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CallEndTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Shared by all constructors. Clearing the will-not-draw flag makes the framework call draw on
     * this layout; without it the overridden draw that paints the indicator would be skipped. It
     * then prepares the 2dp white indicator paint and inflates the tab layout into this view.
     */
    private void init(Context context) {
        this.setWillNotDraw(false);
        indicatorPaint = new Paint();
        indicatorPaint.setAntiAlias(true);
        indicatorPaint.setColor(Color.WHITE);
        indicatorHeight = MediaUtils.dpToPx(context, 2.0F);

        LayoutInflater.from(context).inflate(R.layout.cf, this);

        View tab0View = this.findViewById(R.id.s4);
        View tab1View = this.findViewById(R.id.s6);

        tabTextView = new TextView[2];
        tabTextView[0] = (TextView) this.findViewById(R.id.s5);
        tabTextView[1] = (TextView) this.findViewById(R.id.s7);

        tab0View.setOnClickListener(this);
        tab1View.setOnClickListener(this);

        // The tags carry the tab index that onClick passes to selectTab, so they line up with the
        // ViewPager's page order.
        tab0View.setTag(0);
        tab1View.setTag(1);

        tabTextView[0].setTextColor(Color.WHITE);
        // Tab 0 starts white. The other label gets white with alpha 122 of 255, roughly half
        // opacity, which is the same dimmed color updateTabTextStyle applies.
        tabTextView[1].setTextColor(122 << 24 | (0xffffff));
    }

    public void setupWithViewPager(ViewPager viewPager) {
        viewPager.addOnPageChangeListener(this);
        this.viewPager = viewPager;
    }

    /**
     * The pager is moved only when the clicked tab differs from the stored position. Its scroll
     * callbacks then update the indicator, and its scroll-state changes update the label colors.
     */
    private void selectTab(int position, boolean isClick) {
        if (selectedPosition != position) {
            viewPager.setCurrentItem(position);
        }
        this.selectedPosition = position;
    }

    /**
     * 设置 position tab 位置和偏移量
     *
     * @param position     tab position
     * @param positionOffset 位置偏移
     * @param updateIndicator
     */
    public void setScrollPosition(int position, float positionOffset, boolean updateIndicator) {

        // Positions outside the number of direct children are ignored, since
        // updateIndicatorPosition reads each direct child as a ViewGroup whose first child is the
        // label.
        if (position < 0 || position >= this.getChildCount()) {
            return;
        }

        setIndicatorPositionFromTabPosition(position, positionOffset);

    }

    private void setIndicatorPositionFromTabPosition(int position, float positionOffset) {
        this.selectedPosition = position;
        this.selectionOffset = positionOffset;
        updateIndicatorPosition();
    }

    /**
     * Takes the first label's left and width, and the second label's left plus its container's
     * left. A positive offset blends the two linearly: offset 0.5 with labels at 20..80 and
     * 200..260 gives 110..170. With no offset, the bar sits under the first label at position 0
     * and under the second label otherwise.
     */
    private void updateIndicatorPosition() {

        final View parentView0 = getChildAt(0);
        final View childView0 = ((ViewGroup) parentView0).getChildAt(0);

        final View parentView1 = getChildAt(1);
        final View childView1 = ((ViewGroup) parentView1).getChildAt(0);

        int left, right;

        left = childView0.getLeft();
        right = left + childView0.getWidth();

        int parent1ViewLeft = parentView1.getLeft();

        final int nextTabLeft = parent1ViewLeft + childView1.getLeft();
        final int nextTabRight = nextTabLeft + childView1.getWidth();
        if (selectionOffset > 0f) {
            left = (int) ((left * (1f - selectionOffset) + nextTabLeft * selectionOffset));
            right = (int) (right * (1f - selectionOffset) + nextTabRight * selectionOffset);
        } else {
            if (selectedPosition != 0){
                left = nextTabLeft;
                right = nextTabRight;
            }
        }

        setIndicatorPosition(left, right);
    }

    /**
     * Only a real change posts an invalidate for the next animation frame, so repeated callbacks
     * with the same edges cause no redraw.
     */
    private void setIndicatorPosition(int left, int right) {
        if (left != indicatorLeft || right != indicatorRight) {
            indicatorLeft = left;
            indicatorRight = right;
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    /**
     * Painted after super.draw so the bar lies over the children, filling the bottom
     * indicatorHeight pixels. The initial -1 edges keep it hidden until the first scroll callback.
     */
    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);

        if (indicatorLeft >= 0 && indicatorRight > indicatorLeft) {
            canvas.drawRect(indicatorLeft, getHeight() - indicatorHeight, indicatorRight, getHeight(), indicatorPaint);
        }
    }

    /**
     * ViewPager reports the left page of the pair being crossed plus a 0..1 offset toward the next
     * page, which is what updateIndicatorPosition interpolates.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        setScrollPosition(position, positionOffset, scrollState == ViewPager.SCROLL_STATE_DRAGGING || (scrollState == ViewPager.SCROLL_STATE_SETTLING && previousScrollState == ViewPager.SCROLL_STATE_DRAGGING));
    }

    @Override
    public void onPageSelected(int position) {

    }

    /**
     * Keeps the previous state so onPageScrolled can recognize a settle that follows a drag, then
     * recolors the labels for the current selectedPosition.
     */
    @Override
    public void onPageScrollStateChanged(int state) {
        this.previousScrollState = this.scrollState;
        this.scrollState = state;
        updateTabTextStyle();
    }

    /**
     * Dims every label first and then whitens only the selected one, so a single label is white
     * whenever a position is stored.
     */
    private void updateTabTextStyle() {
        //先改变所有颜色
        for (TextView tabText : tabTextView) {
            tabText.setTextColor(122 << 24 | (0xffffff));
        }
        //改变颜色
        if (selectedPosition != -1) {
            tabTextView[selectedPosition].setTextColor(Color.WHITE);
        }
    }

    @Override
    public void onClick(View v) {
        selectTab((int) v.getTag(), true);
    }
}

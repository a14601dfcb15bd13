/*
 * Draws thin dividers between RecyclerView items using the theme's listDivider drawable. The
 * constructor accepts only the two LinearLayoutManager orientations and reads the drawable.
 * getItemOffsets reserves dividerHeight pixels below every item, and onDraw paints one strip per
 * laid-out child. In a vertical list the strip lies under each child across the padded width; in a
 * horizontal list it lies right of each child across the padded height.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private int orientation;// 布局方向

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };

    private Drawable divider;// 分割线的图片

    /**
     * Thickness in pixels, used both for the reserved offset and for the drawn strip.
     */
    private int dividerHeight = 1;// 分割线的高度

    private Paint paint;// 定义画笔，给分割线设置颜色

    /**
     * 初始化分割线的方法
     *
     * @param context     上下文对象
     * @param orientation 布局的方向
     */
    public DividerItemDecoration(Context context, int orientation) {

        // LinearLayoutManager.HORIZONTAL is 0 and VERTICAL is 1; any other value fails here,
        // before any field is set.
        if (orientation != LinearLayoutManager.VERTICAL && orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }

        this.orientation = orientation;
        // 获取系统的listDivider属性
        TypedArray types = context.obtainStyledAttributes(ATTRS);
        // 获得分割线图片
        divider = types.getDrawable(0);
        // Returns the TypedArray to the framework's pool; the drawable read before this stays
        // usable.
        types.recycle();
    }

    /**
     * 表示RecyclerView绘制分割线
     */
    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        // A vertical list gets horizontal strips below each child, in the gap getItemOffsets
        // reserves.
        if (orientation == LinearLayoutManager.VERTICAL) {
            drawHorizontal(c, parent);
        } else {
            drawVertical(c, parent);
        }
    }

    /**
     * 绘制水平方向分割线
     */
    private void drawHorizontal(Canvas canvas, RecyclerView parent) {

        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        // getChildCount counts only children currently laid out, so dividers are drawn just for
        // items on screen.
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Example: a child whose bottom is 200 with bottomMargin 0 gets a strip from 200 to
            // 201, which is inside the 1-pixel gap getItemOffsets added.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            // The theme may have no listDivider, which leaves divider null, so it is checked for
            // each child rather than assumed.
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }


        }
    }

    /**
     * 绘制垂直方向分割线
     */
    private void drawVertical(Canvas canvas, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight()
                - parent.getPaddingBottom();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child
                    .getLayoutParams();
            // Example: a child whose right edge is 120 with rightMargin 4 gets a strip from 124 to
            // 125 spanning the padded height.
            final int left = child.getRight() + params.rightMargin;
            final int right = left + dividerHeight;
            if (divider != null) {
                divider.setBounds(left, top, right, bottom);
                divider.draw(canvas);
            }
            if (paint != null) {
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 表示RecyclerView的每一个Item之间添加内容，从而达到添加分割线的效果
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Every item, the last one included, gets the extra bottom space.
        outRect.set(0, 0, 0, dividerHeight);
    }
}

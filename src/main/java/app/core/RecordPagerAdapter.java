/*
 * Serves a fixed list of prebuilt views to a ViewPager. The pager adds a page's view to its
 * container when the page is needed and removes it when the page is dropped. The view itself
 * serves as the page's key object.
 */
package app.core;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager adapter over ready-made views, one page per view, as the after-call screen's
 * "Function" and "History" pages.
 */
public class RecordPagerAdapter extends PagerAdapter {

    private List<View> views = new ArrayList<View>();

    /**
     * The list is held as given, not copied. notifyDataSetChanged makes the pager read getCount
     * again.
     */
    public void setViews(List<View> views) {
        this.views = views;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}

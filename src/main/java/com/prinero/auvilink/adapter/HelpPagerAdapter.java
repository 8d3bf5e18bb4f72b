/*
 * Supplies the four help pages shown in a ViewPager. Each page is one inflated layout with a
 * background image and back, left and right buttons, all wired to the caller's click listener.
 * Destroyed pages are kept in recycleViews, and instantiateItem reuses the last one before
 * inflating anything new. The holder is the page key, so isViewFromObject compares its view.
 */
package com.prinero.auvilink.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.amcap.jsx.R;

import java.util.ArrayList;

public class HelpPagerAdapter extends PagerAdapter {
    public View.OnClickListener onClick;
    public  int[] imgId = new int[]{R.drawable.help_page0,
            R.drawable.help_page1,
            R.drawable.help_page2,
            R.drawable.help_page3,
    };

    public HelpPagerAdapter(View.OnClickListener onClick) {
        this.onClick = onClick;
    }

    public class ViewHolder {
        View view;
        View bg;
        ImageView back;
        ImageView right;
        ImageView left;
    }

    public ArrayList<ViewHolder> recycleViews = new ArrayList<>();

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == ((ViewHolder) object).view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.view);
        recycleViews.add(holder);
    }

    /**
     * Returns the same value as getCount.
     */
    public int getResIdCount() {
        return imgId.length;
    }

    @Override
    public int getCount() {
        return imgId.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        ViewHolder holder = null;
        if (recycleViews.size() == 0) {
            holder = new ViewHolder();
            holder.view = LayoutInflater.from(container.getContext()).inflate(R.layout.help_viewpager_item, container, false);
            holder.bg = holder.view.findViewById(R.id.viewpager_bg);
            holder.back = (ImageView) holder.view.findViewById(R.id.viewpager_bg_back);
            holder.right = (ImageView) holder.view.findViewById(R.id.viewpager_right);
            holder.left = (ImageView) holder.view.findViewById(R.id.viewpager_left);
            holder.back.setOnClickListener(onClick);
            holder.left.setOnClickListener(onClick);
            holder.right.setOnClickListener(onClick);
        } else {
            // A reused holder keeps the listeners set when it was first built. Only its arrow
            // visibility and background are reset below.
            holder = recycleViews.remove(recycleViews.size() - 1); //取出来一个view
        }

        // The first page hides the left arrow and the last page hides the right one. With four
        // images, positions 1 and 2 show both arrows.
        if (position == 0) {
            holder.left.setVisibility(View.GONE);
            holder.right.setVisibility(View.VISIBLE);
        } else if (position == imgId.length - 1) {
            holder.right.setVisibility(View.GONE);
            holder.left.setVisibility(View.VISIBLE);
        } else {
            holder.left.setVisibility(View.VISIBLE);
            holder.right.setVisibility(View.VISIBLE);
        }

        holder.bg.setBackgroundResource(imgId[position]);
        container.addView(holder.view); //添加到container里面
        return holder;
    }
}

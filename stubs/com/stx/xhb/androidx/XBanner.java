/*
 * Stand-in for XBanner's XBanner: a ViewPager that shows the banner data one item per page, each page an
 * ImageView (centre-crop) that the loadImage callback fills for its item; a tap on a page calls the item click
 * listener with that item. Pages turn when swiped (no auto-play).
 */
package com.stx.xhb.androidx;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.stx.xhb.androidx.entity.BaseBannerInfo;

import java.util.ArrayList;
import java.util.List;

public class XBanner extends FrameLayout {

    /** Fills {@code view} (an ImageView) for the banner item {@code model} at {@code position}. */
    public interface XBannerAdapter {
        void loadBanner(XBanner banner, Object model, View view, int position);
    }

    public interface OnItemClickListener {
        void onItemClick(XBanner banner, Object model, View view, int position);
    }

    private final ViewPager mPager;
    private final List<BaseBannerInfo> mData = new ArrayList<>();
    private final SparseArray<ImageView> mPages = new SparseArray<>();
    private XBannerAdapter mLoader;
    private OnItemClickListener mClickListener;

    public XBanner(Context context) {
        this(context, null);
    }

    public XBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Replaces the items shown, starting again at the first. */
    public void setBannerData(List<? extends BaseBannerInfo> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
        mPages.clear();
        mPager.setAdapter(new BannerPagerAdapter());
    }

    /** Sets the image loader and runs it at once for the pages already made. */
    public void loadImage(XBannerAdapter loader) {
        mLoader = loader;
        for (int i = 0; i < mPages.size(); i++) {
            int position = mPages.keyAt(i);
            if (loader != null && position < mData.size()) {
                loader.loadBanner(this, mData.get(position), mPages.valueAt(i), position);
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mClickListener = listener;
    }

    public ViewPager getViewPager() {
        return mPager;
    }

    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView page = new ImageView(getContext());
            page.setScaleType(ImageView.ScaleType.CENTER_CROP);
            page.setOnClickListener(v -> {
                if (mClickListener != null && position < mData.size()) {
                    mClickListener.onItemClick(XBanner.this, mData.get(position), v, position);
                }
            });
            container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mPages.put(position, page);
            if (mLoader != null) {
                mLoader.loadBanner(XBanner.this, mData.get(position), page, position);
            }
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            if (mPages.get(position) == object) {
                mPages.remove(position);
            }
        }
    }
}

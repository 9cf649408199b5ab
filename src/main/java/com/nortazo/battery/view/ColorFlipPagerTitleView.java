/*
 * Pager title that switches colour in one step at a threshold instead of blending between colours.
 */
package com.nortazo.battery.view;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;

/**
 * 标题颜色在页面滑过一半时切换：进入的页面过半即显示选中色，离开的页面过半即恢复常态色。
 */
public class ColorFlipPagerTitleView extends SimplePagerTitleView {

    /**
     * Threshold for both directions. With 0.5, a title being left stays in the selected colour at
     * leavePercent 0.4 and turns normal at 0.5. A title being entered turns selected at 0.5.
     */
    private float mChangePercent = 0.5f;

    public ColorFlipPagerTitleView(Context context) {
        super(context);
    }

    @Override
    public void onLeave(int index, int totalCount, float leavePercent, boolean leftToRight) {
        if (leavePercent >= mChangePercent) {
            setTextColor(mNormalColor);
        } else {
            setTextColor(mSelectedColor);
        }
    }

    @Override
    public void onEnter(int index, int totalCount, float enterPercent, boolean leftToRight) {
        if (enterPercent >= mChangePercent) {
            setTextColor(mSelectedColor);
        } else {
            setTextColor(mNormalColor);
        }
    }
}

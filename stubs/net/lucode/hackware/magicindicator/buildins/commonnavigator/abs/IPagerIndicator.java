/*
 * Stand-in for MagicIndicator's IPagerIndicator: the mark a CommonNavigator lays over its titles (a View the size
 * of the title row): it gets each title's bounds, then follows the pager's scrolling and selection.
 */
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    void onPositionDataProvide(List<Rect> titleBounds);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}

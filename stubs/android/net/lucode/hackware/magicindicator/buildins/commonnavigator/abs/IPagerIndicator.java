// Stand-in for IPagerIndicator of MagicIndicator, which no registry here serves: an indicator given
// the titles' bounds and the pager's scroll position.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

public interface IPagerIndicator {

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    /** The bounds of each title, in the coordinates the indicator draws in. */
    void onPositionDataProvide(List<Rect> positions);
}

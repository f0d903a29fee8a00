// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves:
// the mark (a View laid over the titles of a CommonNavigator) that follows the selected page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.view.View;

import java.util.List;

/**
 * The library's indicator gets onPositionDataProvide and onPageScrollStateChanged instead of
 * onTitlesLaidOut.
 */
public interface IPagerIndicator {

    /** The title views, in page order, after they have been laid out. */
    void onTitlesLaidOut(List<View> titles);

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);
}

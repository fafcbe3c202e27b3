// Stands in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves:
// the mark under the selected tab of a CommonNavigator; a View implementation is drawn over the titles.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}

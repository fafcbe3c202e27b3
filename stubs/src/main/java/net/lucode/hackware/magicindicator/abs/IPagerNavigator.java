// Stands in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves:
// what a MagicIndicator shows and forwards the pager's page changes to.
package net.lucode.hackware.magicindicator.abs;

public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);

    void onAttachToMagicIndicator();

    void notifyDataSetChanged();
}

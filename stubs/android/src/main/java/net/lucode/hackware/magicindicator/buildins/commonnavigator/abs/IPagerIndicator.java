// Stand-in for MagicIndicator's IPagerIndicator (not served): the mark under the selected tab.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

public interface IPagerIndicator {
    /** The selected tab now spans left..right (pixels in the tab row). */
    void onPositionChanged(int left, int right);
}

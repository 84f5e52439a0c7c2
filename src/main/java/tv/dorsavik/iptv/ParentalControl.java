/*
 * Decides from an item's adult flag alone whether the screensaver must skip it.
 */
package tv.dorsavik.iptv;

import a2.ChannelItem;

public final class ParentalControl {
    // Adult items never show on the screensaver.
    public static boolean hideOnScreensaver(HomeActivity home, ChannelItem item) {
        return item.adult;
    }
}

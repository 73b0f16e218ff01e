/*
 * Forwards to ViewConfiguration.getScaledPagingTouchSlop, the paging-gesture touch slop in pixels
 * scaled for the display density.
 */
package view;

import android.view.ViewConfiguration;

class ViewConfigurationCompatFroyo {
    public static int getScaledPagingTouchSlop(ViewConfiguration config) {
        return config.getScaledPagingTouchSlop();
    }
}

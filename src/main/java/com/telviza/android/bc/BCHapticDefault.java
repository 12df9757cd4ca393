/*
 * Triggers long-press haptic feedback on a view, using flags that bypass both the global and the
 * view's own haptic settings, and returns whether the view performed it.
 */
package com.telviza.android.bc;

import android.view.HapticFeedbackConstants;
import android.view.View;

public class BCHapticDefault implements IBCHaptic {

    public boolean performLongPressHaptic(View v)
    {
        return v.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS, HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING | HapticFeedbackConstants.FLAG_IGNORE_VIEW_SETTING);
    }
}

/*
 * Contract for triggering long-press haptic feedback on a view, returning success.
 */
package com.telviza.android.bc;

import android.view.View;

public interface IBCHaptic {

    public boolean performLongPressHaptic(View v);

}

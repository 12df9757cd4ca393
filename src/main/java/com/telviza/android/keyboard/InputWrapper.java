/*
 * Holds a localised input reference; processKeyEvent reports every key as handled without using
 * its arguments.
 */
package com.telviza.android.keyboard;

import android.view.KeyEvent;

import com.telviza.rdp.Input_Localised;

public class InputWrapper {

    Input_Localised inputLocal;

    public boolean processKeyEvent(KeyEvent kv, boolean isDown) {
        return true;
    }

}

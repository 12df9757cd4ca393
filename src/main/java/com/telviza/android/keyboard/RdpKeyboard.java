/*
 * Groups press/release senders for individual keys, a Unicode sender and a capability check.
 * IUnicodeKBMapper implementations receive it as their output channel.
 */
package com.telviza.android.keyboard;

/**
 * Key sending stubs; the send methods do nothing.
 */
public class RdpKeyboard {

    public void sendKey83(boolean down) {
    }

    public void sendKey84(boolean down) {
    }

    public void sendKey79(boolean down) {
    }

    public void sendKey89(boolean down) {
    }

    public void sendKey43(boolean down) {
    }

    public void sendKey15(boolean down) {
    }

    public void sendUnicode(int unicode) {

    }

    /**
     * Reports Unicode input as supported unconditionally.
     */
    public boolean isUnicodeKeyboardSupported() {
        return true;

    }

}

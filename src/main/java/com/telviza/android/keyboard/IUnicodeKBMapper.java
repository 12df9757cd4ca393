/*
 * Maps a Unicode value onto RdpKeyboard key input and reports a locale id.
 */
package com.telviza.android.keyboard;

public interface IUnicodeKBMapper{

    boolean unicodeToRdpKeyboard(RdpKeyboard vchannel, int wParam, boolean isPress);

    int getInputLocale();

}

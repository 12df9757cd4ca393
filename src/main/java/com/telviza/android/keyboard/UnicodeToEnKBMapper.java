/*
 * IUnicodeKBMapper with a fixed locale id whose mapping call reports success without sending
 * anything to the given keyboard.
 */
package com.telviza.android.keyboard;

public class UnicodeToEnKBMapper implements IUnicodeKBMapper {

    @Override
    public int getInputLocale() {
        // 1033 = en-US locale id
        return 1033;
    }

    @Override
    public boolean unicodeToRdpKeyboard(RdpKeyboard vchannel, int wParam,
                                        boolean isPress) {
        return true;
    }

}

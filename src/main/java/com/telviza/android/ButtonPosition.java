/*
 * Two button-side choices whose toString gives a localized label, while nameString keeps the
 * constant name.
 */
package com.telviza.android;

import com.melvavan.android.R;

public enum ButtonPosition  {
  BUTTON_POS_RIGHT,
  BUTTON_POS_LEFT;
  
  
  public String nameString(){
    // Enum's own toString returns the constant name, e.g. "BUTTON_POS_LEFT", bypassing the
    // localized override below.
    return super.toString();
  }

  /**
   * Needs TelvizaAty.gTelvizaAty set, since labels come from its string resources.
   */
  @Override
  public String toString() {
    String transString = null;
    switch (this) {
    case BUTTON_POS_RIGHT:
      transString = TelvizaAty.gTelvizaAty.getString(R.string.buttonPosRight);    
      break;

    case BUTTON_POS_LEFT:
      transString = TelvizaAty.gTelvizaAty.getString(R.string.buttonPosLeft);    
      break;
    // Cannot be reached with the two constants, but it falls back to the right-side label.
    default:
      transString = TelvizaAty.gTelvizaAty.getString(R.string.buttonPosRight);    
      break;
    }
    
    return transString;
  }
  
  
  
}

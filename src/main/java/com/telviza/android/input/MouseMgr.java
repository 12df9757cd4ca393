/*
 * Empty class; constructing it has no effect and holds no state.
 */
package com.telviza.android.input;

public class MouseMgr {

    public MouseMgr() {

    }

}

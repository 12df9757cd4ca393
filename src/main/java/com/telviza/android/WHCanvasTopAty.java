package com.telviza.android;

/**
 * Takes all of its behavior from WHCanvasAty unchanged, as a separate activity class.
 */
public class WHCanvasTopAty extends WHCanvasAty {
}

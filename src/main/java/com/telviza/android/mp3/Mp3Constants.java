/*
 * Field byte lengths as constants, since interface fields are implicitly final.
 * TAG+NAME+AUTHOR+SPECIAL+YEAR+MARK+STYLE = 3+30+30+30+4+30+1 = 128, equal to ENDTAG.
 */
package com.telviza.android.mp3;

public interface Mp3Constants {
    public static int STYLE = 1;
    // 歌曲名 的长度
    public static int NAME = 30;
    // 歌手 的长度
    public static int AUTHOR = 30;
    // 年份
    public static int YEAR = 4;
    // 备注 长度
    public static int MARK = 30;
    public static int ENDTAG = 128;
    public static int TAG = 3;
    public static int SPECIAL = 30;
}

package com.fendetra.element.ui;

/**
 * Shared settings kept in memory for the whole process.
 */
public class Config {

    // 图片缓存与更新包目录，相对于外部存储
    public static String imageDir;
    public static String updateDir;

    // 动态壁纸设置
    public static boolean backEnabled;
    public static boolean clickEnabled;
    public static boolean soundEnabled;
    /**
     * Multiplies each element's step; 1.0 leaves it unchanged.
     */
    public static float speed = 1.0f;

    // 主页格子尺寸，第一次绑定时测量
    public static int cellWidth;
    public static int cellHeight;
    public static int sizeType = 1;

    public static int launchCount;
    public static String userId;
}

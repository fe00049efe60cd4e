package com.ixnetec.xyx;

import android.app.Activity;

import com.tordetix.scryer.ScryerApplication;

/** 游戏应用类
 * <p>
 * 该文件可用于配置游戏应用逻辑，并不需要修改。
 *
 */
public class GameApplication extends ScryerApplication {

    /** 构造函数
     *
     * @param activity 游戏 Activity
     */
    public GameApplication(Activity activity) {
        // Only forwards the Activity; all behaviour lives in ScryerApplication.
        super(activity);
    }
}

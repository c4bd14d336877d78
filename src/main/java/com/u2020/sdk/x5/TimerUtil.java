/*
 * Posts a task once after a delay on a lazily created Handler; a null task or a delay of zero or
 * less is ignored.
 */
package com.u2020.sdk.x5;

import android.os.Handler;

/**
 * 在指定延时后执行给定任务
 */
public class TimerUtil {
    public Handler handler ;

    public void startTimer(Runnable runnable,long delayTime){
        if(runnable==null || delayTime<=0 ){
            return;
        }
        if(handler==null){
            handler = new Handler();
        }
        handler.postDelayed(runnable,delayTime);
    }
}

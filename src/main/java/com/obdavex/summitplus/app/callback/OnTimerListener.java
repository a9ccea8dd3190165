package com.obdavex.summitplus.app.callback;

import java.util.Timer;

/**
 *   Timer listener
 * **/
public interface OnTimerListener {

    /**
     *  Timer listener
     * **/
    void onTimer(Timer timer,int timerId);


}

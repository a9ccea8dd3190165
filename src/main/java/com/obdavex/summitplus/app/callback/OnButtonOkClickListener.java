package com.obdavex.summitplus.app.callback;

/**
 *   ok button clicked listener
 */

public  interface OnButtonOkClickListener {

    /**
     * ok button clicked listener
     * **/
    public void onButtonOkClick(int position);

}

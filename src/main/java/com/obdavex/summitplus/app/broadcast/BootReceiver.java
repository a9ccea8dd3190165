/*
 * Handles two broadcasts. After the device finishes booting it starts LocalService. When an SMS
 * arrives it looks for a six-character verification code that follows a fixed marker text and
 * passes it to the registration and user-info screens through MainApplication.sendBroadcastToUi. A
 * null action or any other action is ignored.
 */
package com.obdavex.summitplus.app.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import com.obdavex.summitplus.app.activity.RegisterActivity;
import com.obdavex.summitplus.app.activity.UserInfoActivity;
import com.obdavex.summitplus.app.base.MainApplication;
import com.obdavex.summitplus.app.service.LocalService;
import com.obdavex.summitplus.app.util.MLog;

/**
 *  Receive boot and sms broadcast
 * **/

public class BootReceiver extends BroadcastReceiver {

    protected static final String TAG=BootReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent)
    {
        MLog.logInfo(TAG,"BootReceiver is come in");
        String action=intent.getAction();
        if(action!=null)
        {
            //start self server
            if(action.equals(Intent.ACTION_BOOT_COMPLETED))
            {
              Intent autoStartService=new Intent(context,LocalService.class);
              // An explicit intent naming LocalService starts the background service after a
              // reboot without the app being opened.
              context.startService(autoStartService);
            }
            else if (action.equals("android.provider.Telephony.SMS_RECEIVED"))//verify code
            {
               Bundle bundle=intent.getExtras();
               if(bundle!=null)
               {
                   // The "pdus" extra holds one raw PDU per message segment. Each segment is
                   // decoded and searched on its own, so a marker and code split across two parts
                   // of a long SMS are not found.
                   Object[] pdus=(Object[])bundle.get("pdus");
                   for (Object pdu : pdus)
                   {
                       SmsMessage smsMessage=SmsMessage.createFromPdu((byte[])pdu);
                       String smsBody=smsMessage.getDisplayMessageBody();
                       if(smsBody!=null)
                       {
                           // lastIndexOf uses the last occurrence of the marker if the body
                           // contains it more than once.
                           int codeIndex=smsBody.lastIndexOf("验证码为");
                           //the 6-digit code follows the marker text
                           if(codeIndex>=0 && codeIndex+10<=smsBody.length())
                           {
                               // If the marker starts at index 20, the code is characters 24 to
                               // 29. The bounds check above requires the body to be at least 30
                               // characters long, so substring cannot throw.
                               String codeParam=smsBody.substring(codeIndex+4, codeIndex+10);
                               android.util.Log.i(TAG, "codeParam:" + codeParam);
                               if(codeParam.length()==6)
                               {
                                MainApplication application=(MainApplication)context.getApplicationContext();
                                // The same code is sent to both the RegisterActivity and
                                // UserInfoActivity targets.
                                application.sendBroadcastToUi(RegisterActivity.class,codeParam);
                                application.sendBroadcastToUi(UserInfoActivity.class, codeParam);
                               }
                           }
                       }

                   }
               }

            }
        }
    }
}

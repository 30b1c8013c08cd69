/*
 * Gives button-press feedback: a 50 ms vibration and the button1 sound, each only when its SPUtils
 * flag is on, and both flags default to true.
 */
package com.solreren.funcontrol.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Vibrator;

import com.solreren.funcontrol.R;
import com.solreren.funcontrol.activity.global.JGKongGlobal;

public class BtnUtils {
    public static void getVibrator(Context context){
        Boolean isVib= (Boolean) SPUtils.get(JGKongGlobal.MSG_ME_ISVIB,true);
        Boolean isVideo= (Boolean) SPUtils.get(JGKongGlobal.MSG_ME_ISVIDEO,true);

        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // When off, cancel stops any vibration still running.
        if(isVib){
            vibrator.vibrate(50);
        }else{
            vibrator.cancel();
        }


        if(isVideo){
            // A new player is made per press and frees itself in the completion listener once
            // playback ends.
            MediaPlayer mp=MediaPlayer.create(context,R.raw.button1);
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }else{
            MediaPlayer mp=MediaPlayer.create(context,R.raw.button1);
            mp.stop();
            mp.release();
        }

    }
}

/*
 * Gives button feedback. getVibrator reads the vibration and sound preferences, vibrates for 50 ms
 * and calls playMusic when each is enabled. playMusic lazily builds one shared SoundPool holding a
 * single sample and plays it at the music stream's current volume ratio. stopMusic releases that
 * pool, so the next play rebuilds it. Loading is asynchronous, so a play tried before the sample
 * is ready is recorded in missedPlay and retried by the load listener.
 */
package com.solreren.uicommon.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;

import com.solreren.config.JGNetGlobal;
import com.solreren.config.JGStringConfig;
import com.solreren.config.SPUtils;
import com.solreren.uicommon.R;

import java.util.HashMap;

public class BtnUtils {
    /** 音符播放 */
    private static SoundPool mSound;
    /**
     * Key 1 maps to the sample id returned by load, and play looks it up by that key.
     */
    private static HashMap<Integer, Integer> soundPoolMap;
    /** Set when a play came before the sample finished loading; the load listener plays it. */
    private static boolean missedPlay;

    /** 按设置震动并播放按键音 */
    public static void getVibrator(Context mContext) {
        // Both preferences default to true when unset, so feedback stays on until the user turns
        // it off.
        boolean isVibration = (boolean) SPUtils.get(JGStringConfig.MSG_ME_ISVIB, true);
        boolean isVideo = (boolean) SPUtils.get(JGStringConfig.MSG_ME_ISVIDEO, true);
        Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        // 震动
        if (isVibration) {
            vibrator.vibrate(50);
        }
        // 声音
        if (isVideo) {
            try {
                playMusic();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void playMusic() {
        if (mSound == null) {
            mSound = new SoundPool(4, AudioManager.STREAM_MUSIC, 100);
            soundPoolMap = new HashMap<Integer, Integer>();
            mSound.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                    // Replays only when the load succeeded (status 0), on the pool still in use,
                    // and only when the last play failed; play returns 0 as its stream id while
                    // the sample is not ready.
                    if (status == 0 && soundPool == mSound && missedPlay) {
                        playMusic();
                    }
                }
            });
            //填写soundId放入Map中.
            soundPoolMap.put(1, mSound.load(JGNetGlobal.getApplicationContext(), R.raw.button1, 1));
        }
        if (mSound == null) {
            return;
        }
        AudioManager am = (AudioManager) JGNetGlobal.getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
        //当前音量
        float audioCurrentVolume = am.getStreamVolume(AudioManager.STREAM_MUSIC);
        //最大音量
        float audioMaxVolume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Scales playback to the user's music volume: 6 of 15 gives 0.4 for both channels, and a
        // current volume of 0 plays silently.
        float volumnRatio = audioCurrentVolume / audioMaxVolume;
        //播放soundId.
        missedPlay = mSound.play(soundPoolMap.get(1), volumnRatio, volumnRatio, 1, 0, 1f) == 0;
    }

    public static void stopMusic() {
        if (mSound != null) {
            // Releasing the pool and nulling it makes the next playMusic create and load a fresh
            // one.
            mSound.stop(1);
            mSound.release();
            mSound = null;
        }
    }

}

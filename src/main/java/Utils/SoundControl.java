/*
 * Sets up voice-call audio effects and microphone processing. The noise-suppression and
 * gain-control set-ups switch the audio manager to communication mode and report the resulting
 * state as a string. The gain processor runs a TarsosDSP dispatcher on its own thread, reading the
 * default microphone at the rate from getBestSampleRate. getValidSampleRates only logs which rates
 * AudioRecord accepts. Static fields hold the one running dispatcher and the one live gain-control
 * effect, so each new set-up replaces the previous one.
 */
package Utils;

import DormeVel.QBManager;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.audiofx.AcousticEchoCanceler;
import android.media.audiofx.AutomaticGainControl;
import android.media.audiofx.NoiseSuppressor;
import android.os.Build;
import android.util.Log;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.AudioEvent;
import be.tarsos.dsp.GainProcessor;
import be.tarsos.dsp.WaveformSimilarityBasedOverlapAdd;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.android.AudioDispatcherFactory;

import com.seldelio.intercomclient.App;

import org.webrtc.voiceengine.WebRtcAudioUtils;

public class SoundControl {
    //Constants
    //Expected sampling rate
    public static final int sampleRate = 22050;
    //Number of audio samples processed at once
    public static final int bufferSize = 1024;

    //Voice filter Frequency
    public static float startFrequency = 300;
    public static float stopFrequency = 3400;

    //The gain set-up's running dispatcher and the gain control effect last set up
    static AudioDispatcher mGainDispatcher;
    static AutomaticGainControl mAutomaticGainControl;

    /**
     * For each candidate rate, logs whether AudioRecord reports a positive minimum buffer size for
     * 16-bit input with the default channel setting; a negative result means the rate is not
     * supported. Nothing is returned or stored.
     */
    public static void getValidSampleRates() {
        for (int rate : new int[] { 8000, 11025, 16000, 22050, 44100 }) {  // add the rates you wish to check against
            int bufferSize = AudioRecord.getMinBufferSize(rate, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
            if (bufferSize > 0) {
                // buffer size is valid, Sample rate supported
                Log.e("SoundControl","soundTest buffer size is valid, Sample rate supported rate:  " + rate);
            }else {
                Log.e("SoundControl","soundTest buffer size is NOT valid, Sample rate supported rate:  " + rate);
            }

        }

    }
    /**
     * Asks the audio manager to turn noise_suppression on and returns its reply for that key, or "
     * UnSupported error" if setting it throws. which is fixed at 2, so the echo-canceller
     * availability line is always logged.
     */
    public static String SetupVoipEffectsNoiseSuppressor() {
        AudioManager am = (AudioManager) App.GetContext().getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);

        Log.e("SoundControl","soundTest SetupVoipEffects   WebRtcAudioUtils.isAcousticEchoCancelerSupported(): " + WebRtcAudioUtils.isAcousticEchoCancelerSupported());
        int which = 2;
        if (which == 2) {
            Log.d("soundTest", "soundTest AcousticEchoCanceler isAvailable " + AcousticEchoCanceler.isAvailable());
        }

                try {
                    am.setParameters("noise_suppression=on");
                    Log.d("soundTest","soundTest NoiseSuppressor isAvailable " + NoiseSuppressor.isAvailable() + "\n getParameters:noise_suppression: " + am.getParameters("noise_suppression"));
                } catch (Exception e) {
                    Log.e("soundTest","soundTest NoiseSuppressor wich == " + which + " error:  " + e.toString(), e);
                    return " UnSupported error";
                }

        return am.getParameters("noise_suppression");
    }

    /**
     * Reads the default microphone at the device output rate in blocks of 7680 samples (1920*4)
     * with no overlap, and scales every block by gain; for example, gain 2.0 doubles sample
     * amplitude. Processing continues until the dispatcher is stopped.
     */
    public static void SetupVoipEffectsGainProcessor(float gain) {
        int samplerate = getBestSampleRate();
        int bufferSize = 1920*4;
        int overlap = 0;
        GainProcessor gainProcessor = new GainProcessor(gain);
        TarsosDSPAudioFormat tarsosDSPAudioFormat = new TarsosDSPAudioFormat(samplerate, bufferSize, 1, false, false);
                AudioEvent audioEvent = new AudioEvent(tarsosDSPAudioFormat);
        // The previous set-up's dispatcher is stopped first, so only one reads the microphone.
        if (mGainDispatcher != null)
            mGainDispatcher.stop();
        AudioDispatcher dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(samplerate,bufferSize,overlap);
        dispatcher.addAudioProcessor(gainProcessor);
        mGainDispatcher = dispatcher;
        // The dispatcher's run loop blocks on microphone reads, so it runs on its own thread named
        // Audio Dispatcher instead of the caller's.
        new Thread(dispatcher,"Audio Dispatcher").start();
    }

    /**
     * Falls back to 44100 on releases older than API 17, or when the property is missing.
     * Otherwise it parses the reported output rate, e.g. "48000" gives 48000. QBManager.context
     * must be set before this is called on API 17 and above.
     */
    public static int getBestSampleRate() {
        int sampleRate = 44100;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            AudioManager am = (AudioManager) QBManager.context.getSystemService(Context.AUDIO_SERVICE);
            String sampleRateStr = am.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
            if (sampleRateStr != null) {
                sampleRate = Integer.parseInt(sampleRateStr);
            }
        }
        return sampleRate;
    }

    /**
     * Returns " enabled" or " disabled" from the effect's state read back after enabling, "
     * UnSupported" when the platform offers no AutomaticGainControl, or " UnSupported error" if
     * creating or enabling it throws. Every result starts with a space.
     */
    public static String SetupVoipEffectsAutomaticGainControl() {
        AudioManager am = (AudioManager) App.GetContext().getSystemService(Context.AUDIO_SERVICE);
        am.setMode(AudioManager.MODE_IN_COMMUNICATION);

        Log.e("SoundControl","soundTest SetupVoipEffects   WebRtcAudioUtils.isAcousticEchoCancelerSupported(): " + WebRtcAudioUtils.isAcousticEchoCancelerSupported());
        String res = "";
        int which = 3;
        Log.d("soundTest", "soundTest AcousticEchoCanceler isAvailable " + AcousticEchoCanceler.isAvailable());

        try {
            if (which == 3) {
                Log.d("soundTest","soundTest AutomaticGainControl isAvailable " + AutomaticGainControl.isAvailable());
                if(AutomaticGainControl.isAvailable()) {
                    // The effect of the previous call is released; this one takes its place.
                    if (mAutomaticGainControl != null)
                        mAutomaticGainControl.release();
                    AutomaticGainControl avc = AutomaticGainControl.create(0);
                    mAutomaticGainControl = avc;
                    // Session 0 is passed.
                    avc.setEnabled(true);
                    Log.d("soundTest", "AutomaticGainControl is " + (avc.getEnabled() ? "enabled" : "disabled after trying to enable"));
                    String state;
                    if(avc.getEnabled())
                        state = " enabled";
                    else
                        state = " disabled";
                    res = state;
                }else{
                    res = " UnSupported";
                }
            }
        } catch (Exception e) {
            Log.e("soundTest","soundTest AutomaticGainControl wich == " + which + "  error:  " + e.toString(), e);
            res = " UnSupported error";

        }
        return res;
    }

    /**
     * Uses the class-level 22050 Hz rate and 1024-sample buffer, unlike the gain set-up, which
     * asks the device for its rate. Failures such as the microphone not opening are logged, not
     * thrown.
     */
    public static void SetupVoipEffectsWaveOverlap() {
        try {
            // The WSOLA processor is linked to the dispatcher, but the dispatcher is never started
            // here, so it is stopped to free the microphone.
            AudioDispatcher dispatcher = AudioDispatcherFactory.fromDefaultMicrophone(
                    sampleRate, bufferSize, 0);
                    WaveformSimilarityBasedOverlapAdd wsola = new WaveformSimilarityBasedOverlapAdd(WaveformSimilarityBasedOverlapAdd.
                    Parameters.speechDefaults(0.0, sampleRate));
                    wsola.setDispatcher(dispatcher);
                    dispatcher.stop();

        }catch (Exception e){
            Log.e("soundTest","soundTest EnvironmentalReverb wich == " + 5 + " error:  " + e.toString(), e);
            e.printStackTrace();
        }
    }
}

/*
 * Stand-in for TarsosDSP's Android part (be.tarsos.dsp.io.android, not served by any registry;
 * TarsosDSP core is on the class path): an AudioDispatcher reading the default microphone through
 * android.media.AudioRecord (mono, 16-bit PCM), started and ready for the dispatcher's thread.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import be.tarsos.dsp.AudioDispatcher;
import be.tarsos.dsp.io.TarsosDSPAudioFormat;

public class AudioDispatcherFactory {

    /**
     * @param sampleRate    samples a second
     * @param audioBufferSize samples handed to the processors at a time
     * @param bufferOverlap samples each buffer shares with the one before
     */
    public static AudioDispatcher fromDefaultMicrophone(int sampleRate, int audioBufferSize, int bufferOverlap) {
        int minBufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // room for at least one whole buffer of 16-bit samples
        int recordBufferSize = Math.max(minBufferSize, audioBufferSize * 2);
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, recordBufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            audioRecord.release();
            throw new IllegalStateException("microphone not available at " + sampleRate + " Hz");
        }
        TarsosDSPAudioFormat format = new TarsosDSPAudioFormat(sampleRate, 16, 1, true, false);
        AudioRecordInputStream stream = new AudioRecordInputStream(audioRecord, format);
        audioRecord.startRecording();
        Log.d("AudioDispatcherFactory", "microphone at " + sampleRate + " Hz, buffer " + audioBufferSize
                + " samples, overlap " + bufferOverlap);
        return new AudioDispatcher(stream, audioBufferSize, bufferOverlap);
    }
}

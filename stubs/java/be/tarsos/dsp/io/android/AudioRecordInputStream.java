/*
 * Stand-in for TarsosDSP's Android part (be.tarsos.dsp.io.android, not served by any registry):
 * the audio stream of an android.media.AudioRecord, for TarsosDSP's AudioDispatcher. Reads are
 * handed out no faster than the recording's rate, as a microphone fills them; the stream ends
 * when the recorder reports an error or nothing (stopped, released) and closing it stops and
 * releases the recorder.
 */
package be.tarsos.dsp.io.android;

import android.media.AudioRecord;

import be.tarsos.dsp.io.TarsosDSPAudioFormat;
import be.tarsos.dsp.io.TarsosDSPAudioInputStream;

import java.io.IOException;

public class AudioRecordInputStream implements TarsosDSPAudioInputStream {

    private final AudioRecord audioRecord;
    private final TarsosDSPAudioFormat format;
    private long startNanos = -1;
    private long bytesRead;
    private volatile boolean closed;

    public AudioRecordInputStream(AudioRecord audioRecord, TarsosDSPAudioFormat format) {
        this.audioRecord = audioRecord;
        this.format = format;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        if (closed)
            return -1;
        if (length == 0)
            return 0;
        if (startNanos < 0)
            startNanos = System.nanoTime();
        int read = audioRecord.read(buffer, offset, length);
        if (read <= 0)
            return -1;
        bytesRead += read;
        keepRecordingRate();
        return read;
    }

    @Override
    public long skip(long bytes) throws IOException {
        byte[] discard = new byte[(int) Math.min(bytes, 4096)];
        long skipped = 0;
        while (skipped < bytes) {
            int read = read(discard, 0, (int) Math.min(discard.length, bytes - skipped));
            if (read < 0)
                break;
            skipped += read;
        }
        return skipped;
    }

    @Override
    public void close() throws IOException {
        if (closed)
            return;
        closed = true;
        try {
            audioRecord.stop();
        } catch (IllegalStateException e) {
            // not recording
        }
        audioRecord.release();
    }

    @Override
    public TarsosDSPAudioFormat getFormat() {
        return format;
    }

    /** A microphone has no end: the length is not known. */
    @Override
    public long getFrameLength() {
        return -1;
    }

    // the bytes read so far take this long to record; wait when ahead of that
    private void keepRecordingRate() {
        double bytesPerSecond = format.getSampleRate() * format.getFrameSize();
        long due = startNanos + (long) (bytesRead * 1e9 / bytesPerSecond);
        long ahead = due - System.nanoTime();
        if (ahead > 0) {
            try {
                Thread.sleep(ahead / 1000000, (int) (ahead % 1000000));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}

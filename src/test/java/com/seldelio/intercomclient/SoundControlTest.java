package com.seldelio.intercomclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.audiofx.AudioEffect;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import Utils.SoundControl;

@RunWith(RobolectricTestRunner.class)
public class SoundControlTest {

	@Before
	public void setUp() {
		AppHarness.prepare();
	}

	@After
	public void tearDown() {
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void voiceEffectsWorkOnTheMicrophone() {
		AudioManager am = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);

		// noise suppression: communication mode; Robolectric's AudioManager refuses "noise_suppression=on"
		// without a closing ';' (a device takes it), so the call reports its error string
		assertEquals(" UnSupported error", SoundControl.SetupVoipEffectsNoiseSuppressor());
		assertEquals(AudioManager.MODE_IN_COMMUNICATION, am.getMode());

		// AGC: unsupported until the device has the effect, then switched on
		assertEquals(" UnSupported", SoundControl.SetupVoipEffectsAutomaticGainControl());
		ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(AudioEffect.EFFECT_TYPE_AGC.toString(),
				"00000000-0000-0000-0000-000000000001", AudioEffect.EFFECT_PRE_PROCESSING, "AGC", "test"));
		assertEquals(" enabled", SoundControl.SetupVoipEffectsAutomaticGainControl());

		// gain: a dispatcher reads the microphone at the best sample rate until it ends
		int rate = SoundControl.getBestSampleRate();
		assertTrue(rate > 0);
		List<AudioRecord> opened = new CopyOnWriteArrayList<>();
		AtomicInteger reads = new AtomicInteger();
		ShadowAudioRecord.setSourceProvider(record -> {
			opened.add(record);
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
					return reads.incrementAndGet() > 3 ? 0 : length;
				}
			};
		});
		SoundControl.SetupVoipEffectsGainProcessor(2.0f);
		AppHarness.until(() -> reads.get() > 3);
		assertEquals(rate, opened.get(0).getSampleRate());
		AppHarness.until(() -> opened.get(0).getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);

		// gain set up again while the microphone runs: the earlier dispatcher stops
		List<AudioRecord> running = new CopyOnWriteArrayList<>();
		AtomicBoolean ended = new AtomicBoolean();
		ShadowAudioRecord.setSourceProvider(record -> {
			if (!running.contains(record))
				running.add(record);
			return new ShadowAudioRecord.AudioRecordSource() {
				@Override
				public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
					return ended.get() ? 0 : length;
				}
			};
		});
		SoundControl.SetupVoipEffectsGainProcessor(2.0f);
		AppHarness.until(() -> running.size() == 1);
		SoundControl.SetupVoipEffectsGainProcessor(2.0f);
		AppHarness.until(() -> running.size() == 2);
		AppHarness.until(() -> running.get(0).getRecordingState() == AudioRecord.RECORDSTATE_STOPPED);
		ended.set(true);

		// WSOLA: a microphone dispatcher at 22050 Hz is set up without error
		ShadowLog.clear();
		SoundControl.SetupVoipEffectsWaveOverlap();
		assertTrue(ShadowLog.getLogsForTag("AudioDispatcherFactory").get(0).msg.startsWith("microphone at 22050 Hz"));
		assertFalse(ShadowLog.getLogsForTag("soundTest").stream().anyMatch(l -> l.msg.contains("error")));
	}
}

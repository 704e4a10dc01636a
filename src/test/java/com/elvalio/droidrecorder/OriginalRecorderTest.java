/*
 * Runs OriginalRecorder under Robolectric, with AudioRecord either fed from a fixed sample array
 * or shadowed so that its setup fails. After every lifecycle call the tests check the recorder's
 * state. A failed setup must leave the recorder Uninitialized through start and stop. The last
 * test pins which builder types map to OriginalRecorder.
 */
package com.elvalio.droidrecorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.media.AudioRecord;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioRecord;

/** The AudioRecord recorder, with Robolectric's ShadowAudioRecord as the microphone. */
@RunWith(RobolectricTestRunner.class)
public class OriginalRecorderTest {

    @Test
    public void recordsFromAudioRecordThroughTheBuilder() {
        short[] source = {1, -2, 3, -4, 5, -6};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offset, int size, boolean blocking) {
                // This copies exactly the size it is handed from a six-sample array, so any
                // request above six would throw here.
                System.arraycopy(source, 0, audioData, offset, size);
                return size;
            }
        });
        Recorder recorder = new RecorderBuilder().setRecorderType(RecorderType.Original).build();
        assertEquals(RecordingState.Uninitialized, recorder.getState());
        recorder.initializeRecorder();
        assertEquals(RecordingState.Initialized, recorder.getState());
        recorder.startRecording();
        assertEquals(RecordingState.Recording, recorder.getState());

        short[] buffer = new short[8];
        // The result is 6 although 100 were asked, so the size that reached the source was capped
        // at six; offset 2 leaves the first two slots zero.
        assertEquals(6, recorder.readAudioData(buffer, 2, 100, 6));
        assertArrayEquals(new short[] {0, 0, 1, -2, 3, -4, 5, -6}, buffer);

        recorder.stopRecording();
        assertEquals(RecordingState.Stopped, recorder.getState());
        recorder.releaseRecorder();
        assertEquals(RecordingState.Uninitialized, recorder.getState());
    }

    /** An AudioRecord that the platform cannot set up, as without the RECORD_AUDIO permission. */
    @Implements(AudioRecord.class)
    public static class ShadowFailingAudioRecord {
        /**
         * A positive minimum buffer size keeps the buffer-size query from failing, so the failure
         * comes from setup alone.
         */
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            return 3840;
        }

        /**
         * The signature must match the AudioRecord method of the SDK that Robolectric runs, or the
         * shadow is never applied.
         */
        @Implementation
        protected int native_setup(Object attributes, Object sampleRate, int[] channelMask,
                int channelIndexMask, int audioFormat, int bufferSize, int mode, int[] sessionId,
                Parcel attributionSource, long nativeRecord, int sharedHistoryMs, int halFlags) {
            // A nonzero setup result leaves AudioRecord uninitialized, which the recorder reports
            // as Uninitialized.
            return -1;
        }
    }

    @Test
    @Config(shadows = ShadowFailingAudioRecord.class)
    public void anAudioRecordThatFailsTwiceIsNeitherInitializedNorStarted() {
        Recorder recorder = new RecorderBuilder().setRecorderType(RecorderType.Original).build();
        recorder.initializeRecorder();
        assertEquals(RecordingState.Uninitialized, recorder.getState());
        // Start and stop on the failed recorder must neither throw nor move the state.
        recorder.startRecording();
        recorder.stopRecording();
        assertEquals(RecordingState.Uninitialized, recorder.getState());
        recorder.releaseRecorder();
    }

    @Test
    public void everyTypeButNativeBuildsTheOriginalRecorder() {
        // MultiNative also falls through to OriginalRecorder.
        for (RecorderType type : new RecorderType[] {RecorderType.Original, RecorderType.MultiNative}) {
            assertTrue(new RecorderBuilder().setRecorderType(type).build() instanceof OriginalRecorder);
        }
    }
}

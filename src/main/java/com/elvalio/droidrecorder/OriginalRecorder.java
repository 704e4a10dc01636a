/*
 * Implements Recorder on Android's AudioRecord through one shared instance. initializeRecorder
 * builds a mono 16-bit PCM record from the VOICE_COMMUNICATION source, then startRecording,
 * readAudioData and stopRecording act on it until releaseRecorder frees it. Failures are not
 * thrown: the state becomes Uninitialized and the start and stop calls skip their work.
 */
package com.elvalio.droidrecorder;

import static android.media.AudioFormat.CHANNEL_IN_MONO;
import static android.media.AudioFormat.ENCODING_PCM_16BIT;
import static android.media.AudioRecord.STATE_UNINITIALIZED;

import android.Manifest;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.annotation.RequiresPermission;

import com.elvalio.logger.Timber;

public class OriginalRecorder implements Recorder {

    int sampleRate = 48000;
    int channelCount = 1;
    int burstTime = 10;
    int bufferSize = 0;
    int minBufferSize = 0;
    int audioSessionId = 0;


    RecordingState recordingState = RecordingState.Uninitialized;

    static OriginalRecorder simpleInstance = null;

    private OriginalRecorder() {
    }

    private OriginalRecorder(int samplerate, int channelCount, int burstTime) {

        this.sampleRate = samplerate;
        this.channelCount = channelCount;
        this.burstTime = burstTime;
    }

    /**
     * The instance is created once, and later arguments are ignored. Each call resets the state to
     * Uninitialized, though audioRecord is kept.
     */
    public static OriginalRecorder getInstance(int samplerate, int channelCount, int burstTime) {

        if (simpleInstance == null) {

            simpleInstance = new OriginalRecorder(samplerate, channelCount, burstTime);
        }

        simpleInstance.recordingState = RecordingState.Uninitialized;
        return simpleInstance;
    }

    AudioRecord audioRecord = null;

    /**
     * The annotation asks callers to hold RECORD_AUDIO.
     */
    @RequiresPermission(Manifest.permission.RECORD_AUDIO)
    @Override
    public void initializeRecorder() {

        // The previous record is released before being replaced, so its resources are not held
        // twice.
        if (audioRecord != null) {

            audioRecord.release();
        }

        Timber.w("initializeRecorder JavaRecorder: sampleRate %s", sampleRate);

        // Minimum size in bytes for mono 16-bit PCM at sampleRate.
        int minBufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRate,
                CHANNEL_IN_MONO, ENCODING_PCM_16BIT);


        audioRecord = new AudioRecord(
                MediaRecorder.AudioSource.VOICE_COMMUNICATION, // source of audio
                sampleRate,                    // sample rate, hz
                CHANNEL_IN_MONO, // channels
                ENCODING_PCM_16BIT,   // audio format
                minBufferSizeInBytes);                  // buffer size (bytes)


        // Retry with a doubled buffer if the first attempt left the recorder uninitialized
        if (audioRecord.getState() == STATE_UNINITIALIZED) {

            // The failed record is released before the retry; with a 3840-byte minimum the retry
            // asks for 7680 bytes.
            audioRecord.release();
            audioRecord = new AudioRecord(
                    MediaRecorder.AudioSource.VOICE_COMMUNICATION, // source of audio
                    sampleRate,                    // sample rate, hz
                    CHANNEL_IN_MONO, // channels
                    ENCODING_PCM_16BIT,   // audio format
                    minBufferSizeInBytes * 2);                  // buffer size (bytes)

        }


        // The state reflects the final attempt, and failure after both attempts is not thrown.
        recordingState = audioRecord.getState() == STATE_UNINITIALIZED
                ? RecordingState.Uninitialized : RecordingState.Initialized;
        // Cached here; getAudioSessionId returns this value, which is 0 before initialization.
        audioSessionId = audioRecord.getAudioSessionId();
        Timber.w("Recoder initialized");

    }

    @Override
    public void startRecording() {

        // Skips the call on a null or uninitialized record, and the state is then left unchanged.
        if (audioRecord != null && audioRecord.getState() != STATE_UNINITIALIZED) {

            audioRecord.startRecording();
            recordingState = RecordingState.Recording;
        }
    }

    @Override
    public void stopRecording() {
        if (audioRecord != null && audioRecord.getState() != STATE_UNINITIALIZED) {

            audioRecord.stop();
            recordingState = RecordingState.Stopped;
        }
    }

    @Override
    public int readAudioData(short[] audioData, int offset, int internalBufferSize, int inputBufferSize) {
        // Reads up to inputBufferSize shorts into audioData from offset and returns the
        // AudioRecord count or its negative error code.
        return audioRecord.read(audioData, offset, inputBufferSize);
    }

    @Override
    public void releaseRecorder() {
        // audioRecord must be non-null: calling this before initializeRecorder, or twice, throws
        // NullPointerException.
        audioRecord.release();
        audioRecord = null;
        recordingState = RecordingState.Uninitialized;
    }

    @Override
    public RecordingState getState() {
        return recordingState;
    }

    @Override
    public int getAudioSessionId() {
        return audioSessionId;
    }
}

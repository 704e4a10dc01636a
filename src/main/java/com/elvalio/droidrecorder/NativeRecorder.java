/*
 * Wraps the JNI AudioRecorder in a single shared Recorder that owns one native handle. getInstance
 * builds or reuses the instance. initializeRecorder must run next: it frees any old handle,
 * creates a new one and opens the stream. After that, startRecording, readAudioData and
 * stopRecording act on the handle, and releaseRecorder frees it. Native failures are logged rather
 * than thrown, so callers learn of them only through getState.
 */
package com.elvalio.droidrecorder;

import com.elvalio.logger.Timber;

import java.util.GregorianCalendar;

public class NativeRecorder implements Recorder {
    int sampleRate = 48000;
    int channelCount = 1;
    int deviceId = -1;
    int burstTime = 10;
    int bufferSize = 0;
    int minBufferSize = 0;
    /**
     * Native handle; 0 means none is held. It is a boxed Long, and releaseRecorder locks on
     * whatever object it currently holds.
     */
    Long recorderPointer = 0L;
    int audioSessionId = 0;
    private  int logLevel = 1;

    static NativeRecorder simpleInstance = null;

    RecordingState recordingState = RecordingState.Uninitialized;

    private NativeRecorder() {
    }

    private NativeRecorder(int sampleRate, int channelCount, int burstTime, int deviceId, int logLevel) {

        StackTracePrinter.printStackTrace("OBRecorder");

        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.burstTime = burstTime;
        this.deviceId = deviceId;
        this.logLevel =  logLevel;
    }

    /**
     * A new instance is built only when none exists or audioRecorder is null, that is, before the
     * first initializeRecorder or after releaseRecorder. Otherwise the arguments are ignored:
     * after one call with 48000, a call with 16000 still returns the 48000 instance. The state is
     * set to Initialized on every call.
     */
    public static NativeRecorder getInstance(int samplerate, int channelCount, int burstTime, int deviceId, int logLevel) {

        Timber.tag("OBRecorderDevice").d("Initializing with device id %s", deviceId);
        StackTracePrinter.printStackTrace("OBRecorder");
        if(simpleInstance == null || simpleInstance.audioRecorder == null) {

            simpleInstance = new NativeRecorder(samplerate, channelCount, burstTime, deviceId, logLevel );
        }

        Timber.w("AudioDeviceManager getInstance: %s", simpleInstance);

        simpleInstance.recordingState = RecordingState.Initialized;
        return simpleInstance;
    }

    AudioRecorder audioRecorder = null;

    @Override
    public void initializeRecorder() {
        StackTracePrinter.printStackTrace("OBRecorder");
        try {
            // A nonzero handle means an earlier call set audioRecorder, so the old handle is freed
            // before both are replaced.
            if (recorderPointer != 0) {
                audioRecorder.cleanupRecorder(recorderPointer);
            }
            audioRecorder = new AudioRecorder();
            recorderPointer = audioRecorder.initializeRecorder();
            Timber.tag("OBRecorderDevice").i("initializeAudioStream: %s", deviceId);
            int result = audioRecorder.initializeAudioStream(recorderPointer, sampleRate, channelCount,
                    deviceId, logLevel);
            // Negative means failure; the catch below leaves the state Uninitialized while
            // recorderPointer keeps the new handle.
            if (result < 0) {
                throw new Exception("Error initializing audio stream");
            }
            recordingState = RecordingState.Initialized;
            // The session id is cached only once the stream has opened.
            audioSessionId = audioRecorder.getAudioSessionId(recorderPointer);
        } catch (Exception e) {
            recordingState = RecordingState.Uninitialized;
            Timber.e(e, "initializeRecorder: %s", e.getMessage());
        }
    }

    @Override
    public void startRecording() {
        Timber.d("OBRecorder StackTracePrinter %s", recordingState.name());
        StackTracePrinter.printStackTrace("OBRecorder");
        // Repeated starts do nothing while the state is Recording.
        if (recordingState == RecordingState.Recording) {
            return;
        }
        try {
            // If audioRecorder is null, the NullPointerException is caught and logged like a
            // native failure, and the state stays as it was.
            if (audioRecorder.startRecording(recorderPointer) < 0) {
                throw new Exception("Error starting recording");
            }
            recordingState = RecordingState.Recording;
        } catch (Exception e) {
            Timber.e(e, "startRecording: %s", e.getMessage());
        }
    }

    @Override
    public void stopRecording() {
        StackTracePrinter.printStackTrace("OBRecorder");
        try {
            // The native result is not checked; the state becomes Stopped unless the call throws.
            audioRecorder.stopRecording(recorderPointer);
            recordingState = RecordingState.Stopped;
        } catch (Exception e) {
            Timber.e(e, "stopRecording: %s", e.getMessage());
        }
    }

    @Override
    public int readAudioData(short[] audioData, int offset, int internalBufferSize, int inputBufferSize) {
        // The native read gets internalBufferSize as its count, and its result is returned
        // unchanged.
        return audioRecorder.readAudioData(recorderPointer, audioData, offset, internalBufferSize);
    }


    @Override
    public void releaseRecorder() {
        StackTracePrinter.printStackTrace("OBRecorder");
        synchronized (recorderPointer) {

            // A zero handle means nothing to free, so repeated calls only log.
            if (recorderPointer == 0) {
                Timber.e("ObRecorder releaseRecorder: recorderPointer is already released or never have been initialized as Pointer is %s",recorderPointer);
                return;
            }
            try {
                audioRecorder.cleanupRecorder(recorderPointer);
                // Clearing the handle and audioRecorder makes the next getInstance build a fresh
                // instance.
                recorderPointer = 0L;
                Timber.v("ObRecorder releaseRecorder: at %s", new GregorianCalendar().getTime());
                recordingState = RecordingState.Uninitialized;
                audioRecorder = null;
            } catch (Exception e) {
                Timber.e(e, "releaseRecorder: %s", e.getMessage());
            }
        }
    }

    @Override
    public RecordingState getState() {
        return recordingState;
    }

    @Override
    public int getAudioSessionId() {
        StackTracePrinter.printStackTrace("OBRecorder");
        try {
            // Queries the native side on each call instead of the cached audioSessionId, and
            // returns 0 on any exception, including when audioRecorder is null.
            return audioRecorder.getAudioSessionId(recorderPointer);
        } catch (Exception e) {
            Timber.e(e, "getAudioSessionId: %s", e.getMessage());
        }
        return 0;
    }

}

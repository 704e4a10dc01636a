/*
 * JNI bindings to the droid-recorder native library. initializeRecorder returns a long handle that
 * every other method takes as its first argument; int results are status codes, and NativeRecorder
 * treats negative ones as errors.
 */
package com.elvalio.droidrecorder;

public class AudioRecorder {

    static {
        // Runs once, when the class is first initialized, so the library is loaded before any
        // native method is called.
        System.loadLibrary("droid-recorder");
    }

    public native String stringFromJNI();

    /* Native methods for Recorder */
    public native long initializeRecorder();

    public native int initializeAudioStream(long recorderPointer, int sampleRate, int channelCount,
                                            int deviceId, int logLevel );

    public native int getAudioSessionId(long recorderPointer);

    public native int startRecording(long recorderPointer);

    public native int stopRecording(long recorderPointer);

    public native int readAudioData(long recorderPointer, short[] audioData, int offset,
                                    int inputBufferSize);

    public native int cleanupRecorder(long recorderPointer);
}

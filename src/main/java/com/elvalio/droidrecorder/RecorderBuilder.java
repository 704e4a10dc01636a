/*
 * Collects recorder settings through chained setters, each of which stores its value and returns
 * the builder. build then picks an implementation by recorderType. Both implementations return a
 * shared singleton, so build can hand back an existing recorder that keeps settings from an
 * earlier build. The result still needs initializeRecorder before recording.
 */
package com.elvalio.droidrecorder;

import com.elvalio.logger.Timber;

public class RecorderBuilder {

    private int sampleRate = 48000;
    private int channelCount = 1;
    private int deviceId = -1;
    private int defaultDeviceId = -1;
    private int defaultSpeakerDeviceId = -1;
    private int logLevel = 1;

    private RecorderType recorderType = RecorderType.Native;

    public RecorderBuilder setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
        return this;
    }

    public RecorderBuilder setChannelCount(int channelCount) {
        this.channelCount = channelCount;
        return this;
    }

    public RecorderBuilder setDeviceId(int deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public RecorderBuilder setDefaultDeviceId(int defaultDeviceId) {
        this.defaultDeviceId = defaultDeviceId;
        return this;
    }

    public RecorderBuilder setDefaultSpeakerDeviceId(int defaultSpeakerDeviceId) {
        this.defaultSpeakerDeviceId = defaultSpeakerDeviceId;
        return this;
    }

    public RecorderBuilder setRecorderType(RecorderType recorderType) {
        this.recorderType = recorderType;
        return this;
    }

    public RecorderBuilder setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return this;
    }

    public Recorder build() {

        Timber.d("Building recorder with sampleRate: " + sampleRate + ", channelCount: "
                + channelCount + ", deviceId: " + deviceId + ", recorderType: " + recorderType);

        // Any type other than Native, including MultiNative, yields an OriginalRecorder, which
        // receives no deviceId or logLevel.
        if (recorderType == RecorderType.Native) {
            // Burst time is fixed at 10 for both branches.
            return NativeRecorder.getInstance(sampleRate, channelCount, 10, deviceId, logLevel );
        } else {
            return OriginalRecorder.getInstance(sampleRate, channelCount, 10);
        }
    }
}

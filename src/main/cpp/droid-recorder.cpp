// droid-recorder: the native half of com.elvalio.droidrecorder.AudioRecorder. Each handle is a
// recorder that owns one Oboe input stream of 16-bit samples.
#include <jni.h>
#include <oboe/Oboe.h>

#include <algorithm>
#include <cstdio>
#include <memory>
#include <vector>

namespace {

constexpr int64_t kReadTimeoutNanos = 1000000000LL;

struct Recorder {
    std::shared_ptr<oboe::AudioStream> stream;
    std::vector<int16_t> samples;  // reused by each read
    bool logging = false;
};

Recorder *fromHandle(jlong handle) {
    return reinterpret_cast<Recorder *>(handle);
}

jint report(const Recorder *recorder, const char *call, oboe::Result result) {
    if (recorder->logging && result != oboe::Result::OK) {
        fprintf(stderr, "OBRecorder %s: %s\n", call, oboe::convertToText(result));
    }
    return static_cast<jint>(result);
}

}  // namespace

extern "C" {

JNIEXPORT jstring JNICALL
Java_com_elvalio_droidrecorder_AudioRecorder_stringFromJNI(JNIEnv *env, jobject) {
    return env->NewStringUTF("droid-recorder: native recorder on Oboe");
}

JNIEXPORT jlong JNICALL
Java_com_elvalio_droidrecorder_AudioRecorder_initializeRecorder(JNIEnv *, jobject) {
    return reinterpret_cast<jlong>(new Recorder());
}

JNIEXPORT jint JNICALL
Java_com_elvalio_droidrecorder_AudioRecorder_initializeAudioStream(
        JNIEnv *, jobject, jlong handle, jint sampleRate, jint channelCount, jint deviceId,
        jint logLevel) {
    Recorder *recorder = fromHandle(handle);
    recorder->logging = logLevel > 0;
    oboe::AudioStreamBuilder builder;
    builder.setDirection(oboe::Direction::Input)
            ->setFormat(oboe::AudioFormat::I16)
            ->setSampleRate(sampleRate)
            ->setChannelCount(channelCount)
            ->setSessionId(oboe::SessionId::Allocate);
    if (deviceId >= 0) {
        builder.setDeviceId(deviceId);
    }
    return report(recorder, "openStream", builder.openStream(recorder->stream));
}

JNIEXPORT jint JNICALL
Java_com_elvalio_droidrecorder_AudioRecorder_getAudioSessionId(JNIEnv *, jobject, jlong handle) {
    Recorder *recorder = fromHandle(handle);
    return recorder->stream ? recorder->stream->getSessionId() : 0;
}

JNIEXPORT jint JNICALL
Java_com_elvalio_droidrecorder_AudioRecorder_startRecording(JNIEnv *, jobject, jlong handle) {
    Recorder *recorder = fromHandle(handle);
    if (!recorder->stream) return report(recorder, "requestStart", oboe::Result::ErrorNull);
    return report(recorder, "requestStart", recorder->stream->requestStart());
}

JNIEXPORT jint JNICALL
Java_com_elvalio_droidrecorder_AudioRecorder_stopRecording(JNIEnv *, jobject, jlong handle) {
    Recorder *recorder = fromHandle(handle);
    if (!recorder->stream) return report(recorder, "requestStop", oboe::Result::ErrorNull);
    return report(recorder, "requestStop", recorder->stream->requestStop());
}

// Reads whole frames, up to inputBufferSize shorts, into audioData from offset. Returns the count
// of shorts read, or a negative oboe::Result. A count past the array's end raises Java's
// ArrayIndexOutOfBoundsException through SetShortArrayRegion.
JNIEXPORT jint JNICALL
Java_com_elvalio_droidrecorder_AudioRecorder_readAudioData(
        JNIEnv *env, jobject, jlong handle, jshortArray audioData, jint offset,
        jint inputBufferSize) {
    Recorder *recorder = fromHandle(handle);
    if (!recorder->stream) return report(recorder, "read", oboe::Result::ErrorNull);
    int32_t channels = recorder->stream->getChannelCount();
    int32_t frames = std::max(inputBufferSize, 0) / channels;
    recorder->samples.resize(frames * channels);
    oboe::ResultWithValue<int32_t> result =
            recorder->stream->read(recorder->samples.data(), frames, kReadTimeoutNanos);
    if (!result) return report(recorder, "read", result.error());
    jint count = result.value() * channels;
    env->SetShortArrayRegion(audioData, offset, count, recorder->samples.data());
    return count;
}

JNIEXPORT jint JNICALL
Java_com_elvalio_droidrecorder_AudioRecorder_cleanupRecorder(JNIEnv *, jobject, jlong handle) {
    Recorder *recorder = fromHandle(handle);
    if (recorder->stream) recorder->stream->close();
    delete recorder;
    return 0;
}

}  // extern "C"

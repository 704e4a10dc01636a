/*
 * Stand-in for Oboe, the Android-only C++ audio stack that reaches the device's microphone and that
 * no registry here serves: only the members that src/main/cpp/droid-recorder.cpp calls, written
 * from those calls. Its input device is the file named by the environment variable
 * DROID_RECORDER_INPUT, raw 16-bit little-endian PCM in the stream's channel layout.
 */
#ifndef OBOE_STAND_IN_H
#define OBOE_STAND_IN_H

#include <atomic>
#include <cstdint>
#include <cstdio>
#include <cstdlib>
#include <memory>

namespace oboe {

enum class Result : int32_t {
    OK = 0,
    ErrorInternal = -896,
    ErrorInvalidState = -895,
    ErrorNull = -885,
};

inline const char *convertToText(Result result) {
    switch (result) {
        case Result::OK: return "OK";
        case Result::ErrorInternal: return "ErrorInternal";
        case Result::ErrorInvalidState: return "ErrorInvalidState";
        case Result::ErrorNull: return "ErrorNull";
    }
    return "Unrecognized result";
}

template <typename T>
class ResultWithValue {
public:
    ResultWithValue(T value) : mValue(value), mError(Result::OK) {}
    ResultWithValue(Result error) : mValue(), mError(error) {}
    explicit operator bool() const { return mError == Result::OK; }
    T value() const { return mValue; }
    Result error() const { return mError; }
private:
    T mValue;
    Result mError;
};

enum class Direction { Output, Input };
enum class AudioFormat { I16 };
enum SessionId { None = -1, Allocate = 0 };

class AudioStream {
public:
    AudioStream(FILE *input, int32_t channelCount, int32_t sessionId)
            : mInput(input), mChannelCount(channelCount), mSessionId(sessionId) {}
    ~AudioStream() { close(); }

    int32_t getChannelCount() const { return mChannelCount; }
    int32_t getSessionId() const { return mSessionId; }

    Result requestStart() { return setStarted(true); }
    Result requestStop() { return setStarted(false); }

    Result close() {
        if (mInput != nullptr) fclose(mInput);
        mInput = nullptr;
        mStarted = false;
        return Result::OK;
    }

    // Reads up to numFrames whole frames; 0 at the end of the input. The file never blocks.
    ResultWithValue<int32_t> read(void *buffer, int32_t numFrames, int64_t /*timeoutNanoseconds*/) {
        if (!mStarted) return Result::ErrorInvalidState;
        auto *samples = static_cast<int16_t *>(buffer);
        int32_t frames = 0;
        unsigned char bytes[2];
        for (; frames < numFrames; frames++) {
            for (int32_t channel = 0; channel < mChannelCount; channel++) {
                if (fread(bytes, 1, 2, mInput) != 2) return frames;
                samples[frames * mChannelCount + channel] = static_cast<int16_t>(bytes[0] | bytes[1] << 8);
            }
        }
        return frames;
    }

private:
    Result setStarted(bool started) {
        if (mInput == nullptr) return Result::ErrorInvalidState;
        mStarted = started;
        return Result::OK;
    }

    FILE *mInput;
    int32_t mChannelCount;
    int32_t mSessionId;
    bool mStarted = false;
};

class AudioStreamBuilder {
public:
    AudioStreamBuilder *setDirection(Direction) { return this; }
    AudioStreamBuilder *setFormat(AudioFormat) { return this; }
    AudioStreamBuilder *setSampleRate(int32_t) { return this; }
    AudioStreamBuilder *setDeviceId(int32_t) { return this; }
    AudioStreamBuilder *setChannelCount(int32_t channelCount) { mChannelCount = channelCount; return this; }
    AudioStreamBuilder *setSessionId(SessionId sessionId) { mSessionId = sessionId; return this; }

    Result openStream(std::shared_ptr<AudioStream> &stream) {
        static std::atomic<int32_t> lastSessionId{0};
        const char *path = getenv("DROID_RECORDER_INPUT");
        FILE *input = path != nullptr && mChannelCount > 0 ? fopen(path, "rb") : nullptr;
        if (input == nullptr) return Result::ErrorInternal;
        stream = std::make_shared<AudioStream>(input, mChannelCount,
                mSessionId == Allocate ? ++lastSessionId : None);
        return Result::OK;
    }

private:
    int32_t mChannelCount = 1;
    SessionId mSessionId = None;
};

}  // namespace oboe

#endif

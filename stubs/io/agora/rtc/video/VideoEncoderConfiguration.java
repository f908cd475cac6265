// Stand-in for the Agora RTC SDK's VideoEncoderConfiguration (the SDK is not served here):
// the video settings the app hands the engine; the dimensions kept in public fields as in the SDK.
package io.agora.rtc.video;

public class VideoEncoderConfiguration {
    public static final int STANDARD_BITRATE = 0;

    public VideoDimensions dimensions;

    /**
     * Only the dimensions are kept, and of them only the width; the SDK keeps every value.
     */
    public VideoEncoderConfiguration(VideoDimensions dimensions, FRAME_RATE frameRate, int bitrate, ORIENTATION_MODE orientationMode) {
        this.dimensions = dimensions;
    }

    public static class VideoDimensions {
        public int width;

        public VideoDimensions(int width, int height) {
            this.width = width;
        }
    }

    public enum FRAME_RATE {
        FRAME_RATE_FPS_15
    }

    public enum ORIENTATION_MODE {
        ORIENTATION_MODE_FIXED_PORTRAIT
    }
}

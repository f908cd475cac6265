package com.devlomi.fireapp.activities.calling.video

import io.agora.rtc.video.VideoEncoderConfiguration.FRAME_RATE
import io.agora.rtc.video.VideoEncoderConfiguration.VideoDimensions

//the video settings of a video call
object VideoConfigs {
    /**
     * A 640 by 360 frame, which is 16:9. Each call returns a new object.
     */
    fun dimensions() = VideoDimensions(640, 360)

    /**
     * 15 frames per second.
     */
    fun frameRate() = FRAME_RATE.FRAME_RATE_FPS_15
}

/*
 * Function object that returns the bytes VideoFrameJpeg.of produces for a given file.
 */
package life.lifeos.core.featurekit

import java.io.File

import life.lifeos.core.artifacts.VideoFrameJpeg

class VideoFrameJpegOf(
    private val jpeg: VideoFrameJpeg,
) : (File) -> ByteArray {
    override fun invoke(file: File): ByteArray =
        jpeg.of(file)
}

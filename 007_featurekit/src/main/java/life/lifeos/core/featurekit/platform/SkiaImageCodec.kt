package life.lifeos.core.featurekit.platform

import kotlin.math.roundToInt
import life.lifeos.core.designsystem.ImageDecoding
import life.lifeos.core.designsystem.PixelSize
import life.lifeos.core.network.ImageCodec
import life.lifeos.core.network.ImageEncoding
import life.lifeos.core.network.ImageFrame
import life.lifeos.core.network.ImageHeader
import life.lifeos.core.network.ImagePreparationFailure
import org.jetbrains.skia.Bitmap
import org.jetbrains.skia.Canvas
import org.jetbrains.skia.Codec
import org.jetbrains.skia.Data
import org.jetbrains.skia.EncodedImageFormat
import org.jetbrains.skia.Image
import org.jetbrains.skia.Rect
import org.jetbrains.skia.SamplingMode

/**
 * Skia-backed [ImageCodec].
 *
 * Runs the engine on plain [ByteArray]s, which is why [frame] takes bytes, and encodes frames to
 * PNG or JPEG.
 */
class SkiaImageCodec : ImageCodec {

    override fun header(source: ByteArray): ImageHeader = codec(source).use { c ->
        val upright = upright(c)
        // Dimensions are reported upright, and more than one frame marks the image as animated.
        ImageHeader(upright.width, upright.height, c.frameCount > 1)
    }

    override fun frame(source: ByteArray, maxEdge: Int): ImageFrame {
        codec(source).use { c ->
            // `readPixels` decodes the full-size buffer before downsampling; a decoding failure
            // is reported as corrupted data.
            val pixels = try {
                c.readPixels()
            } catch (_: IllegalArgumentException) {
                throw ImagePreparationFailure(ImagePreparationFailure.Reason.Corrupted)
            }
            val upright = upright(c)
            val target = ImageDecoding.targetSize(upright, maxEdge)

            // Draw into a pre-allocated bitmap so a failed allocation surfaces as a typed failure.
            val bitmap = allocated(target)
            Image.makeFromBitmap(pixels).use { image ->
                Canvas(bitmap).use { canvas ->
                    canvas.scale(
                        target.width.toFloat() / upright.width,
                        target.height.toFloat() / upright.height,
                    )
                    // Bake the EXIF orientation into the pixels.
                    canvas.concat(c.encodedOrigin.toMatrix(upright.width, upright.height))
                    // The source rectangle uses the encoded, unrotated dimensions because the
                    // pixels are read in stored orientation. The orientation matrix and scale
                    // above map them onto the upright target.
                    val src = Rect.makeWH(c.width.toFloat(), c.height.toFloat())
                    canvas.drawImageRect(image, src, src, SamplingMode.CATMULL_ROM, null, true)
                }
            }
            // The full-size decode is released once drawn, so the frame keeps only the scaled
            // bitmap.
            pixels.close()
            bitmap.setImmutable()
            // Alpha comes from the codec's opacity, not from the pixels. Encoding relies on it to
            // decide whether JPEG output is flattened onto white.
            return SkiaFrame(bitmap, hasAlpha = !c.isOpaque)
        }
    }

    override fun encode(frame: ImageFrame, encoding: ImageEncoding, quality: Double?): ByteArray? {
        // Encoding reads the Skia bitmap directly, so only frames produced by this codec are
        // accepted.
        require(frame is SkiaFrame) { "frame_from_another_codec" }

        // JPEG has no alpha channel, so a transparent frame is flattened onto white. The white
        // pass is a second bitmap the frame does not own, so it is released once it is encoded.
        val flatten = encoding == ImageEncoding.Jpeg && frame.hasAlpha
        val source = if (flatten) onWhite(frame.bitmap) else frame.bitmap
        val image = Image.makeFromBitmap(source)
        val data = image.use { img ->
            when (encoding) {
                ImageEncoding.Png -> img.encodeToData(EncodedImageFormat.PNG, FULL_QUALITY)
                ImageEncoding.Jpeg ->
                    // A missing quality encodes at full quality.
                    img.encodeToData(
                        EncodedImageFormat.JPEG,
                        ((quality ?: 1.0) * 100).roundToInt(),
                    )
            }
        }
        if (flatten) source.close()
        // A failed encode yields null rather than throwing.
        return data?.use { it.bytes }
    }

    private fun codec(source: ByteArray): Codec = try {
        Codec.makeFromData(Data.makeFromBytes(source))
    } catch (_: IllegalArgumentException) {
        throw ImagePreparationFailure(ImagePreparationFailure.Reason.UnsupportedFormat)
    }

    /**
     * Orientations that swap axes turn a stored 4000x3000 image into an upright 3000x4000 one, so
     * width and height are exchanged.
     */
    private fun upright(codec: Codec): PixelSize = if (codec.encodedOrigin.swapsWidthHeight()) {
        PixelSize(codec.height, codec.width)
    } else {
        PixelSize(codec.width, codec.height)
    }

    /** A raster bitmap of [size], or a typed failure if the allocation cannot be satisfied. */
    private fun allocated(size: PixelSize): Bitmap {
        val bitmap = Bitmap()
        if (!bitmap.allocN32Pixels(size.width, size.height)) {
            throw ImagePreparationFailure(ImagePreparationFailure.Reason.TooManyPixels)
        }
        return bitmap
    }

    /** The caller owns the returned bitmap and must close it. */
    private fun onWhite(bitmap: Bitmap): Bitmap {
        val target = allocated(PixelSize(bitmap.width, bitmap.height))
        Image.makeFromBitmap(bitmap).use { image ->
            Canvas(target).use { canvas ->
                canvas.clear(0xFFFFFFFF.toInt())
                canvas.drawImage(image, 0f, 0f)
            }
        }
        return target
    }

    /** A decoded frame backed by a Skia bitmap. */
    private class SkiaFrame(val bitmap: Bitmap, override val hasAlpha: Boolean) : ImageFrame {
        override val width: Int = bitmap.width
        override val height: Int = bitmap.height
    }

    companion object {
        /** Quality passed for PNG encoding. */
        private const val FULL_QUALITY = 100
    }
}

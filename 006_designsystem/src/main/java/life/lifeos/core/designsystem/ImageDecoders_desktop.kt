package life.lifeos.core.designsystem

import coil3.ComponentRegistry
import coil3.decode.SkiaImageDecoder
import coil3.request.ImageRequest

/** No animated decoder is registered on desktop. */
internal fun ComponentRegistry.Builder.addAnimatedImageDecoder() = Unit

/** Decodes with Skia's still-image decoder, so an animated image shows a single frame. */
internal fun ImageRequest.Builder.firstFrameOnly() {
    // Setting a decoder factory on the request makes this image use the still-image decoder
    // instead of one picked from the registry.
    decoderFactory(SkiaImageDecoder.Factory())
}

package life.lifeos.core.designsystem

import coil3.ImageLoader
import coil3.PlatformContext
import coil3.Uri
import coil3.network.okhttp.OkHttpNetworkFetcherFactory
import life.lifeos.core.observability.Logger

// The shared [ImageLoader]. It adds the [RemoteImageSource] mapper, resolved against
// [ImageNetwork.baseUrl], fetches every image through the network's OkHttp call factory,
// and registers the animated-image decoder.

/** Builds the shared [ImageLoader]. */
internal object LifeOSImageLoader {
    /** Assembles the loader from the DI [network], [disk], and [logger] slices. */
    fun create(context: PlatformContext, network: ImageNetwork, disk: ImageDisk, logger: Logger): ImageLoader =
        ImageLoader.Builder(context)
            .components {
                // Keyed on RemoteImageSource. The fetcher below only takes Uri data.
                add(RemoteImageSourceMapper(network.baseUrl), RemoteImageSource::class)
                // The lambda lets the fetcher factory read network.callFactory when it needs it,
                // not at build time.
                add(OkHttpNetworkFetcherFactory(callFactory = { network.callFactory }), Uri::class)
                addAnimatedImageDecoder()
            }
            .diskCache { disk.cache() }
            .eventListener(ImageFailureLog(logger))
            .build()
}

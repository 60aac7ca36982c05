/*
 * Shows one remote image through Coil inside a Box, with a placeholder or failure slot drawn over
 * it until the image is ready. RemoteImage builds its request with imageRequest and uses remembers
 * to start in the ready phase when the identical request is already cached in memory. It then
 * follows the phase through AsyncImage's state callbacks. A retry counter re-keys the request,
 * phase, cause and AsyncImage, so each retry starts a fresh load.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import coil3.ImageLoader
import coil3.PlatformContext
import coil3.compose.AsyncImage
import coil3.compose.AsyncImagePainter
import coil3.compose.LocalPlatformContext
import coil3.memory.MemoryCache
import coil3.request.CachePolicy
import coil3.request.ImageRequest

/** Image loader used by [RemoteImage]. Without one, only the placeholder is shown. */
public val LocalLifeOSImageLoader: ProvidableCompositionLocal<ImageLoader?> = staticCompositionLocalOf { null }

/**
 * Extras in the memory cache key, so a still or size-limited decode never satisfies a lookup for a
 * different variant.
 */
private const val STILL_EXTRA: String = "still"
private const val SIZE_EXTRA: String = "size"

/** One remote image. The placeholder shows until the image is ready, unless the exact request is
 * already in the memory cache; under reduced motion only the first frame is decoded; [onSize]
 * reports the decoded dimensions once loading succeeds. */
@Composable
public fun RemoteImage(
    source: RemoteImageSource,
    modifier: Modifier = Modifier,
    fit: ImageFit = ImageFit.Fill,
    contentDescription: String? = null,
    onSize: ((width: Int, height: Int) -> Unit)? = null,
    failure: (@Composable (ImageFailureScope, () -> Unit) -> Unit)? = null,
    placeholder: @Composable BoxScope.() -> Unit,
) {
    // With no loader no AsyncImage is composed and the phase stays Loading, so only the
    // placeholder shows.
    val imageLoader = LocalLifeOSImageLoader.current
    val context = LocalPlatformContext.current
    val reduceMotion = reduceMotion()
    // Bumped by retry; it re-keys the request, the phase, the cause and the image itself.
    var retryTick by remember(source) { mutableIntStateOf(0) }
    // retryTick is a key so a retry yields a new request even when nothing else changed.
    val request = remember(source, context, reduceMotion, fit, retryTick) {
        imageRequest(context = context, source = source, still = reduceMotion, fit = fit)
    }
    // Starting Ready for a cached request avoids a one-frame placeholder flash.
    var imagePhase by remember(source, retryTick) {
        mutableStateOf(
            if (imageLoader.remembers(request)) ImagePhase.Ready else ImagePhase.Loading,
        )
    }
    var cause by remember(source, retryTick) { mutableStateOf<Throwable?>(null) }
    // Lets the onState lambda call the latest onSize rather than the one captured at first
    // composition.
    val currentOnSize by rememberUpdatedState(onSize)

    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        if (imageLoader != null) {
            // Changing retryTick discards the old AsyncImage and its painter, forcing a new load.
            key(retryTick) {
                AsyncImage(
                    model = request,
                    contentDescription = contentDescription,
                    imageLoader = imageLoader,
                    modifier = Modifier.matchParentSize(),
                    onState = { state ->
                        when (state) {
                            is AsyncImagePainter.State.Success -> {
                                val image = state.result.image
                                currentOnSize?.invoke(image.width, image.height)
                                imagePhase = ImagePhase.Ready
                            }
                            is AsyncImagePainter.State.Error -> {
                                cause = state.result.throwable
                                imagePhase = ImagePhase.Failed
                            }
                            else -> imagePhase = ImagePhase.Loading
                        }
                    },
                    contentScale = fit.contentScale,
                )
            }
        }
        // Composed after AsyncImage, these slots draw on top of it. A failure with no failure slot
        // falls back to the placeholder; the retry lambda bumps retryTick, which resets phase and
        // cause through their remember keys.
        if (imagePhase == ImagePhase.Failed && failure != null) {
            failure(FailureScope(this, cause)) { retryTick++ }
        } else if (imagePhase != ImagePhase.Ready) {
            placeholder()
        }
    }
}

/** True when the exact request is already resident in this loader's memory cache. */
public fun ImageLoader?.remembers(request: ImageRequest): Boolean {
    // A request without a memory cache key, a null loader or a loader without a memory cache all
    // yield false.
    val key = request.memoryCacheKey ?: return false
    // Extras are part of the key, so an entry cached with still "false" never matches a request
    // with still "true".
    return this?.memoryCache?.get(
        MemoryCache.Key(key, request.memoryCacheKeyExtras),
    ) != null
}

/**
 * Uses storageKey as both memory and disk cache key; the still flag and optional maxPixel become
 * memory key extras.
 */
public fun imageRequest(
    context: PlatformContext,
    source: RemoteImageSource,
    still: Boolean,
    fit: ImageFit,
): ImageRequest {
    val key = source.storageKey
    return ImageRequest.Builder(context).data(source).memoryCacheKey(key)
        .memoryCacheKeyExtra(STILL_EXTRA, still.toString()).apply {
            // maxPixel also caps the decode size; without it no size extra or limit is set.
            fit.maxPixel?.let { size ->
                memoryCacheKeyExtra(SIZE_EXTRA, size.toString()).size(size)
            }
        }.diskCacheKey(key)
        // Only sources that allow it are written to the disk cache.
        .diskCachePolicy(if (source.keepsOnDisk) CachePolicy.ENABLED else CachePolicy.DISABLED)
        .apply { if (still) firstFrameOnly() }
        .build()
}

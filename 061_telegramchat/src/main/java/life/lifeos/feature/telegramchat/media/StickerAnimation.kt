/*
 * Loads an animated sticker's Lottie data through the composition-local downloader and exposes its
 * progress as a state value, which the caller can pass to StickerLottie once it is Ready.
 * rememberStickerAnimation keys its state on the file key, so a new file resets it. A launched
 * effect fetches the bytes, parses them off the main thread and settles on Ready or Failed.
 * StickerLottie then draws the composition, looping while playing and holding the first frame
 * otherwise.
 */
package life.lifeos.feature.telegramchat.media

import io.github.alexzhirkevich.compottie.LottieComposition
import androidx.compose.foundation.Image
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import io.github.alexzhirkevich.compottie.animateLottieCompositionAsState
import io.github.alexzhirkevich.compottie.rememberLottiePainter
import java.io.IOException
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.serialization.SerializationException
import life.lifeos.core.contracts.TelegramMedia
import life.lifeos.core.designsystem.reduceMotion

/** Load lifecycle of one animated sticker's Lottie composition. */
internal sealed interface StickerAnimation {
    data object Loading : StickerAnimation

    data class Ready(
        val composition: LottieComposition,
    ) : StickerAnimation

    /** No renderable animation. */
    data object Failed : StickerAnimation
}

@Composable
internal fun rememberStickerAnimation(media: TelegramMedia): StickerAnimation {
    val downloads = LocalFileDownloads.current
    val animated = TgsSticker.isTgs(media.mime)
    // The state is rebuilt when the file key changes. Mime types that are not Tgs start as Failed
    // and never leave it, because the effect returns early.
    val state = remember(media.file?.key) {
        mutableStateOf<StickerAnimation>(if (animated) StickerAnimation.Loading else StickerAnimation.Failed)
    }

    LaunchedEffect(media.file?.key, downloads) {
        if (!animated) return@LaunchedEffect
        // Without a downloader nothing can be fetched, so the sticker is marked Failed instead of
        // staying Loading forever.
        if (downloads == null) {
            state.value = StickerAnimation.Failed
            return@LaunchedEffect
        }
        try {
            val raw = downloads.fetch(media.file)
            state.value = if (raw == null) {
                StickerAnimation.Failed
            } else {
                val composition = withContext(Dispatchers.Default) {
                    LottieComposition.parse(TgsSticker.json(raw))
                }
                StickerAnimation.Ready(composition)
            }
        } catch (cause: CancellationException) {
            throw cause
        } catch (cause: IOException) {
            downloads.logger.warning(
                "telegram_sticker_animation_failed",
                mapOf("reason" to (cause.message ?: cause.javaClass.simpleName)),
            )
            state.value = StickerAnimation.Failed
        } catch (cause: SerializationException) {
            // Unparseable Lottie data is logged with a fixed reason instead of the exception
            // message.
            downloads.logger.warning("telegram_sticker_animation_failed", mapOf("reason" to "lottie_unreadable"))
            state.value = StickerAnimation.Failed
        }
    }

    return state.value
}

@Composable
public fun StickerLottie(
    composition: LottieComposition,
    playing: Boolean,
    modifier: Modifier = Modifier,
) {
    // If playing is requested while reduced motion is on, nothing is drawn at all.
    if (playing && reduceMotion()) return
    val progress by animateLottieCompositionAsState(
        composition = composition,
        isPlaying = playing,
        iterations = Int.MAX_VALUE,
    )
    Image(
        painter = rememberLottiePainter(
            composition = composition,
            progress = { if (playing) progress else 0f },
        ),
        contentDescription = null,
        modifier = modifier,
        contentScale = ContentScale.Fit,
    )
}

package life.lifeos.feature.telegramchat.media

import io.github.alexzhirkevich.compottie.LottieComposition

/** Load lifecycle of one animated sticker's Lottie composition. */
internal sealed interface StickerAnimation {
    /**
     * Composition load has not finished yet.
     */
    data object Loading : StickerAnimation

    /**
     * Loaded composition, ready to render.
     */
    data class Ready(
        val composition: LottieComposition,
    ) : StickerAnimation

    /** No renderable animation. */
    data object Failed : StickerAnimation
}

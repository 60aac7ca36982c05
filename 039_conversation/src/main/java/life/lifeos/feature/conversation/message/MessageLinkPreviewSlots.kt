/*
 * Holds one Box-scoped lambda that paints a link preview's backdrop: a child Box that fills its
 * parent with Palette.surfaceSunken.
 */
package life.lifeos.feature.conversation.message

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import life.lifeos.core.designsystem.Palette

/**
 * Only the lambda is shared; the size of the parent Box decides how much of the preview gets the
 * fill.
 */
internal object MessageLinkPreviewSlots {
    /**
     * Has no content of its own; it only fills the whole enclosing Box with the sunken surface
     * colour.
     */
    internal val linkPreviewBackgroundLambda: @Composable BoxScope.() -> Unit = {
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Palette.surfaceSunken),
        )
    }
}

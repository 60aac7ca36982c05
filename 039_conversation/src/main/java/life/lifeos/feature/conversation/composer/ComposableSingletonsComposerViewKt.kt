package life.lifeos.feature.conversation.composer

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ComposerFieldActionSpace

// Shared instances of the composable lambdas used by ComposerView, so Compose sees the same
// instance on every recomposition. These two are empty `{}`.
object ComposableSingletonsComposerViewKt {
    /**
     * Empty content: a slot handed this draws nothing.
     */
    internal val lambda1844242232: @Composable () -> Unit = {}

    internal val lambda1428742981: @Composable () -> Unit = {}

    // The field's action slot filled with `ComposerFieldActionSpace()`.
    internal val lambda186306148: @Composable () -> Unit = { ComposerFieldActionSpace() }
}

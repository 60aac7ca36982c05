/*
 * Holds ready-made composable lambdas for ComposerView's slots as object fields. Each is created
 * once and passed as the same instance on every recomposition. Two of them draw nothing, and one
 * fills the field's action slot.
 */
package life.lifeos.feature.conversation.composer

import androidx.compose.runtime.Composable
import life.lifeos.core.designsystem.ComposerFieldActionSpace

// Shared instances of the composable lambdas used by ComposerView, so Compose sees the same
// instance on every recomposition. These two are empty `{}`.
object ComposerViewSlots {
    /**
     * Empty content: a slot handed this draws nothing.
     */
    internal val emptyContent: @Composable () -> Unit = {}

    internal val secondEmptyContent: @Composable () -> Unit = {}

    // The field's action slot filled with `ComposerFieldActionSpace()`.
    internal val fieldActionSpace: @Composable () -> Unit = { ComposerFieldActionSpace() }
}

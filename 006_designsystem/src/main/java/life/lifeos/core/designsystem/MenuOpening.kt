package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable
import androidx.compose.ui.unit.IntOffset

/**
 * Where a menu comes from, and that is all that differs between an anchored popup and a context menu.
 */
@Immutable
sealed interface MenuOpening { data object Anchor : MenuOpening; data class Pointer(val offset: IntOffset) : MenuOpening; /** Summoned by touch rather than a pointer click. */
data object Touch : MenuOpening; /** Opens above its anchor. */
data object Above : MenuOpening }

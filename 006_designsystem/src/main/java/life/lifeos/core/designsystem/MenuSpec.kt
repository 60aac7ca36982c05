package life.lifeos.core.designsystem

import androidx.compose.runtime.Composable
import androidx.compose.runtime.Immutable

/**
 * How one menu opens, how wide it is, and an optional spotlight content.
 */
@Immutable
class MenuSpec(val opening: MenuOpening, val width: MenuWidth, val spotlight: (@Composable () -> Unit)?)

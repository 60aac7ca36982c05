package life.lifeos.core.featurekit.sources

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey

/**
 * Private at top level, so only this file can use it.
 */
internal class MenuLook(
    val label: StringKey,
    val icon: IconName,
    val tag: String,
    val destructive: Boolean = false,
    /** An optional source label for the row; null by default. */
    val named: SourceLabel? = null,
)

package life.lifeos.core.featurekit

import androidx.compose.runtime.Composable

import life.lifeos.core.navigation.SettingsSection

/**
 * A composable a feature contributes to one settings section, placed by order.
 */
class SettingsBlock(
    /** The feature that contributed the block. */
    val owner: String,
    val section: SettingsSection,
    val order: Int,
    val content: @Composable () -> Unit,
)

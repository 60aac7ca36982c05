/*
 * Serializable input pairing a global revision with an apply mode, encoded through
 * ConfigApplyModeSerializer.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable
public data class ConfigSelectionPreviewInput(
    val globalRevision: String,
    @Serializable(with = ConfigApplyModeSerializer::class)
    val mode: ConfigApplyMode,
)

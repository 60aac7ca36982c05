/*
 * Serializable result of applying a config selection, with three Double counts, a global revision
 * string and an apply mode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * The mode field uses ConfigApplyModeSerializer instead of the default serializer for its type.
 */
@Serializable
data class ConfigSelectionApplyResult(
    val acknowledgedWithoutRestartCount: Double,
    val globalRevision: String,
    @Serializable(with = ConfigApplyModeSerializer::class)
    val mode: ConfigApplyMode,
    val resetOverrideCount: Double,
    val selectedCount: Double,
)

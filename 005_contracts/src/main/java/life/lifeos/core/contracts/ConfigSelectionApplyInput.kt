/*
 * Holds the serializable input for applying a configuration selection, with a custom serializer
 * used only for the mode.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * No property has a default, so kotlinx.serialization treats each as required and decoding fails
 * when any field is missing.
 */
@Serializable
public data class ConfigSelectionApplyInput(
  val clientRequestId: String,
  val documentSha256: String,
  val expectedOverrideCount: Double,
  val expectedScopeCount: Double,
  val globalRevision: String,
  @Serializable(with = ConfigApplyModeSerializer::class)
  val mode: ConfigApplyMode,
  val overrideFingerprint: String,
  val scopeFingerprint: String,
  val selectionFingerprint: String,
)

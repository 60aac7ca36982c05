/*
 * Serializable item pairing a scope id with a list of paths and an optional label.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

@Serializable
data class ConfigSelectionPreviewChatPolicyOverridesItem(
    @EncodeDefault
    val label: String? = null,
    val paths: List<String>,
    val scopeId: String,
)

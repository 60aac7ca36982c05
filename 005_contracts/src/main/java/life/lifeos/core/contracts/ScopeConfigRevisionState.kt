/*
 * Serializable data holder for a scope's configuration revision state: optional revision sources
 * and timestamps, an outdated flag, override paths and a required selection.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class ScopeConfigRevisionState(
    @SerialName("acknowledgedAt")
    @EncodeDefault
    val acknowledgedAt: String? = null,
    @SerialName("applied")
    @EncodeDefault
    val applied: ConfigRevisionSource? = null,
    @SerialName("availableGlobalRevision")
    @EncodeDefault
    val availableGlobalRevision: String? = null,
    @SerialName("desired")
    @EncodeDefault
    val desired: ConfigRevisionSource? = null,
    @SerialName("outdated")
    val outdated: Boolean,
    @SerialName("overridePaths")
    val overridePaths: List<String>,
    @SerialName("selected")
    @EncodeDefault
    val selected: ConfigRevisionSource? = null,
    @SerialName("selection")
    val selection: ScopeConfigRevisionStateSelection,
    @SerialName("target")
    @EncodeDefault
    val target: ConfigRevisionSource? = null,
)

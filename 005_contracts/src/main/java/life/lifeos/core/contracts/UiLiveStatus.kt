/*
 * Serializable snapshot of a live-data status, with optional error details.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Only status is required; the other fields default to null when omitted.
 */
@Serializable
data class UiLiveStatus(
    val error: UiLiveErrorCode? = null,
    val fetchedAt: String? = null,
    val message: String? = null,
    val status: UiLiveStatusStatus,
)

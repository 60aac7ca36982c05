package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * sound and timeZone have no defaults, so decoding fails without them; a null categories is
 * omitted when encoding.
 */
@Serializable
data class PushNotificationPreferences(
    val categories: PushCategoryPreferences? = null,
    /** Quiet-hours window start; always encoded, even when null. */
    @EncodeDefault
    val quietFrom: String? = null,
    /** Quiet-hours window end; always encoded, even when null. */
    @EncodeDefault
    val quietTo: String? = null,
    val sound: Boolean,
    val timeZone: String,
)

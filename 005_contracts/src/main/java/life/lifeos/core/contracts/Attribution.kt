package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/**
 * Wire-format attribution record: first-touch timestamp plus captured UTM parameters and click IDs.
 * Every field is optional and is omitted from the output when null.
 */
@Serializable
data class Attribution(
    /** First-touch ts. */
    val first_seen_at: String? = null,
    val gclid: String? = null,
    val utm_campaign: String? = null,
    val utm_content: String? = null,
    val utm_id: String? = null,
    val utm_medium: String? = null,
    val utm_source: String? = null,
    val utm_term: String? = null,
    val yclid: String? = null,
)

package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** One saved delivery address. */
@Serializable
data class DeliveryPlace(
    val address: String,
    val id: String,
    val label: String,
)

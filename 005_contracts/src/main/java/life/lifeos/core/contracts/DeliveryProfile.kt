/*
 * Describes a delivery profile for kotlinx.serialization, with required places and revision and
 * optional address, notes, payment, selected place and service.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * EncodeDefault writes null optional fields as explicit null keys; decoding fails when places or
 * revision is absent, as they lack defaults.
 */
@Serializable
data class DeliveryProfile(
    @SerialName("address") @EncodeDefault val address: String? = null,
    @SerialName("notes") @EncodeDefault val notes: String? = null,
    @SerialName("payment") @EncodeDefault
    @Serializable(with = DeliveryPaymentSerializer::class) val payment: DeliveryPayment? = null,
    @SerialName("places") val places: List<DeliveryPlace>,
    @SerialName("revision") val revision: String,
    @SerialName("selectedPlaceId") @EncodeDefault val selectedPlaceId: String? = null,
    @SerialName("service") @EncodeDefault val service: String? = null,
)

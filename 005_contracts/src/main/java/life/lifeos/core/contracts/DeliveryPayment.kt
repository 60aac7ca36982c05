/*
 * Models a payment method as an open set: three known variants with fixed raw strings, plus
 * Unknown wrapping any other string, so every raw value maps to some DeliveryPayment.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

@Serializable(with = DeliveryPaymentSerializer::class)
public sealed interface DeliveryPayment {
    public val raw: String

    public data object CardOnline : DeliveryPayment {
        override val raw: String = "card_online"
    }

    public data object CardCourier : DeliveryPayment {
        override val raw: String = "card_courier"
    }

    public data object Cash : DeliveryPayment {
        override val raw: String = "cash"
    }

    public data class Unknown(
        override val raw: String,
    ) : DeliveryPayment

    public companion object {
        public val known: List<DeliveryPayment> = listOf(CardOnline, CardCourier, Cash)

        /**
         * Matches case-sensitively against known only, so "cash" gives Cash while "Cash" gives
         * Unknown("Cash").
         */
        public fun of(raw: String): DeliveryPayment = known.find { it.raw == raw } ?: Unknown(raw)

    }
}

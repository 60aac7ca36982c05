/*
 * Maps an optional delivery payment to a title string key and a test tag, with null and Unknown
 * both shown under the no-payment title.
 */
@file:JvmName("DeliveryDraftKt")

package life.lifeos.feature.settings.account

import life.lifeos.core.strings.StringKey
import life.lifeos.core.contracts.DeliveryPayment
import life.lifeos.core.strings.StringKeys

val DeliveryPayment?.titleKey: StringKey
    get() = when (this) {
        null, is DeliveryPayment.Unknown -> StringKeys.settingsDeliveryPaymentNone
        DeliveryPayment.CardOnline -> StringKeys.settingsDeliveryPaymentCardOnline
        DeliveryPayment.CardCourier -> StringKeys.settingsDeliveryPaymentCardCourier
        DeliveryPayment.Cash -> StringKeys.settingsDeliveryPaymentCash
    }

/**
 * A null payment is tagged "none"; any other payment uses its raw value.
 */
val DeliveryPayment?.testKey: String get() = this?.raw ?: "none"

/*
 * Builds the DeliveryPayment serializer from OpenEnumSerializer, passing the of lookup and the raw
 * property.
 */
package life.lifeos.core.contracts

public object DeliveryPaymentSerializer : OpenEnumSerializer<DeliveryPayment>(
    "DeliveryPayment",
    DeliveryPayment.Companion::of,
    DeliveryPayment::raw,
)

/*
 * Binds DeviceAccessRequestAction to OpenEnumSerializer, passing of as the decoder and raw as the
 * string accessor.
 */
package life.lifeos.core.contracts

object DeviceAccessRequestActionSerializer : OpenEnumSerializer<DeviceAccessRequestAction>(
    serialName = "DeviceAccessRequestAction",
    decode = DeviceAccessRequestAction::of,
    rawOf = DeviceAccessRequestAction::raw,
)

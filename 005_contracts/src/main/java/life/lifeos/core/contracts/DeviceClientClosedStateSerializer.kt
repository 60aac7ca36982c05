/*
 * Hooks DeviceClientClosedState into OpenEnumSerializer through of and raw.
 */
package life.lifeos.core.contracts

object DeviceClientClosedStateSerializer : OpenEnumSerializer<DeviceClientClosedState>(
    serialName = "DeviceClientClosedState",
    decode = DeviceClientClosedState::of,
    rawOf = DeviceClientClosedState::raw,
)

/*
 * Binds CapabilityRequestState to OpenEnumSerializer, decoding text through of and encoding each
 * state as its raw string.
 */
package life.lifeos.core.contracts

public object CapabilityRequestStateSerializer :
  OpenEnumSerializer<CapabilityRequestState>(
    serialName = "CapabilityRequestState",
    decode = CapabilityRequestState::of,
    rawOf = CapabilityRequestState::raw,
  )

/*
 * Plugs UiLiveErrorCode into OpenEnumSerializer, decoding through of and encoding through raw.
 */
package life.lifeos.core.contracts

object UiLiveErrorCodeSerializer : OpenEnumSerializer<UiLiveErrorCode>(
    serialName = "UiLiveErrorCode",
    decode = UiLiveErrorCode::of,
    rawOf = UiLiveErrorCode::raw,
)

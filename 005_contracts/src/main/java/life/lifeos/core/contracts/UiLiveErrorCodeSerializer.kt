package life.lifeos.core.contracts

/**
 * Encoding writes raw, so Unknown re-encodes its original string unchanged.
 */
object UiLiveErrorCodeSerializer : OpenEnumSerializer<UiLiveErrorCode>(
    wireName = "UiLiveErrorCode",
    decode = UiLiveErrorCode::of,
    encode = UiLiveErrorCode::raw,
)

package life.lifeos.core.contracts

/**
 * Serializes [LifeosClientOAuthTokenRequest] as its wire value; unknown values
 * decode to [LifeosClientOAuthTokenRequest.Unknown].
 */
object LifeosClientOAuthTokenRequestSerializer :
    OpenEnumSerializer<LifeosClientOAuthTokenRequest>(
        serialName = "LifeosClientOAuthTokenRequest",
        decode = LifeosClientOAuthTokenRequest::of,
        rawOf = { it.raw },
    )

package life.lifeos.core.network

/**
 * The [ApiClient]'s view of the session: the credentials it attaches
 * and the renewal it asks for.
 */
interface AccessTokenProvider {
    /** The access token to attach to a request; throws [ApiError.SignInRequired] when there is none. */
    suspend fun validAccessToken(): String

    /** Asks the provider to obtain a fresh access token after [rejected] was
     *  refused. Returns the new token. */
    suspend fun renewAfterRejection(rejected: String): String

    /** The generation of the context this provider signs in. */
    val contextGeneration: Long
}

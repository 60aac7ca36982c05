package life.lifeos.core.network

enum class SessionRejection {
    /** `session_invalid`: the server positively ended this session. */
    SessionGate,

    /** A 401 whose body carries no readable failure envelope. */
    Unconfirmed;

    companion object {
        private const val UNAUTHORIZED = 401

        /** Reads a 401's envelope code; any other status yields null. */
        fun of(response: HTTPResponse): SessionRejection? {
            if (response.status != UNAUTHORIZED) return null
            // Only an envelope coded session_invalid ends the session; any other code yields null,
            // and no readable envelope yields Unconfirmed.
            return when (val failure = ApiError.from(response)) {
                is ApiError.Failure ->
                    if (failure.failure.code == "session_invalid") SessionGate else null
                else -> Unconfirmed
            }
        }
    }
}

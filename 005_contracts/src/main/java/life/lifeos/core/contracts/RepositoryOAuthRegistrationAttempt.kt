package life.lifeos.core.contracts

import kotlinx.serialization.EncodeDefault
import kotlinx.serialization.Serializable

/**
 * Registration attempt with its state and, when present, a reason code and the resulting
 * registration.
 */
@Serializable
data class RepositoryOAuthRegistrationAttempt(
    val id: String,
    @EncodeDefault val reasonCode: String? = null,
    @EncodeDefault val registration: RepositoryOAuthRegistration? = null,
    val state: RepositoryOAuthRegistrationAttemptState
)

/*
 * Decodes attempt states through of and encodes them through raw, using the shared open-enum
 * serializer.
 */
package life.lifeos.core.contracts

object RepositoryOAuthRegistrationAttemptStateSerializer :
    OpenEnumSerializer<RepositoryOAuthRegistrationAttemptState>("RepositoryOAuthRegistrationAttemptState", RepositoryOAuthRegistrationAttemptState::of, RepositoryOAuthRegistrationAttemptState::raw)

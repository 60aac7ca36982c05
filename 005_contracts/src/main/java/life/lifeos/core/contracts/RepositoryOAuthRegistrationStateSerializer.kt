/*
 * Binds the registration-state lookup and raw string to the shared open-enum serializer.
 */
package life.lifeos.core.contracts

object RepositoryOAuthRegistrationStateSerializer :
    OpenEnumSerializer<RepositoryOAuthRegistrationState>("RepositoryOAuthRegistrationState", RepositoryOAuthRegistrationState::of, RepositoryOAuthRegistrationState::raw)

/*
 * Wires the kind into OpenEnumSerializer, with of mapping a string to a kind and raw mapping back.
 */
package life.lifeos.core.contracts

object RepositoryOAuthRegistrationApplicationKindSerializer :
    OpenEnumSerializer<RepositoryOAuthRegistrationApplicationKind>(
        "RepositoryOAuthRegistrationApplicationKind",
        RepositoryOAuthRegistrationApplicationKind.Companion::of,
        { value -> value.raw })

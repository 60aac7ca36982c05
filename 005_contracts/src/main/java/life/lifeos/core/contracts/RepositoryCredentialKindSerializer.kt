/*
 * Supplies OpenEnumSerializer with of as decode and each kind's raw string as rawOf.
 */
package life.lifeos.core.contracts

internal object RepositoryCredentialKindSerializer : OpenEnumSerializer<RepositoryCredentialKind>(
    serialName = "RepositoryCredentialKind",
    decode = RepositoryCredentialKind.Companion::of,
    rawOf = { it.raw },
)

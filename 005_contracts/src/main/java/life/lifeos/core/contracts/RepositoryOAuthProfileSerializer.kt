/*
 * Maps RepositoryOAuthProfile to its raw string and back; unrecognized strings decode to Unknown,
 * keeping the original text.
 */
package life.lifeos.core.contracts

internal object RepositoryOAuthProfileSerializer :
    OpenEnumSerializer<RepositoryOAuthProfile>(
        serialName = "RepositoryOAuthProfile",
        decode = RepositoryOAuthProfile.Companion::of,
        rawOf = { it.raw },
    )

package life.lifeos.core.contracts

/**
 * Strings map through of and back through raw, keeping unrecognized text.
 */
internal object RepositoryOAuthProfileSerializer :
    OpenEnumSerializer<RepositoryOAuthProfile>(
        name = "RepositoryOAuthProfile",
        unknown = RepositoryOAuthProfile.Companion::of,
        raw = { it.raw },
    )

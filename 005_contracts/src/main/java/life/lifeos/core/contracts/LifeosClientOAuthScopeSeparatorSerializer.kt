package life.lifeos.core.contracts

/**
 * Serializes [LifeosClientOAuthScopeSeparator] as its raw wire value.
 */
object LifeosClientOAuthScopeSeparatorSerializer :
    OpenEnumSerializer<LifeosClientOAuthScopeSeparator>(
        serialName = "LifeosClientOAuthScopeSeparator",
        decode = LifeosClientOAuthScopeSeparator::of,
        rawOf = { it.raw },
    )

package life.lifeos.core.contracts

/**
 * Writes each state's raw string and reads it back through RepositoryPublicationState.of.
 */
public object RepositoryPublicationStateSerializer : OpenEnumSerializer<RepositoryPublicationState>(
    name = "RepositoryPublicationState",
    decode = RepositoryPublicationState.Companion::of,
    encode = { it.raw },
)

/*
 * Gives OpenEnumSerializer the companion's of as the decoder and each value's raw string as the
 * encoded form for RepositoryPublicationState.
 */
package life.lifeos.core.contracts

public object RepositoryPublicationStateSerializer : OpenEnumSerializer<RepositoryPublicationState>(
    serialName = "RepositoryPublicationState",
    decode = RepositoryPublicationState.Companion::of,
    rawOf = { it.raw },
)

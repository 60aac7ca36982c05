/*
 * Binds the open state set to a serializer that decodes through of and encodes raw.
 */
package life.lifeos.core.contracts

public object RepositoryCommandStateSerializer : OpenEnumSerializer<RepositoryCommandState>(
    serialName = "RepositoryCommandState",
    decode = RepositoryCommandState.Companion::of,
    rawOf = RepositoryCommandState::raw,
)

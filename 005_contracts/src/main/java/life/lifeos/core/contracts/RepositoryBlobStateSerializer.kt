package life.lifeos.core.contracts

/** Serializes repository blob states as their schema values, preserving unknown values. */
internal object RepositoryBlobStateSerializer :
    OpenEnumSerializer<RepositoryBlobState>(
        serialName = "RepositoryBlobState",
        decode = RepositoryBlobState.Companion::of,
        rawOf = RepositoryBlobState::raw,
    )

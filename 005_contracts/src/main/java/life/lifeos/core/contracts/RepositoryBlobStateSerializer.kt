package life.lifeos.core.contracts

/** Serializes repository blob states as their schema values, preserving unknown values. */
internal object RepositoryBlobStateSerializer :
    OpenEnumSerializer<RepositoryBlobState>(
        serialName = "RepositoryBlobState",
        parse = RepositoryBlobState.Companion::of,
        raw = RepositoryBlobState::raw,
    )

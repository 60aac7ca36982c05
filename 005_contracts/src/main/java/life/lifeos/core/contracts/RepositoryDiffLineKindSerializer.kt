package life.lifeos.core.contracts

/** Serializes [RepositoryDiffLineKind] as its raw string value (forward-compatible). */
internal object RepositoryDiffLineKindSerializer :
  OpenEnumSerializer<RepositoryDiffLineKind>(
    serialName = "RepositoryDiffLineKind",
    decode = RepositoryDiffLineKind::of,
    rawOf = { it.raw },
  )

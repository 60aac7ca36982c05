package life.lifeos.core.contracts

/**
 * of maps every string to a member, and raw returns it unchanged.
 */
internal object RepositoryMergeMethodSerializer : OpenEnumSerializer<RepositoryMergeMethod>(
    name = "RepositoryMergeMethod",
    resolve = RepositoryMergeMethod.Companion::of,
    rawOf = RepositoryMergeMethod::raw,
)

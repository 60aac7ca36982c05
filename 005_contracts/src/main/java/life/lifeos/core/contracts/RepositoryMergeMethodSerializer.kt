/*
 * Wires RepositoryMergeMethod into OpenEnumSerializer, with `of` as the decoder and `raw` as the
 * wire-string accessor.
 */
package life.lifeos.core.contracts

/**
 * `of("squash")` yields Squash, while `of("octopus")` yields Unknown("octopus"), keeping the
 * unseen value.
 */
internal object RepositoryMergeMethodSerializer : OpenEnumSerializer<RepositoryMergeMethod>(
    serialName = "RepositoryMergeMethod",
    decode = RepositoryMergeMethod.Companion::of,
    rawOf = RepositoryMergeMethod::raw,
)

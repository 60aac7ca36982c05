/*
 * Hooks RepositoryBindingStateState into OpenEnumSerializer, with raw as the encoded form and the
 * companion's of for decoding.
 */
package life.lifeos.core.contracts

object RepositoryBindingStateStateSerializer : OpenEnumSerializer<RepositoryBindingStateState>(
    serialName = "RepositoryBindingStateState",
    decode = RepositoryBindingStateState.Companion::of,
    rawOf = RepositoryBindingStateState::raw,
)

/*
 * Serializes RepositoryMergePolicyActorBypass as an open enum, decoding raw values with of and
 * encoding them with raw.
 */
package life.lifeos.core.contracts

/**
 * Internal, so only code in this module can reference it.
 */
internal object RepositoryMergePolicyActorBypassSerializer : OpenEnumSerializer<RepositoryMergePolicyActorBypass>(
    serialName = "RepositoryMergePolicyActorBypass",
    decode = RepositoryMergePolicyActorBypass::of,
    rawOf = RepositoryMergePolicyActorBypass::raw,
)

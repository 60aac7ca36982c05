/*
 * Serializes offer states as their raw strings and decodes through of, so unrecognised values come
 * back as Unknown.
 */
package life.lifeos.core.contracts

object RepositoryProviderOfferStateSerializer : OpenEnumSerializer<RepositoryProviderOfferState>(
    "RepositoryProviderOfferState",
    RepositoryProviderOfferState::of,
    { it.raw }
)

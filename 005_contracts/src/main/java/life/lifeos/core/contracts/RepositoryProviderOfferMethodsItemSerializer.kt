/*
 * Hands OpenEnumSerializer the name, of as the string decoder, and raw as the encoder.
 */
package life.lifeos.core.contracts

public object RepositoryProviderOfferMethodsItemSerializer :
    OpenEnumSerializer<RepositoryProviderOfferMethodsItem>(
        "RepositoryProviderOfferMethodsItem",
        RepositoryProviderOfferMethodsItem::of,
        { it.raw },
    )

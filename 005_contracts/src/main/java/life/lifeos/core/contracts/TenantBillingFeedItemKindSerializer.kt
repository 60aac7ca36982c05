/*
 * Supplies raw as the encoded form and of as the decoder, so unrecognised strings become Unknown.
 */
package life.lifeos.core.contracts

object TenantBillingFeedItemKindSerializer : OpenEnumSerializer<TenantBillingFeedItemKind>(
    "TenantBillingFeedItemKind",
    decode = TenantBillingFeedItemKind.Companion::of,
    rawOf = { it.raw },
)

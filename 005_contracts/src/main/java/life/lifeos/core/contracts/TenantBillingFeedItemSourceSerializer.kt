/*
 * Plugs TenantBillingFeedItemSource's of and raw into OpenEnumSerializer, so unrecognized strings
 * decode to Unknown.
 */
package life.lifeos.core.contracts

object TenantBillingFeedItemSourceSerializer : OpenEnumSerializer<TenantBillingFeedItemSource>(
    serialName = "TenantBillingFeedItemSource",
    decode = TenantBillingFeedItemSource::of,
    rawOf = { it.raw },
)

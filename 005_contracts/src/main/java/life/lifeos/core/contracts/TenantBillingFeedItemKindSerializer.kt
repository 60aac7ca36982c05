package life.lifeos.core.contracts

/**
 * Unknown keeps its raw string, so unrecognised kinds are written back unchanged.
 */
object TenantBillingFeedItemKindSerializer : OpenEnumSerializer<TenantBillingFeedItemKind>(
    "TenantBillingFeedItemKind",
    parse = TenantBillingFeedItemKind.Companion::of,
    rawValue = { it.raw },
)

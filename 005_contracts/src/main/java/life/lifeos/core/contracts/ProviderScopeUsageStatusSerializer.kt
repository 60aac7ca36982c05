/*
 * Passes OpenEnumSerializer the type name, ProviderScopeUsageStatus.of as the parser, and raw as
 * the text accessor.
 */
package life.lifeos.core.contracts

internal object ProviderScopeUsageStatusSerializer : OpenEnumSerializer<ProviderScopeUsageStatus>(
    "ProviderScopeUsageStatus",
    ProviderScopeUsageStatus::of,
    { it.raw },
)

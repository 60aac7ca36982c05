/*
 * Hands OpenEnumSerializer a serial name, the of factory and the raw accessor for
 * ProviderBudgetScopeKind.
 */
package life.lifeos.core.contracts

object ProviderBudgetScopeKindSerializer : OpenEnumSerializer<ProviderBudgetScopeKind>(
    "ProviderBudgetScopeKind",
    ProviderBudgetScopeKind.Companion::of,
    ProviderBudgetScopeKind::raw,
)

/*
 * Hands OpenEnumSerializer a serial name, the of factory and the raw accessor for
 * ProviderBudgetAvailability.
 */
package life.lifeos.core.contracts

object ProviderBudgetAvailabilitySerializer : OpenEnumSerializer<ProviderBudgetAvailability>(
    "ProviderBudgetAvailability",
    ProviderBudgetAvailability.Companion::of,
    ProviderBudgetAvailability::raw,
)

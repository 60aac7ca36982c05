/*
 * Hands OpenEnumSerializer a serial name, of and raw for ProviderBudgetState.
 */
package life.lifeos.core.contracts

object ProviderBudgetStateSerializer : OpenEnumSerializer<ProviderBudgetState>(
    "ProviderBudgetState",
    ProviderBudgetState.Companion::of,
    ProviderBudgetState::raw,
)

/*
 * Converts provider budget data into localized display strings, with every method resolving its
 * text through the one Localizer passed in. The methods are independent and keep no mutable state,
 * so they can be called in any order. Known enum-like values map to fixed string keys, and values
 * the contracts mark as unknown pass through as their raw text. Refusal codes use a shared lookup
 * table, with a generic template for any code it lacks.
 */
package life.lifeos.feature.administration.budgets

import androidx.compose.runtime.internal.StabilityInferred
import life.lifeos.core.contracts.ProviderBudget
import life.lifeos.core.contracts.ProviderBudgetAvailability
import life.lifeos.core.contracts.ProviderBudgetScopeKind
import life.lifeos.core.contracts.ProviderBudgetState
import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.administration.support.AdministrationNumbers

@StabilityInferred(parameters = 1)
internal class BudgetText(private val localizer: Localizer) {
    /**
     * Codes found in the table return their fixed message with no parameters. Any other code,
     * including an empty string, falls back to the generic refusal template with the raw code
     * filled in as "code", so for example "provider_budget_quota" still appears verbatim to the
     * user.
     */
    fun refusal(code: String): String =
        refusals[code]?.let(localizer::text) ?: localizer.text(
            StringKeys.administrationBudgetRefusalOther,
            mapOf("code" to code),
        )

    /**
     * Null yields the unknown-amount text, which differs from 0.0, since zero is formatted as
     * money. Formatting is delegated to an AdministrationNumbers built on each call from the same
     * localizer, and its result fills the "amount" parameter.
     */
    fun amount(cents: Double?): String =
        if (cents == null) localizer.text(StringKeys.administrationBudgetUnknown)
        else localizer.text(
            StringKeys.administrationBudgetAmount,
            mapOf("amount" to AdministrationNumbers(localizer).money(cents)),
        )

    /**
     * A budget with roomId "r1" and scopeId "s1" uses the room template with both values. A null
     * roomId falls through the elvis operator to the scope-only template.
     */
    fun scope(budget: ProviderBudget): String = budget.roomId?.let { room ->
        localizer.text(
            StringKeys.nativeAdministrationBudgetScopeRoom,
            mapOf("scope" to budget.scopeId, "room" to room),
        )
    } ?: localizer.text(StringKeys.nativeAdministrationBudgetScope, mapOf("scope" to budget.scopeId))

    /**
     * Because the when is an exhaustive expression with no else branch, adding a new scope kind to
     * the contract fails compilation here until it is mapped. Unknown kinds show their raw value
     * unlocalized.
     */
    fun kind(kind: ProviderBudgetScopeKind) = when (kind) {
        ProviderBudgetScopeKind.Personal -> localizer.text(StringKeys.administrationBudgetScopePersonal)
        ProviderBudgetScopeKind.Group -> localizer.text(StringKeys.administrationBudgetScopeGroup)
        is ProviderBudgetScopeKind.Unknown -> kind.raw
    }

    /**
     * Each named state maps to its own string key, while Unknown states return their raw text
     * unchanged.
     */
    fun state(state: ProviderBudgetState) = when (state) {
        ProviderBudgetState.Unobserved -> localizer.text(StringKeys.administrationBudgetStateUnobserved)
        ProviderBudgetState.Pending -> localizer.text(StringKeys.administrationBudgetStatePending)
        ProviderBudgetState.Confirmed -> localizer.text(StringKeys.administrationBudgetStateConfirmed)
        ProviderBudgetState.Failed -> localizer.text(StringKeys.administrationBudgetStateFailed)
        is ProviderBudgetState.Unknown -> state.raw
    }

    fun availability(availability: ProviderBudgetAvailability) = when (availability) {
        // UnknownValue is a recognized case with its own localized text, unlike the Unknown branch
        // below, which echoes the raw value.
        ProviderBudgetAvailability.UnknownValue -> localizer.text(StringKeys.administrationBudgetAvailabilityUnknown)
        ProviderBudgetAvailability.Active -> localizer.text(StringKeys.administrationBudgetAvailabilityActive)
        ProviderBudgetAvailability.Exhausted -> localizer.text(StringKeys.administrationBudgetAvailabilityExhausted)
        ProviderBudgetAvailability.Expired -> localizer.text(StringKeys.administrationBudgetAvailabilityExpired)
        is ProviderBudgetAvailability.Unknown -> availability.raw
    }

    /**
     * The table is built once and shared by all instances. Lookups are exact and case-sensitive,
     * so a code must match its key character for character to avoid the fallback template.
     */
    private companion object {
        // Refusal codes reported by the provider, mapped to their localized messages.
        val refusals: Map<String, StringKey> = mapOf(
            "provider_key_policy_conflict" to StringKeys.administrationBudgetRefusalPolicyConflict,
            "provider_key_list_failed" to StringKeys.administrationBudgetRefusalLookupFailed,
            "provider_key_list_invalid" to StringKeys.administrationBudgetRefusalLookupInvalid,
            "provider_key_receipt_missing" to StringKeys.administrationBudgetRefusalReceiptMissing,
            "provider_key_issuance_uncertain" to StringKeys.administrationBudgetRefusalIssuanceUncertain,
            "provider_key_policy_upgrade_uncertain" to StringKeys.administrationBudgetRefusalModelsUncertain,
            "provider_key_route_alignment_uncertain" to StringKeys.administrationBudgetRefusalRoutesUncertain,
            "provider_key_voice_alignment_uncertain" to StringKeys.administrationBudgetRefusalVoiceUncertain,
            "provider_key_limit_alignment_uncertain" to StringKeys.administrationBudgetRefusalLimitUncertain,
            "provider_key_renewal_uncertain" to StringKeys.administrationBudgetRefusalRenewalUncertain,
            "provider_key_missing_requires_recovery" to StringKeys.administrationBudgetRefusalKeyMissing,
            "provider_key_blocked" to StringKeys.administrationBudgetRefusalKeyBlocked,
            "provider_key_unblock_uncertain" to StringKeys.administrationBudgetRefusalUnblockUncertain,
            "provider_key_revocation_uncertain" to StringKeys.administrationBudgetRefusalRevocationUncertain,
            "provider_budget_invalid" to StringKeys.administrationBudgetRefusalLimitInvalid,
            "provider_budget_readback_mismatch" to StringKeys.administrationBudgetRefusalReadbackMismatch,
            "provider_budget_reconcile_failed" to StringKeys.administrationBudgetRefusalUnnamed,
        )
    }
}

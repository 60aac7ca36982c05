/*
 * Serializes RuntimeScopeBillingStatus as its raw value, mapping raw values back through of.
 */
package life.lifeos.core.contracts

object RuntimeScopeBillingStatusSerializer : OpenEnumSerializer<RuntimeScopeBillingStatus>(
    "RuntimeScopeBillingStatus",
    RuntimeScopeBillingStatus::of,
    { it.raw },
)

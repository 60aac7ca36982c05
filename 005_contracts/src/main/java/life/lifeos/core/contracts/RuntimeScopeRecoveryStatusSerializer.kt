/*
 * Maps recovery statuses to and from raw strings through of and raw.
 */
package life.lifeos.core.contracts

object RuntimeScopeRecoveryStatusSerializer : OpenEnumSerializer<RuntimeScopeRecoveryStatus>(
    "RuntimeScopeRecoveryStatus",
    { raw -> RuntimeScopeRecoveryStatus.of(raw) },
    { it.raw },
)

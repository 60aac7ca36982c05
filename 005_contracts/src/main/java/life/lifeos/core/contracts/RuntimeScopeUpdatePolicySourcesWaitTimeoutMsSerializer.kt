/*
 * Hands OpenEnumSerializer the type name, the of lookup from a string and the raw accessor back to
 * one.
 */
package life.lifeos.core.contracts

object RuntimeScopeUpdatePolicySourcesWaitTimeoutMsSerializer : OpenEnumSerializer<RuntimeScopeUpdatePolicySourcesWaitTimeoutMs>(
    "RuntimeScopeUpdatePolicySourcesWaitTimeoutMs",
    RuntimeScopeUpdatePolicySourcesWaitTimeoutMs.Companion::of,
    { it.raw },
)

/*
 * Connects phase lookup and raw strings to the shared open-enum serializer.
 */
package life.lifeos.core.contracts

object RuntimeScopeViewPhaseSerializer : OpenEnumSerializer<RuntimeScopeViewPhase>(
    serialName = "RuntimeScopeViewPhase",
    decode = RuntimeScopeViewPhase::of,
    rawOf = { it.raw },
)

/*
 * Hooks the phase's raw-string lookup and raw accessor into the shared open-enum serializer.
 */
package life.lifeos.core.contracts

object RuntimeScopeDiagnosticPhaseSerializer : OpenEnumSerializer<RuntimeScopeDiagnosticPhase>(
    serialName = "RuntimeScopeDiagnosticPhase",
    decode = RuntimeScopeDiagnosticPhase.Companion::of,
    rawOf = RuntimeScopeDiagnosticPhase::raw,
)

/*
 * Passes RuntimeScopeDiagnosticCode::of and ::raw to OpenEnumSerializer as decode and rawOf.
 */
package life.lifeos.core.contracts

object RuntimeScopeDiagnosticCodeSerializer : OpenEnumSerializer<RuntimeScopeDiagnosticCode>(
    serialName = "RuntimeScopeDiagnosticCode",
    decode = RuntimeScopeDiagnosticCode::of,
    rawOf = RuntimeScopeDiagnosticCode::raw
)

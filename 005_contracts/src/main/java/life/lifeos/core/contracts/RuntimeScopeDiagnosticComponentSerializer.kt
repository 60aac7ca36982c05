/*
 * Hooks the component's raw-string lookup and raw accessor into the shared open-enum serializer.
 */
package life.lifeos.core.contracts

object RuntimeScopeDiagnosticComponentSerializer : OpenEnumSerializer<RuntimeScopeDiagnosticComponent>(
    serialName = "RuntimeScopeDiagnosticComponent",
    decode = RuntimeScopeDiagnosticComponent.Companion::of,
    rawOf = RuntimeScopeDiagnosticComponent::raw,
)

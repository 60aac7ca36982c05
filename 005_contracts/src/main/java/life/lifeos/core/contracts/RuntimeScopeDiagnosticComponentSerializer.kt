package life.lifeos.core.contracts

/**
 * of never throws, so any unrecognised string parses to Unknown.
 */
object RuntimeScopeDiagnosticComponentSerializer : OpenEnumSerializer<RuntimeScopeDiagnosticComponent>(
    serialName = "RuntimeScopeDiagnosticComponent",
    parse = RuntimeScopeDiagnosticComponent.Companion::of,
    toRawString = RuntimeScopeDiagnosticComponent::raw,
)

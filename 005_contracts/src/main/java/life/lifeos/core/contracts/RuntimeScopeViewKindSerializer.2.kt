package life.lifeos.core.contracts

/**
 * Decodes wire strings through RuntimeScopeViewKind.of and encodes them back via raw.
 */
object RuntimeScopeViewKindSerializer : OpenEnumSerializer<RuntimeScopeViewKind>(
    serialName = "RuntimeScopeViewKind",
    knownValue = RuntimeScopeViewKind::of,
    rawValue = RuntimeScopeViewKind::raw,
)

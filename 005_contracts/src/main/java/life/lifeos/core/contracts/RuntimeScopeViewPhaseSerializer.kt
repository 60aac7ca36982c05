package life.lifeos.core.contracts

/**
 * Reads through [RuntimeScopeViewPhase.of] and writes [RuntimeScopeViewPhase.raw].
 */
object RuntimeScopeViewPhaseSerializer : OpenEnumSerializer<RuntimeScopeViewPhase>(
    name = "RuntimeScopeViewPhase",
    parse = RuntimeScopeViewPhase::of,
    raw = { it.raw },
)

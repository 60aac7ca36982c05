package life.lifeos.core.contracts

/**
 * Serializer for runtime-scope power state, encoded as its raw string value.
 */
object RuntimeScopePowerStateSerializer :
    OpenEnumSerializer<RuntimeScopePowerState>(
        serialName = "RuntimeScopePowerState",
        decode = RuntimeScopePowerState.Companion::of,
        rawOf = RuntimeScopePowerState::raw,
    )

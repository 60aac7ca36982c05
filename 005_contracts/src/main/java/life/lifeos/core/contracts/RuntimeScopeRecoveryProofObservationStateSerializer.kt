package life.lifeos.core.contracts

/**
 * Decoding never rejects input; encoding always emits raw.
 */
object RuntimeScopeRecoveryProofObservationStateSerializer :
    OpenEnumSerializer<RuntimeScopeRecoveryProofObservationState>(
        name = "RuntimeScopeRecoveryProofObservationState",
        decode = RuntimeScopeRecoveryProofObservationState::of,
        encode = { it.raw },
    )

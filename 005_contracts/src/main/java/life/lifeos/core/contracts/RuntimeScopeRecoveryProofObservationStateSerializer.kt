/*
 * Connects the state type to OpenEnumSerializer under a fixed serial name.
 */
package life.lifeos.core.contracts

/**
 * Passes the of lookup as decode and each state's raw text as rawOf.
 */
object RuntimeScopeRecoveryProofObservationStateSerializer :
    OpenEnumSerializer<RuntimeScopeRecoveryProofObservationState>(
        serialName = "RuntimeScopeRecoveryProofObservationState",
        decode = RuntimeScopeRecoveryProofObservationState::of,
        rawOf = { it.raw },
    )

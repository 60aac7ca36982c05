/*
 * Serializes ExecutionCredentialKind by its raw string; of maps unrecognized strings to Unknown
 * instead of throwing.
 */
package life.lifeos.core.contracts

object ExecutionCredentialKindSerializer : OpenEnumSerializer<ExecutionCredentialKind>(
    serialName = "ExecutionCredentialKind",
    decode = { value -> ExecutionCredentialKind.of(value) },
    rawOf = { it.raw },
)

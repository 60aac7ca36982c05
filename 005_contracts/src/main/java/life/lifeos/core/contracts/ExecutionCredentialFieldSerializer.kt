/*
 * Serializes ExecutionCredentialField as its raw string, decoding incoming strings through
 * ExecutionCredentialField.of.
 */
package life.lifeos.core.contracts

object ExecutionCredentialFieldSerializer : OpenEnumSerializer<ExecutionCredentialField>(
    serialName = "ExecutionCredentialField",
    decode = { value -> ExecutionCredentialField.of(value) },
    rawOf = { it.raw },
)

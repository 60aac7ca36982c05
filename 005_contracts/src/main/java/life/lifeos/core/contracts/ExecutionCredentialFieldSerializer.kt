package life.lifeos.core.contracts

/**
 * Decodes through ExecutionCredentialField.of and encodes the raw string unchanged.
 */
object ExecutionCredentialFieldSerializer : OpenEnumSerializer<ExecutionCredentialField>(
    typeName = "ExecutionCredentialField",
    parse = { value -> ExecutionCredentialField.of(value) },
    read = { it.raw },
)

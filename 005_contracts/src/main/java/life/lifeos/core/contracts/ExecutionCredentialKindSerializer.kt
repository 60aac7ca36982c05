package life.lifeos.core.contracts

/**
 * Decoding goes through of(), so unlisted strings become Unknown instead of failing.
 */
object ExecutionCredentialKindSerializer : OpenEnumSerializer<ExecutionCredentialKind>(
    typeName = "ExecutionCredentialKind",
    parse = { value -> ExecutionCredentialKind.of(value) },
    read = { it.raw },
)

/*
 * Encodes each choice by its raw value and decodes through of, so unlisted strings become Unknown.
 */
package life.lifeos.core.contracts

object ExecutionInputChoiceSerializer : OpenEnumSerializer<ExecutionInputChoice>(
    serialName = "ExecutionInputChoice",
    decode = ExecutionInputChoice.Companion::of,
    rawOf = { it.raw },
)

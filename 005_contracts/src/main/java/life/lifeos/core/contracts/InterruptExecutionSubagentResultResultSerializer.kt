/*
 * Serializes the result as its raw string and decodes it through of.
 */
package life.lifeos.core.contracts

object InterruptExecutionSubagentResultResultSerializer : OpenEnumSerializer<InterruptExecutionSubagentResultResult>(
    "InterruptExecutionSubagentResultResult",
    InterruptExecutionSubagentResultResult::of,
    { it.raw },
)

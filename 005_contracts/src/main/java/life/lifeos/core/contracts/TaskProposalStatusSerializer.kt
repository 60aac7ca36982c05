/*
 * Hands of to OpenEnumSerializer as the string-to-status mapping and raw as the reverse.
 */
package life.lifeos.core.contracts

object TaskProposalStatusSerializer : OpenEnumSerializer<TaskProposalStatus>(
    "TaskProposalStatus",
    TaskProposalStatus.Companion::of,
    { it.raw },
)

/*
 * Gives OpenEnumSerializer the serial name, the of lookup for decoding and raw for encoding.
 */
package life.lifeos.core.contracts

object RepositoryIssueUpdateStateSerializer :
    OpenEnumSerializer<RepositoryIssueUpdateState>(
        "RepositoryIssueUpdateState",
        RepositoryIssueUpdateState.Companion::of,
        { it.raw },
    )

/*
 * Hooks the assignment type into OpenEnumSerializer, decoding through of and encoding each value's
 * raw string.
 */
package life.lifeos.core.contracts

object RepositoryMyWorkItemAssignmentSerializer :
    OpenEnumSerializer<RepositoryMyWorkItemAssignment>(
        serialName = "RepositoryMyWorkItemAssignment",
        decode = RepositoryMyWorkItemAssignment.Companion::of,
        rawOf = { it.raw },
    )

/*
 * Hands the role type's of and raw to the shared open-enum serializer.
 */
package life.lifeos.core.contracts

object ExecutionModelCallRoleSerializer :
    OpenEnumSerializer<ExecutionModelCallRole>(
        serialName = "ExecutionModelCallRole",
        decode = ExecutionModelCallRole::of,
        rawOf = { it.raw },
    )

/*
 * Hands OpenEnumSerializer a serial name, the of lookup for string to value, and raw for value to
 * string.
 */
package life.lifeos.core.contracts

object RuntimeUpdateGroupViewTargetSourceSerializer :
    OpenEnumSerializer<RuntimeUpdateGroupViewTargetSource>(
        "RuntimeUpdateGroupViewTargetSource",
        RuntimeUpdateGroupViewTargetSource.Companion::of,
        { it.raw },
    )

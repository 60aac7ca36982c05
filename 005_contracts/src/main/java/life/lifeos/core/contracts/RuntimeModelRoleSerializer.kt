/*
 * Passes OpenEnumSerializer the type name, the string-to-role lookup and the role-to-string
 * mapping.
 */
package life.lifeos.core.contracts

object RuntimeModelRoleSerializer : OpenEnumSerializer<RuntimeModelRole>(
    "RuntimeModelRole",
    RuntimeModelRole.Companion::of,
    { it.raw },
)

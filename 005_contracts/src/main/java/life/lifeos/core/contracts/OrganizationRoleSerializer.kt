/*
 * Passes OpenEnumSerializer the serial name, OrganizationRole.of for decoding and raw for
 * encoding.
 */
package life.lifeos.core.contracts

object OrganizationRoleSerializer :
    OpenEnumSerializer<OrganizationRole>(
        "OrganizationRole",
        OrganizationRole::of,
        { it.raw },
    )

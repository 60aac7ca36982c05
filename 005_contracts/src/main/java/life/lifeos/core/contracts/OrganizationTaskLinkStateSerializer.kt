/*
 * Hands link states to OpenEnumSerializer, reading strings through of and writing them through
 * raw.
 */
package life.lifeos.core.contracts

public object OrganizationTaskLinkStateSerializer : OpenEnumSerializer<OrganizationTaskLinkState>(
    "OrganizationTaskLinkState", OrganizationTaskLinkState.Companion::of, { it.raw },
)

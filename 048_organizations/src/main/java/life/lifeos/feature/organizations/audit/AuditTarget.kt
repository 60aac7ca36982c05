package life.lifeos.feature.organizations.audit

import life.lifeos.core.contracts.AdministrationAuditEntry

/**
 * Label shown for the target of an audit entry: its name, falling back to its id.
 */
fun AdministrationAuditEntry.targetLabel(): String? =
    targetName ?: targetId

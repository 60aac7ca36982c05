/*
 * Maps skill tabs, catalog scopes and provenance values to string keys for display. Provenance
 * yields a SkillProvenanceLabel, which pairs a key with arguments so that hub provenance can pass
 * its identifier into the text.
 */
package life.lifeos.feature.skills

import life.lifeos.core.contracts.NativeSkillCatalogScope
import life.lifeos.core.contracts.NativeSkillProvenance
import life.lifeos.core.contracts.NativeSkillProvenanceHub
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.skills.rules.SkillTab

internal val SkillTab.titleKey: StringKey
  get() = when (this) {
    SkillTab.All -> StringKeys.messengerSkillsTabAll
    SkillTab.Enabled -> StringKeys.messengerSkillsTabEnabled
    SkillTab.Disabled -> StringKeys.messengerSkillsTabDisabled
  }

/**
 * Any Unknown scope, whatever value it carries, falls back to the room label.
 */
internal val NativeSkillCatalogScope.labelKey: StringKey
  get() = when (this) {
    NativeSkillCatalogScope.Managed -> StringKeys.messengerSkillsScopeManaged
    NativeSkillCatalogScope.Owner -> StringKeys.messengerSkillsScopeOwner
    is NativeSkillCatalogScope.Unknown -> StringKeys.messengerSkillsScopeRoom
  }

/**
 * Only hub provenance gets an argument map, holding its identifier under "identifier"; every other
 * case builds a label from its key alone.
 */
internal val NativeSkillProvenance.label: SkillProvenanceLabel
  get() = when (this) {
    NativeSkillProvenance.Baked -> SkillProvenanceLabel(StringKeys.messengerSkillsProvenanceBaked)
    NativeSkillProvenance.Desired -> SkillProvenanceLabel(StringKeys.messengerSkillsProvenanceDesired)
    is NativeSkillProvenanceHub -> SkillProvenanceLabel(
      StringKeys.messengerSkillsProvenanceHub,
      mapOf("identifier" to identifier),
    )
    NativeSkillProvenance.Agent -> SkillProvenanceLabel(StringKeys.messengerSkillsProvenanceAgent)
    // UnknownValue and every Unknown instance share one fallback label.
    NativeSkillProvenance.UnknownValue,
    is NativeSkillProvenance.Unknown -> SkillProvenanceLabel(StringKeys.messengerSkillsProvenanceUnknown)
  }

/*
 * A skill counts as writable only when its provenance equals Agent or is any
 * NativeSkillProvenanceHub instance.
 */
package life.lifeos.feature.skills.rules

import life.lifeos.core.contracts.NativeSkillItem
import life.lifeos.core.contracts.NativeSkillProvenance
import life.lifeos.core.contracts.NativeSkillProvenanceHub

object SkillOwnership {
    fun writable(skill: NativeSkillItem): Boolean =
        skill.provenance == NativeSkillProvenance.Agent ||
            skill.provenance is NativeSkillProvenanceHub
}

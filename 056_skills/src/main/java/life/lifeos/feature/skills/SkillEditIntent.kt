package life.lifeos.feature.skills

import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import life.lifeos.core.contracts.NativeSkillEditArguments
import life.lifeos.core.contracts.contractJson

/**
 * A `skills.edit` request for one room, encoded once for [SkillWriteCommand].
 */
class SkillEditIntent(
    val roomId: String,
    val edit: NativeSkillEditArguments,
) {
    /** Intent scope, one per room and skill. */
    val scope: String = "skill-edit.$roomId.${edit.skillId}"

    /**
     * Serialized with the same contract JSON settings, so equal edits always give equal
     * fingerprints.
     */
    val fingerprint: String = contractJson.encodeToString(NativeSkillEditArguments.serializer(), edit)

    /**
     * Encoded once here; every write intent built from this request reuses this object.
     */
    val arguments: JsonObject =
        contractJson.encodeToJsonElement(NativeSkillEditArguments.serializer(), edit).jsonObject

    /** This request as a [SkillWriteIntent]. */
    val write: SkillWriteIntent
        get() = SkillWriteIntent(
            roomId,
            "skills.edit",
            arguments,
        )
}

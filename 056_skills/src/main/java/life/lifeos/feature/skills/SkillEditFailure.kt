package life.lifeos.feature.skills

import life.lifeos.core.featurekit.commands.NativeCommandFailure
import life.lifeos.core.network.ApiError

/**
 * Failure codes of the skill edit surface.
 */
object SkillEditFailure {
    /**
     * These are compared as exact codes, so any change must match the side that produces them.
     */
    const val UNCONFIRMED = "runtime_outcome_uncertain"
    const val UNAVAILABLE = "native_command_unavailable"

    /** The failure for [code]. */
    fun of(code: String): ApiError.Failure = NativeCommandFailure.of(code)

    /** `true` when [error] is a revision conflict and the form must be reopened. */
    fun needsReopen(error: ApiError?): Boolean = error?.code in setOf(
        "skill_content_changed",
        "native_skill_revision_conflict",
        "catalog_revision_mismatch",
    )
}

package life.lifeos.feature.administration.rules

import kotlin.ranges.ClosedFloatingPointRange
import life.lifeos.core.contracts.SubscriptionPlan

/**
 * The plan form without Android: every validity rule of the plan form lives
 * here as plain functions.
 */
data class PlanDraft(
    val isNew: Boolean,
    val id: String,
    val title: String,
    val limit: String,
    val enabled: Boolean,
    val revision: String? = null,
) {
    /** Blank means no explicit cap; otherwise a whole number in range. */
    val limitValid: Boolean get() = limit.isEmpty() || parsedLimit != null

    /** The change to send, or null while the draft is invalid. */
    val change: PlanChange?
        get() = if (isValid) PlanChange(parsedLimit, enabled, trimmedTitle, revision) else null

    val isValid: Boolean get() = idValid && titleValid && limitValid

    val idValid: Boolean get() = idPattern.matches(id)
    val trimmedTitle: String get() = title.trim()
    /**
     * Length is counted after trimming.
     */
    val titleValid: Boolean get() = trimmedTitle.isNotEmpty() && trimmedTitle.length <= TITLE_LENGTH

    /** The typed cap: digits only and within [limitRange], otherwise null. */
    private val parsedLimit: Double? get() = if (digits.matches(limit)) limit.toDoubleOrNull()
        ?.takeIf { it in limitRange } else null

    companion object {
        const val TITLE_LENGTH = 100
        const val ID_LENGTH = 48
        /**
         * The upper bound equals Int.MAX_VALUE.
         */
        val limitRange = 0.0..2_147_483_647.0
        /**
         * Whole-string match: a lowercase letter, then up to 47 lowercase letters, digits or
         * hyphens, so at most ID_LENGTH characters; "2pro" fails.
         */
        private val idPattern = Regex("[a-z][a-z0-9-]{0,${ID_LENGTH - 1}}")
        /**
         * No sign, decimal point or spaces, and the limit is not trimmed: "-1", "1.5" and " 5"
         * fail, while "007" parses as 7.
         */
        private val digits = Regex("\\d+")

        /** Editing starts from current values, never from invented defaults. */
        fun of(plan: SubscriptionPlan?): PlanDraft = PlanDraft(
            isNew = plan == null,
            id = plan?.id.orEmpty(),
            title = plan?.title.orEmpty(),
            limit = plan?.dailyTurnLimit?.toLong()?.toString().orEmpty(),
            enabled = plan?.enabled ?: true,
            revision = plan?.revision,
        )
    }
}

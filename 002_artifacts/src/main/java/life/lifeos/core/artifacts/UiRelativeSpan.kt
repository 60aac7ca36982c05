package life.lifeos.core.artifacts

/** A relative time span on one [UiRelativeUnit] scale. */
data class UiRelativeSpan(val amount: Long, val unit: UiRelativeUnit)

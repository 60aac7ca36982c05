package life.lifeos.feature.conversation.logic

/** Optional numeric and length limits. */
data class SlashLimits(
    val minimum: Double? = null,
    val maximum: Double? = null,
    val minLength: Int? = null,
    val maxLength: Int? = null,
)

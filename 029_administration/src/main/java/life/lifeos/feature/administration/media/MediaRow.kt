package life.lifeos.feature.administration.media

/** One render-ready media element: a reason, its subject and detail lines. */
data class MediaRow(
    val reason: String,
    val subject: String,
    val details: List<String>,
)

package life.lifeos.feature.callscreen

import kotlin.time.Duration

/** A short notice with a tag and an optional lifetime. */
data class NoticeLine internal constructor(
  val text: String,
  val tag: String,
  val lifetime: Duration?,
)

package life.lifeos.feature.telegramchat.view

/**
 * How one row shows a search hit.
 *
 * [term] is the query to light inside the text; [saved] marks the hit.
 */
class HitLook(
  val term: String,
  val saved: Boolean,
)

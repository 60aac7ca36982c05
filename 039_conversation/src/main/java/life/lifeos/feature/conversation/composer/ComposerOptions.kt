package life.lifeos.feature.conversation.composer

import life.lifeos.core.contracts.RoomInfo

/**
 * Composer mode overrides.
 */
data class ComposerOptions(
  val allowsVoice: Boolean = true,
  val placeholder: String? = null,
  val blocked: Boolean = false,
  internal val stop: ComposerStop? = null,
  val room: RoomInfo? = null,
  val commandsReady: Boolean = true,
  val hint: String? = null,
)

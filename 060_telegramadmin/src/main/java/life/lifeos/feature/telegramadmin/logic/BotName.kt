package life.lifeos.feature.telegramadmin.logic

object BotName {

  fun of(text: String): String? = text.trim().removePrefix("@").takeIf { shape.matches(it) }

  // A letter first, then 5 to 32 letters, digits or underscores in total.
  private val shape = Regex("^[A-Za-z][A-Za-z0-9_]{4,31}$")
}

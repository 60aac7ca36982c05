package life.lifeos.feature.settings.secrets

/** The tools a rule can apply to. */
internal object OwnerSecretTools {
  /** User-facing choices. */
  val families: List<String> = listOf("@terminal", "@browser")

  /** Tools that accept an env-var name. */
  fun takesEnv(tool: String): Boolean = tool.trim() in ENV_TOOLS

  /**
   * Bare and @-prefixed names both count, and takesEnv trims before the lookup.
   */
  private val ENV_TOOLS = setOf("terminal", "@terminal")

  const val ENV_CHARS = 64
}

/*
 * Models the apply mode as an open set: PRESERVE and REPLACE are fixed, and Unknown keeps any
 * other raw string.
 */
package life.lifeos.core.contracts

import kotlinx.serialization.Serializable

/** 配置套用模式 */
@Serializable(with = ConfigApplyModeSerializer::class)
public sealed interface ConfigApplyMode {
  public val raw: String

  public data object PRESERVE : ConfigApplyMode {
    override val raw: String = "PRESERVE"
  }
  public data object REPLACE : ConfigApplyMode {
    override val raw: String = "REPLACE"
  }
  public data class Unknown(override val raw: String) : ConfigApplyMode

  public companion object {
    public val known: List<ConfigApplyMode> = listOf(PRESERVE, REPLACE)

    /**
     * Matches on raw; an unmatched string such as "MERGE" yields Unknown("MERGE"), so this never
     * rejects input.
     */
    public fun of(raw: String): ConfigApplyMode = known.firstOrNull { it.raw == raw } ?: Unknown(raw)
  }
}

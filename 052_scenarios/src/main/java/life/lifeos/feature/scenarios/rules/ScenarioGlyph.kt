/*
 * Maps a scenario kind, ignoring case, to an icon: bubble for chat-like kinds, cycle otherwise or
 * when null.
 */
package life.lifeos.feature.scenarios.rules

import life.lifeos.core.designsystem.icons.IconName

object ScenarioGlyph {
    fun of(kind: String?): IconName = when (kind?.lowercase()) {
        "bubble", "chat", "message" -> IconName.BUBBLE
        else -> IconName.CYCLE
    }
}

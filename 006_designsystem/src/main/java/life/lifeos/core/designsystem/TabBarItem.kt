package life.lifeos.core.designsystem

import androidx.compose.runtime.Immutable

/**
 * One content tab. [id] is the tab's identifier; [title] is user-visible; [badge] is the optional
 * count shown beside the title; [glyph] is the leading icon; [hasMenu] marks a tab with a trailing
 * menu. [testId] is the tab's test-tag identifier.
 */
@Immutable
data class TabBarItem<ID>(
    val id: ID,
    val title: String,
    val testId: String,
    val badge: Int = 0,
    val hasMenu: Boolean = false,
    /** The tab's leading icon. `null` = no glyph. */
    val glyph: RailGlyph? = null,
)

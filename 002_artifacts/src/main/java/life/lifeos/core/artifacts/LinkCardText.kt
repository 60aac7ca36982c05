package life.lifeos.core.artifacts

import androidx.compose.runtime.Immutable

/**
 * The pre-resolved strings one link card needs (see [LinkCard]).
 */
@Immutable
public data class LinkCardText(
    public val title: String,
    public val line: String,
    public val openLabel: String,
)

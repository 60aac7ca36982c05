/*
 * Holds a status line's optional icon, title key, optional hint and retry flag.
 */
package life.lifeos.feature.studio.model

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKey

public class StatusLine(public val icon: IconName?, public val title: StringKey, public val hint: Words?, public val retry: Boolean)

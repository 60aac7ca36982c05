package life.lifeos.feature.settings.support

import life.lifeos.core.designsystem.icons.IconName

/** Icon, title and optional value and subtitle shown by a link row. */
data class LinkRowContent(
    val icon: IconName?,
    val title: String,
    val value: String? = null,
    val subtitle: String? = null,
)

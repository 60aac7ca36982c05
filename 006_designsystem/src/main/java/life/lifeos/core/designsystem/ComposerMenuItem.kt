package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

/**
 * Menu item of the composer: an [icon] together with the [action] it triggers.
 */
public class ComposerMenuItem(
    public val icon: IconName,
    public val action: ChatAction,
)

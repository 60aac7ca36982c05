package life.lifeos.core.artifacts

import life.lifeos.core.contracts.UiActionCustom

/**
 * A tap the site card translates into a host press: the pressed node and the action it carries.
 */
internal class SitePress(val node: String, val action: UiActionCustom)

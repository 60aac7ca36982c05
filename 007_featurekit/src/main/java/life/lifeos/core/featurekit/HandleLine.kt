package life.lifeos.core.featurekit

import life.lifeos.core.strings.Localizer
import life.lifeos.core.strings.StringKeys

/**
 * A person's addressable handle as the presence line renders it: the
 * `@`-prefixed handle, or a localized placeholder when the person has none.
 */
public fun Localizer.handleLine(handle: String?): String =
    handle?.let { "@$it" } ?: text(StringKeys.messengerPersonLifeosUser)

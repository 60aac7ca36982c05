package life.lifeos.core.featurekit.glasses

import life.lifeos.core.glasses.GlassesLink

/**
 * The glasses link, together with its optional mirror.
 */
class GlassesAccess(
    val link: GlassesLink,
    val mirror: GlassesMirror?,
)

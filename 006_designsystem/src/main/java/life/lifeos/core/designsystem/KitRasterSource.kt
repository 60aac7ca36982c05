package life.lifeos.core.designsystem

/** Маркер, через который [kitRaster] берёт classloader этого модуля. */
internal object KitRasterSource

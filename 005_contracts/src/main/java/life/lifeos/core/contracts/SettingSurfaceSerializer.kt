/*
 * Binds SettingSurface to OpenEnumSerializer using its name, the of lookup and raw.
 */
package life.lifeos.core.contracts

object SettingSurfaceSerializer :
    OpenEnumSerializer<SettingSurface>("SettingSurface", SettingSurface::of, SettingSurface::raw)

package life.lifeos.core.artifacts

import life.lifeos.core.network.ClientConfig

/**
 * The renderers, keyed by type, with the newest schema version each can draw.
 */
class RendererCatalog {

    private val versions = mutableMapOf<String, Int>()

    /** Registers a renderer for [type] up to [maxSchemaVersion]; false if [type] is already registered. */
    fun add(type: String, maxSchemaVersion: Int): Boolean {
        // The first registration for a type wins.
        if (type in versions) return false
        versions[type] = maxSchemaVersion
        return true
    }

    fun resolve(
        type: String,
        schemaVersion: Int,
        config: ClientConfig,
        platform: String,
    ): RendererResolution {
        // Checks run in this order, so an unknown type reports UnknownType before config is
        // consulted.
        val max = versions[type] ?: return RendererResolution.Fallback(FallbackReason.UnknownType)
        // A version equal to the maximum still draws: with max 3, version 3 is native and 4 is
        // SchemaTooNew.
        if (schemaVersion > max) return RendererResolution.Fallback(FallbackReason.SchemaTooNew)
        if (config.isRendererDisabled(type, schemaVersion, platform)) {
            return RendererResolution.Fallback(FallbackReason.RendererDisabled)
        }
        return RendererResolution.Native(type)
    }
}

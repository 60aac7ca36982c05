/*
 * Factory function, named like the interface, that builds a MemoryVideoTrackRegistry.
 */
@file:JvmName("VideoTrackRegistryKt")

package life.lifeos.core.livekitmedia

/**
 * Each call constructs a new, separate registry instance.
 */
public fun VideoTrackRegistry(): VideoTrackRegistry = MemoryVideoTrackRegistry()

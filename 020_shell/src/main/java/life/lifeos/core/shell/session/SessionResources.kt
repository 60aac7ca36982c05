package life.lifeos.core.shell.session

/**
 * The storage and visibility resources of a session, carried as one bundle.
 *
 * - [storage] purges the per-account sync [life.lifeos.core.sync.SnapshotCache], the
 *   [coil3.ImageLoader]'s memory/disk caches, and [life.lifeos.core.artifacts.ArtifactDownloads].
 * - [visibility] is the [AppVisibility] whose foreground/background changes are observed.
 */
class SessionResources(
    val storage: SessionStorage,
    val visibility: AppVisibility,
)

package life.lifeos.core.featurekit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import life.lifeos.core.artifacts.ArtifactEnvironment
import life.lifeos.core.artifacts.ArtifactLimits
import life.lifeos.core.artifacts.ArtifactServices
import life.lifeos.core.artifacts.RetentionSchedule
import life.lifeos.core.sync.CacheBudget

/**
 * Builds the artifact services with the caching policy wired in:
 * the cache budget bounds the download cache, the platform's memory class is passed
 * on as a limit, and the sync cache's relief hook relieves the downloads and the held
 * images on the same request.
 */
fun artifactServices(core: AppCore, platform: AppPlatform, caches: AppCaches): ArtifactServices {
    // The ceiling and retention period are passed as functions, not values, so each call reads the
    // budget and period current at that moment.
    val limits = ArtifactLimits(
        disk = { caches.budget.bytes(CacheBudget.Part.Artifacts) },
        memoryClassBytes = platform.memoryClassBytes,
        keep = { caches.retention.period.value.millis },
    )
    val environment = ArtifactEnvironment(
        contour = core.contour,
        identity = core.identity,
        config = core.network.config,
        limits = limits,
    )
    // The relief hook is set after construction because it needs the built downloads to relieve.
    return ArtifactServices(
        api = core.sync.api,
        environment = environment,
        logger = core.logger.child("artifacts"),
        cacheDirectory = platform.cacheDirectory,
    ).also { artifacts ->
        core.sync.cache.relief =
            budgetRelief(
                artifacts = artifacts.downloads::relieve,
                images = { caches.relieveImages() },
            )
    }
}

/**
 * Combines the shortage reactions into one relief routine: every reaction always runs,
 * so freeing the artifact cache and freeing the decoded images cannot shortcut one another.
 */
fun budgetRelief(artifacts: () -> Boolean, images: () -> Boolean): () -> Boolean = {
    val freedArtifacts = artifacts()
    val freedImages = images()
    freedArtifacts || freedImages
}

/**
 * Trims the download cache whenever the retention period changes, and runs [schedule]
 * on the presence pulse.
 *
 * [trim] and [schedule] can be replaced; by default the artifact downloads are trimmed.
 */
fun AppServices.keepMediaFresh(
    scope: CoroutineScope,
    trim: () -> Unit = artifacts.services.downloads::trimInBackground,
    schedule: RetentionSchedule = RetentionSchedule(trim),
) {
    // Drop(1) skips the period already held when collection starts, so trimming runs only when the
    // period changes, not at launch.
    scope.launch { caches.retention.period.drop(1).collect { trim() } }
    // This runs in its own launch because collecting the period never returns, so the schedule
    // would never start if it followed in the same coroutine.
    scope.launch { schedule.run(presencePulse.beating) }
}

/*
 * Builds the running shell from a ShellSetup and the platform ports, and keeps its image pipeline
 * in step with the cache budget. The constructor runs CoreAssembly, wraps its core in AppServices,
 * wires the navigator, cache hooks and deep links, then registers the feature modules. Images go
 * through one ImageLoader held in Compose state, built over authorized image calls with disk
 * limits read from the budget. Later budget changes rebuild that loader and retire the old one.
 */
package life.lifeos.core.shell

import androidx.compose.runtime.mutableStateOf
import coil3.ImageLoader
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.launch
import life.lifeos.core.designsystem.ImageDisk
import life.lifeos.core.designsystem.ImageNetwork
import life.lifeos.core.designsystem.LifeOSImageLoader
import life.lifeos.core.featurekit.AppServices
import life.lifeos.core.featurekit.FeatureRegistrar
import life.lifeos.core.featurekit.keepMediaFresh
import life.lifeos.core.featurekit.storage.ImageCaches
import life.lifeos.core.network.AuthorizedImageCalls
import life.lifeos.core.network.ServerClock
import life.lifeos.core.observability.ClientMetricsSwitch
import life.lifeos.core.shell.navigation.AppNavigator
import life.lifeos.core.shell.navigation.PushedLinks
import life.lifeos.core.shell.session.ShellScopes
import life.lifeos.core.sync.CacheBudget
import life.lifeos.core.sync.SnapshotCache

/** The assembled shell: configuration, scopes, navigator, app services, the feature
registrar and the image pipeline. */
class ShellServices(
    setup: ShellSetup,
    val platform: ShellPlatform,
) {
    val configuration: ShellConfiguration = setup.configuration
    val scopes: ShellScopes = setup.scopes
    val navigator: AppNavigator = AppNavigator()
    /**
     * Reads services.session on first use, so it must not be touched before services is assigned
     * in the constructor.
     */
    private val imageCalls by lazy {
        AuthorizedImageCalls(
            tokens = services.session,
            identity = configuration.identity,
            contour = configuration.contour,
        )
    }
    /**
     * Compose state, so UI that reads imageLoader sees the replacement after refreshImages.
     */
    private val images = mutableStateOf<ImageLoader?>(null)

    internal val cache: SnapshotCache
    val serverClock: ServerClock
    val clientMetrics: ClientMetricsSwitch

    val services: AppServices
    /** Holds the registered features; they are registered in the constructor. */
    val registrar: FeatureRegistrar

    init {
        val logger = configuration.logger("app")
        val assembly = CoreAssembly(
            configuration = configuration,
            platform = platform.app,
            logger = logger,
        )
        cache = assembly.cache
        serverClock = assembly.serverClock
        clientMetrics = assembly.clientMetrics
        services = AppServices(
            core = assembly.core,
            platform = platform.app,
        )
        services.navigator = navigator
        // Needs services to be set first, because createImages and imageCalls both read it.
        images.value = createImages()
        scopes.main.launch {
            // The first emitted limit is dropped, so only later changes rebuild the loader.
            services.caches.budget.limit.drop(1).collect { budgetChanged() }
        }
        // These lambdas read imageLoader when they run, so they always act on the loader that is
        // current then.
        services.caches.forgetTelegramImages = { ImageDisk.forgetTelegram(imageLoader) }
        services.caches.relieveImages = { ImageDisk.relieve(imageLoader) }
        services.caches.images = LoaderImageCaches()
        services.keepMediaFresh(scopes.main)
        registrar = FeatureRegistrar(services)
        // Comes after the registrar exists because PushedLinks takes its deep links; features
        // registered below add to them.
        services.ownLinks = PushedLinks(registrar.deepLinks, navigator)
        // Features are registered sorted by name.
        setup.features.sortedBy { it.name }.forEach { it.register(registrar) }
        logger.info(
            "features_registered",
            mapOf("count" to setup.features.size.toString()),
        )
    }

    /** The current image loader; it is replaced whenever the images are refreshed. */
    val imageLoader: ImageLoader get() = checkNotNull(images.value)

    /** Resets image connections, builds a new image loader and retires the previous one. */
    fun refreshImages() {
        // The previous loader is captured before the swap and retired only after the new one is in
        // state, so imageLoader is never null in between.
        refreshImageConnections()
        val previous = imageLoader
        images.value = createImages()
        ImageDisk.retire(previous)
    }

    /** Resets the connections of the image calls without replacing the image loader. */
    fun refreshImageConnections() = imageCalls.resetConnections()

    private fun budgetChanged() {
        refreshImages()
        // The image rebuild comes first, then the downloads are trimmed in the background.
        services.artifacts.services.downloads.trimInBackground()
    }

    /** Reads the current image loader on each call, since it is recreated after a budget change. */
    private inner class LoaderImageCaches : ImageCaches {
        override fun bytes(telegram: Boolean) = ImageDisk.bytes(imageLoader, telegram)
        override fun clear(telegram: Boolean) = ImageDisk.clear(imageLoader, telegram)
    }

    private fun createImages(): ImageLoader {
        // Image requests resolve against the API root of the current contour.
        val baseUrl = configuration.contour.apiURL("/").toString()
        val network = ImageNetwork(baseUrl, imageCalls.callFactory)
        val budget = services.caches.budget
        // Disk limits come from the budget at build time, which is why a budget change needs a new
        // loader.
        val disk = ImageDisk.under(
            cacheDirectory = services.cacheDirectory,
            imagesBytes = budget.bytes(CacheBudget.Part.Images),
            telegramBytes = budget.bytes(CacheBudget.Part.TelegramMedia),
        )
        return LifeOSImageLoader.create(
            context = platform.images,
            network = network,
            disk = disk,
            logger = configuration.logger("images"),
        )
    }
}

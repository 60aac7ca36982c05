package life.lifeos.core.designsystem

import coil3.ImageLoader
import coil3.disk.DiskCache
import coil3.disk.directory
import java.io.File
import kotlin.io.resolve
import kotlin.io.resolveSibling

/**
 * Disk caches for images: a main cache and a **second, independently sized** cache for
 * Telegram images.
 */
internal class ImageDisk(
    val directory: File,
    val maxSizeBytes: Long = MAX_SIZE_BYTES,
    val telegramBytes: Long = MAX_SIZE_BYTES,
) {
    /** A sibling of [directory], never a child of it. */
    val telegramDirectory: File = directory.resolveSibling(TELEGRAM_DIRECTORY)

    /**
     * Each cache has its own directory and byte limit, so Telegram images fill only their own
     * budget.
     */
    fun cache(): DiskCache = SplitDiskCache(
        main = build(directory, maxSizeBytes),
        telegram = build(telegramDirectory, telegramBytes),
    )

    private fun build(folder: File, bytes: Long): DiskCache =
        DiskCache.Builder().directory(folder).maxSizeBytes(bytes).build()

    companion object {
        const val DIRECTORY = "lifeos-images"
        const val TELEGRAM_DIRECTORY = "lifeos-telegram-images"
        // The default is 200 MiB, or 209,715,200 bytes, for each cache.
        const val MAX_SIZE_BYTES: Long = 200L * 1024L * 1024L

        /**
         * Derives the image cache path from a platform cache directory.
         */
        fun under(
            cacheDirectory: File,
            imagesBytes: Long = MAX_SIZE_BYTES,
            telegramBytes: Long = MAX_SIZE_BYTES,
        ): ImageDisk = ImageDisk(
            cacheDirectory.resolve(DIRECTORY),
            imagesBytes,
            telegramBytes,
        )

        /**
         * Bytes held by the main cache, or with [telegram] by the Telegram cache. A loader whose
         * disk cache is not split has no Telegram cache.
         */
        fun bytes(loader: ImageLoader, telegram: Boolean): Long {
            val diskCache = loader.diskCache ?: return 0L
            // An unsplit cache counts as the main cache, so its Telegram size is reported as 0.
            val split = diskCache as? SplitDiskCache
                ?: return if (telegram) 0L else diskCache.size
            return if (telegram) split.telegram.size else split.main.size
        }

        fun clear(loader: ImageLoader, telegram: Boolean) {
            val diskCache = loader.diskCache ?: return
            val split = diskCache as? SplitDiskCache
            when {
                split != null -> if (telegram) split.telegram.clear() else split.main.clear()
                // On an unsplit cache a Telegram clear does nothing and leaves the main images in
                // place.
                !telegram -> diskCache.clear()
            }
        }

        /**
         * Empties the Telegram disk cache and removes the Telegram entries from the memory cache.
         */
        fun forgetTelegram(loader: ImageLoader) {
            val diskCache = loader.diskCache
            (diskCache as? SplitDiskCache)?.telegram?.clear()
            val memory = loader.memoryCache ?: return
            // Only memory entries whose key starts with TELEGRAM_KEYS are removed, so main images
            // stay cached.
            memory.keys
                .filter { it.key.startsWith(TELEGRAM_KEYS) }
                .forEach(memory::remove)
        }

        /**
         * Releases the loader: shuts it down and then its disk cache.
         */
        fun retire(loader: ImageLoader) {
            // The loader is shut down first, and its disk cache after it.
            loader.shutdown()
            loader.diskCache?.shutdown()
        }

        /** Prefix of the memory cache keys of Telegram images. */
        const val TELEGRAM_KEYS = "/telegram/"

        /**
         * Clears the disk cache and returns whether it held anything before.
         */
        fun relieve(loader: ImageLoader): Boolean {
            val disk = loader.diskCache ?: return false
            // The size is read before clearing, because afterwards it no longer shows what was
            // held.
            val held = disk.size
            disk.clear()
            return held > 0L
        }
    }
}

package life.lifeos.core.designsystem

import coil3.disk.DiskCache
import okio.FileSystem
import okio.Path

/**
 * Splits cache keys between two disk caches: keys starting with `/telegram/` go to [telegram], all
 * others to [main]. Size and max size are the sums of both; directory and file system are [main]'s.
 */
class SplitDiskCache(val main: DiskCache, val telegram: DiskCache) : DiskCache {

  // Picks the cache that owns the key; anything unprefixed falls to [main].
  private fun of(key: String): DiskCache =
    if (key.startsWith("/telegram/")) telegram else main

  override val size: Long
    get() = main.size + telegram.size

  /**
   * Summed with saturation, so two very large budgets give Long.MAX_VALUE rather than a negative
   * total.
   */
  override val maxSize: Long
    get() = saturated(main.maxSize, telegram.maxSize)

  /**
   * Only main's directory is reported, although telegram's entries may be stored elsewhere.
   */
  override val directory: Path
    get() = main.directory

  override val fileSystem: FileSystem
    get() = main.fileSystem

  /**
   * Every per-key call routes through of(key), so an entry is read, edited and removed in the same
   * cache it was written to.
   */
  override fun openSnapshot(key: String): DiskCache.Snapshot? = of(key).openSnapshot(key)

  override fun openEditor(key: String): DiskCache.Editor? = of(key).openEditor(key)

  override fun remove(key: String): Boolean = of(key).remove(key)

  override fun clear() {
    main.clear()
    telegram.clear()
  }

  override fun shutdown() {
    main.shutdown()
    telegram.shutdown()
  }

  // Saturates the sum of the two budgets so a huge value can never wrap negative.
  private fun saturated(a: Long, b: Long): Long =
    if (a > Long.MAX_VALUE - b) Long.MAX_VALUE else a + b
}

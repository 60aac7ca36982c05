@file:JvmName("KitRasterKt")

package life.lifeos.core.designsystem

import androidx.compose.ui.graphics.painter.BitmapPainter

/**
 * Растровое изображение из classpath по пути [path].
 * [missing] — код ошибки, с которым падаем, если ресурса нет.
 */
internal fun kitRaster(path: String, missing: String): BitmapPainter {
    // ClassLoader paths have no leading slash. This uses the classloader of this module.
    val stream = KitRasterSource::class.java.classLoader.getResourceAsStream(path)
        ?: error("$missing: в classpath нет $path")
    // The stream is closed even if reading fails.
    val bytes = stream.use { it.readBytes() }
    return BitmapPainter(ImageDecoding.image(bytes, null))
}

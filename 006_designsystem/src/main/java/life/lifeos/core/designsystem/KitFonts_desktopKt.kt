@file:JvmName("KitFonts_desktopKt")

package life.lifeos.core.designsystem

import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.platform.Font

// Десктоп: байты шрифта читаем сами из classpath, оси переменного шрифта
// задаются через variationSettings.
internal fun kitFont(font: KitFont, weight: Int, opsz: Float?): Font =
    Font(
        identity = listOfNotNull(font.fileName, weight.toString(), opsz?.let { "opsz$it" })
            .joinToString("-"),
        getData = { kitFontBytes(font) },
        weight = FontWeight(weight),
        style = FontStyle.Normal,
        variationSettings = kitFontVariations(weight, opsz),
    )

// Байты шрифта из classpath-ресурса font/<fileName>.ttf; нет ресурса — падаем.
private fun kitFontBytes(font: KitFont): ByteArray {
    // Path is relative to the classpath root, e.g. fileName "Foo" resolves to font/Foo.ttf.
    val resource = "font/${font.fileName}.ttf"
    // The classloader of this module's KitFont is used, so fonts packaged with this module are
    // found.
    val stream = KitFont::class.java.classLoader.getResourceAsStream(resource)
        ?: error("kit_font_missing: в classpath нет $resource")
    // The whole file is read into memory and the stream is closed even if reading fails.
    return stream.use { it.readBytes() }
}

package life.lifeos.core.designsystem

import life.lifeos.core.designsystem.icons.IconName

/** Built-in system tiles with their art and optional glyph. */
enum class SystemTile(val art: TileArt, val glyph: IconName?) {
    /**
     * Only Favorites has its own art and no glyph; the others differ only by glyph.
     */
    Favorites(TileArt.SystemFavorites, glyph = null),
    News(TileArt.SystemGray, IconName.MEGAPHONE),
    Replies(TileArt.SystemGray, IconName.MESSAGES_SQUARE),
    Folder(TileArt.SystemGray, IconName.FOLDER),
}

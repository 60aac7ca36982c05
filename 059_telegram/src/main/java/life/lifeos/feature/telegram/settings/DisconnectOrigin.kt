package life.lifeos.feature.telegram.settings

/**
 * 切断の起点。
 */
enum class DisconnectOrigin {
    /** フォルダから。 */
    Folder,

    /** 設定から。 */
    Settings,
}

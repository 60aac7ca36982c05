/*
 * Presents the chat list's folders as a read-only settings surface whose settings are applied by
 * the server. read fetches the folders through RoomListApi into the shelf state flow and returns
 * an empty value map. lines then turns each stored folder into one shown row, so rows appear only
 * after read has run. write always throws and route is always null.
 */
package life.lifeos.feature.roomlist.artifact

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.serialization.json.JsonElement
import life.lifeos.core.contracts.RoomFolder
import life.lifeos.core.designsystem.SettingLineText
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.SettingApplier
import life.lifeos.core.featurekit.settings.SettingCard
import life.lifeos.core.featurekit.settings.SettingHeadText
import life.lifeos.core.featurekit.settings.SettingLineSpec
import life.lifeos.core.featurekit.settings.SettingSurfaceOwner
import life.lifeos.core.navigation.Route
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.roomlist.RoomListContext
import life.lifeos.feature.roomlist.api.RoomListApi
import life.lifeos.feature.roomlist.rules.FolderName

/** 会话列表「文件夹」surface：只读展示各文件夹及其房间数。服务端判定。 */
class FoldersSurface(context: RoomListContext) : SettingSurfaceOwner {
    /**
     * This id also appears in write's error text, giving "setting_write_unsupported:folders".
     */
    override val surface: String = "folders"
    override val applier: SettingApplier = SettingApplier.Server
    // 只读。
    override val writable: Boolean = false

    /**
     * Wraps the context's client; read is its only caller here.
     */
    private val api = RoomListApi(context.api)
    // 文件夹列表不是 setting 值，不进载荷 map，由 read 取来后在此保存（见 read）。
    private val shelf = MutableStateFlow<List<RoomFolder>>(emptyList())

    override fun head(card: SettingCard): SettingHeadText {
        val localizer = card.localizer
        return SettingHeadText(
            IconName.FOLDERS,
            localizer.text(StringKeys.messengerFolderRailLabel),
            localizer.text(StringKeys.nativeArtifactsSettingPlaceChatList),
        )
    }

    // 重新载入文件夹列表；载荷 map 恒为空。
    override suspend fun read(card: SettingCard): Map<String, JsonElement> {
        // If api.folders() then throws, shelf stays empty instead of keeping stale rows from an
        // earlier read.
        shelf.value = emptyList() // 载入前先清旧行
        shelf.value = api.folders().folders
        return emptyMap()
    }

    /**
     * Ignores values and reads only shelf. A folder with id 7 and three room ids yields key
     * "folder-7", its localized name, and the count text built with count = 3.
     */
    override fun lines(card: SettingCard, values: Map<String, JsonElement>): List<SettingLineSpec> =
        shelf.value.map { folder ->
            val count = card.localizer.text(
                StringKeys.nativeArtifactsSettingFoldersCount,
                mapOf("count" to folder.roomIds.size),
            )
            SettingLineSpec.Shown(
                "$FOLDER${folder.id}",
                SettingLineText(FolderName.of(folder, card.localizer)),
                count,
            )
        }

    // 本 surface 不支持写入。
    override suspend fun write(card: SettingCard, values: Map<String, JsonElement>) {
        // Callers must not write here; the thrown message names this surface.
        throw UnsupportedOperationException("setting_write_unsupported:$surface")
    }

    // 无专属入口。
    override fun route(card: SettingCard): Route? = null

    // 行 key 的前缀（"folder-<id>"）。
    private companion object { const val FOLDER = "folder-" }
}

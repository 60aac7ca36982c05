/*
 * Lists the four privacy toggles, each with the name it uses in setting value maps, a title and an
 * optional hint. It also reads each toggle's current state from a messenger profile.
 */
package life.lifeos.feature.settings.artifact

import life.lifeos.core.contracts.MessengerProfile
import life.lifeos.core.strings.StringKey
import life.lifeos.core.strings.StringKeys
import life.lifeos.feature.settings.privacy.PrivacyFlag

enum class PrivacyKey(val key: String, val title: StringKey, val sub: StringKey? = null) {
    Presence("presenceVisible", PrivacyFlag.Presence.titleKey),
    /**
     * Only this entry supplies a hint; the other three leave sub null.
     */
    GroupInvitable("groupInvitable", StringKeys.navigationProfileGroupInvitable, StringKeys.nativeArtifactsSettingPrivacyGroupInvitableHint),
    ReadReceipts("readReceiptsVisible", PrivacyFlag.ReadReceipts.titleKey),
    MessagePreview("messagePreviewVisible", PrivacyFlag.MessagePreview.titleKey);

    fun value(profile: MessengerProfile): Boolean = when (this) {
        Presence -> profile.presenceVisible
        GroupInvitable -> profile.groupInvitable
        ReadReceipts -> profile.readReceiptsVisible
        MessagePreview -> profile.messagePreviewVisible
    }
}

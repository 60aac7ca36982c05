package life.lifeos.feature.telegramchat.view

import life.lifeos.core.navigation.TelegramGroupScreen

/**
 * Profile moves toward a dialog's group: open a group screen ([ProfileManage.open]) or
 * delete the chat for everyone ([ProfileManage.deleteForAll]).
 */
public class ProfileManage(
    /** Open the given group screen. */
    public val open: (TelegramGroupScreen) -> Unit,
    /** Delete the chat for all members. */
    public val deleteForAll: () -> Unit,
) {
    /**
     * Both moves of `none` do nothing. Use it where the profile offers no group management.
     */
    public companion object {
        /** No group management off the profile. */
        public val none: ProfileManage = ProfileManage(open = {}, deleteForAll = {})
    }
}

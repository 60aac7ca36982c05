/*
 * Defines the fixed list of setting surfaces whose values come from the server, which this client
 * shows but never writes. Each entry is a ServerOnlySurface built from a surface id, a head and a
 * list of lines. The head holds an icon, a title string key and a place lambda that receives the
 * localizer. ServerOnlySurface.lines flattens the lines into line specs against the values it is
 * given. The place lambdas take three forms: settingPlace with the section-menu key and the
 * localized surface title, settingsPlace with a settings group key, or plain localized text. The
 * list is built once, on first access to the object.
 */
package life.lifeos.feature.settingartifact

import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.featurekit.settings.settingPlace
import life.lifeos.core.featurekit.settings.settingsPlace
import life.lifeos.core.featurekit.settings.word
import life.lifeos.core.strings.StringKeys

/**
 * Every server-only setting surface.
 */
internal object ServerOnlySurfaces {
    /**
     * Option value for the "calls" surface's whoCanCall choice. The label lambda tests only for
     * this value, so "everyone" maps to the Everyone string and every other option maps to the
     * Contacts string.
     */
    private const val EVERYONE = "everyone"
    /**
     * The label lambda never compares against this value; it gets the Contacts label only because
     * it differs from EVERYONE.
     */
    private const val CONTACTS = "contacts"

    /**
     * Holds eight surfaces with distinct ids: voice, own-ai-key, recovery, friends, calls, video,
     * balance and memory. SettingArtifactFeatureModule registers them in this order, and each id
     * ends up in the "setting_write_unsupported:" message that ServerOnlySurface.write throws. The
     * balance line's resolve puts the forecast word in as count, so a forecast of "12" gives the
     * forecast string with count "12". It returns null when values.word("forecast") yields null.
     */
    val all: List<ServerOnlySurface> = listOf(
        // The agent's voice and "reply by voice".
        ServerOnlySurface(
            surface = "voice",
            head = ServerOnlyHead(
                icon = IconName.MICROPHONE,
                title = StringKeys.navigationVoice,
                place = { it.settingPlace(StringKeys.nativeArtifactsSettingSectionMenu, it.text(StringKeys.navigationVoice)) },
            ),
            lines = listOf(
                ServerOnlyLine.Word(
                    key = "voice",
                    title = StringKeys.nativeArtifactsSettingVoiceAgentVoice,
                ),
                ServerOnlyLine.Flag(
                    key = "replyByVoice",
                    label = StringKeys.nativeArtifactsSettingVoiceReplyByVoice,
                ),
            ),
        ),
        // Whether the user's own AI key is used.
        ServerOnlySurface(
            surface = "own-ai-key",
            head = ServerOnlyHead(
                icon = IconName.KEY,
                title = StringKeys.nativeArtifactsSettingOwnKeyTitle,
                place = { it.settingsPlace(StringKeys.nativeSettingsGroupPersonal) },
            ),
            lines = listOf(
                ServerOnlyLine.Flag(
                    key = "useOwnKey",
                    label = StringKeys.nativeArtifactsSettingOwnKeyUse,
                ),
            ),
        ),
        // The recovery email.
        ServerOnlySurface(
            surface = "recovery",
            head = ServerOnlyHead(
                icon = IconName.LIFEBUOY,
                title = StringKeys.navigationRevival,
                place = { it.settingsPlace(StringKeys.nativeSettingsGroupPersonal) },
            ),
            lines = listOf(
                ServerOnlyLine.Word(
                    key = "email",
                    title = StringKeys.nativeArtifactsSettingRecoveryEmail,
                ),
            ),
        ),
        // The invite link and the friends who joined.
        ServerOnlySurface(
            surface = "friends",
            head = ServerOnlyHead(
                icon = IconName.GIFT,
                title = StringKeys.nativeArtifactsSettingFriendsTitle,
                place = { it.settingsPlace(StringKeys.nativeSettingsGroupPersonal) },
            ),
            lines = listOf(
                ServerOnlyLine.Word(
                    key = "link",
                    title = StringKeys.nativeArtifactsSettingFriendsLink,
                ),
                ServerOnlyLine.Word(
                    key = "joined",
                    title = StringKeys.nativeArtifactsSettingFriendsJoined,
                ),
            ),
        ),
        // Who can call: one choice line, the two options labeled here.
        ServerOnlySurface(
            surface = "calls",
            head = ServerOnlyHead(
                icon = IconName.PHONE,
                title = StringKeys.settingsNotificationsChannelCalls,
                place = { it.text(StringKeys.settingsNotificationsChannelCalls) },
            ),
            lines = listOf(
                ServerOnlyLine.Choice(
                    key = "whoCanCall",
                    options = listOf(EVERYONE, CONTACTS),
                    label = { localizer, option ->
                        localizer.text(
                            if (option == EVERYONE) {
                                // Reached only when the option equals "everyone" exactly, by
                                // case-sensitive string equality.
                                StringKeys.nativeArtifactsSettingCallsEveryone
                            } else {
                                // Fallback branch: any option string other than EVERYONE, not only
                                // CONTACTS, gets this label.
                                StringKeys.nativeArtifactsSettingCallsContacts
                            },
                        )
                    },
                ),
            ),
        ),
        // Video format and clip length.
        ServerOnlySurface(
            surface = "video",
            head = ServerOnlyHead(
                icon = IconName.MOVIE,
                title = StringKeys.nativeArtifactsSettingVideoTitle,
                place = { it.text(StringKeys.navigationStudio) },
            ),
            lines = listOf(
                ServerOnlyLine.Word(
                    key = "format",
                    title = StringKeys.nativeArtifactsSettingVideoFormat,
                ),
                ServerOnlyLine.Count(
                    key = "duration",
                    title = StringKeys.nativeArtifactsSettingVideoDuration,
                    unit = StringKeys.nativeArtifactsSettingVideoSeconds,
                ),
            ),
        ),
        // The balance, shown as the forecast when one is present.
        ServerOnlySurface(
            surface = "balance",
            head = ServerOnlyHead(
                icon = IconName.WALLET,
                title = StringKeys.nativeArtifactsSettingBalanceTitle,
                place = { it.settingsPlace(StringKeys.nativeSettingsBillingGroup) },
            ),
            lines = listOf(
                ServerOnlyLine.Word(
                    key = "balance",
                    title = StringKeys.nativeArtifactsSettingBalanceTitle,
                    resolve = { localizer, values ->
                        values.word("forecast")?.let { days ->
                            localizer.text(
                                StringKeys.nativeArtifactsSettingBalanceForecast,
                                mapOf("count" to days),
                            )
                        }
                    },
                ),
            ),
        ),
        // Remember across chats.
        ServerOnlySurface(
            surface = "memory",
            head = ServerOnlyHead(
                icon = IconName.BRAIN,
                title = StringKeys.navigationMemory,
                place = { it.settingPlace(StringKeys.nativeArtifactsSettingSectionMenu, it.text(StringKeys.navigationMemory)) },
            ),
            lines = listOf(
                ServerOnlyLine.Flag(
                    key = "remember",
                    label = StringKeys.nativeArtifactsSettingMemoryRemember,
                ),
            ),
        ),
    )
}

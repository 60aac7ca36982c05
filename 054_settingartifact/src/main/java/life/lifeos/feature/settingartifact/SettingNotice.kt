package life.lifeos.feature.settingartifact

import life.lifeos.core.network.ApiError

/** A notice about a setting action's result. */
public sealed interface SettingNotice {
    public data object ChangedSince : SettingNotice
    /**
     * Carries the ApiError the action was refused with.
     */
    public data class Refused(public val error: ApiError) : SettingNotice
}

@file:JvmName("NotificationsModelKt")

package life.lifeos.feature.settings.application

import life.lifeos.core.push.PushStatus

// Whether preference changes are saved in this status at all.
val PushStatus.acceptsPreferences: Boolean
    get() =
        this != PushStatus.Unconfigured &&
            this != PushStatus.DisabledOnServer &&
            this != PushStatus.WhileRunning

// The phone switch shows on while push is enabled, waiting for a token, or
// failed.
val PushStatus.phoneOn: Boolean
    get() =
        this == PushStatus.Enabled ||
            this == PushStatus.WaitingForToken ||
            this is PushStatus.Failed

// Whether the preference controls can be edited right now.
val PushStatus.preferencesEditable: Boolean
    get() = acceptsPreferences && this != PushStatus.TurnedOff

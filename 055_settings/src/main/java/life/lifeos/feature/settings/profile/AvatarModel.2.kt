package life.lifeos.feature.settings.profile

import life.lifeos.core.network.ImagePreparationFailure
import life.lifeos.core.strings.StringKeys

/** String key of the message shown for each avatar preparation failure reason. */
val ImagePreparationFailure.Reason.messageKey
    get() =
        when (this) {
            // The when has no else branch, so adding a Reason fails to compile until it gets a
            // message key here.
            ImagePreparationFailure.Reason.UnsupportedFormat -> StringKeys.avatarPrepareUnsupportedFormat
            ImagePreparationFailure.Reason.Animated -> StringKeys.avatarPrepareAnimated
            ImagePreparationFailure.Reason.Corrupted -> StringKeys.avatarPrepareCorrupted
            ImagePreparationFailure.Reason.TooManyBytes -> StringKeys.avatarPrepareTooManyBytes
            ImagePreparationFailure.Reason.TooManyPixels -> StringKeys.avatarPrepareTooManyPixels
            ImagePreparationFailure.Reason.EdgeTooLong -> StringKeys.avatarPrepareEdgeTooLong
            ImagePreparationFailure.Reason.CannotFit -> StringKeys.avatarPrepareCannotFit
        }

/*
 * Shows a person's photo full screen inside a dialog, with a close button laid over its top-left
 * corner. A system dismissal and a tap on the button both call the same onClose callback. The
 * caller therefore holds the visibility state and must stop composing the viewer when onClose
 * fires. The image is loaded remotely, keyed by the person's id and the given revision.
 */
package life.lifeos.feature.people

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.window.Dialog
import life.lifeos.core.contracts.PersonDetail
import life.lifeos.core.designsystem.IconButton
import life.lifeos.core.designsystem.ImageFit
import life.lifeos.core.designsystem.Palette
import life.lifeos.core.designsystem.RemoteImage
import life.lifeos.core.designsystem.RemoteImageSource
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.designsystem.text
import life.lifeos.core.designsystem.exposeTestTags
import life.lifeos.core.designsystem.fullScreenDialogProperties
import life.lifeos.core.designsystem.icons.IconName
import life.lifeos.core.strings.StringKeys

/**
 * Full-screen photo of a person in a dialog, with a close button.
 */
@Composable
fun PersonPhotoViewer(
    person: PersonDetail,
    revision: String,
    onClose: () -> Unit,
) {
    // A Compose Dialog stays on screen while it is in composition, so passing onClose here only
    // tells the caller about back or outside dismissals.
    Dialog(
        onDismissRequest = onClose,
        properties = fullScreenDialogProperties(),
    ) {
        // A Box draws its children in order, so the close button declared after the image is
        // stacked on top of it.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(Palette.canvasInverse)
                .exposeTestTags()
                .testTag("person-card-photo"),
            contentAlignment = Alignment.TopStart,
        ) {
            // ContentScale.Fit scales the whole photo down without cropping; a 1000x500 photo on a
            // 400x800 screen becomes 400x200, and the inverse canvas shows around it. A new
            // revision gives a different source for the same person id.
            RemoteImage(
                source = RemoteImageSource.personAvatar(person.id, revision),
                modifier = Modifier.fillMaxSize(),
                fit = ImageFit(ContentScale.Fit),
                contentDescription = text(
                    StringKeys.conversationPersonCardPhoto,
                    mapOf("name" to person.displayName),
                ),
            ) {}
            // safeDrawingPadding keeps the button clear of system bars and cutouts, and
            // Spacing.step4 adds space beyond those insets; inverse ink contrasts with the inverse
            // canvas.
            IconButton(
                icon = IconName.CLOSE,
                label = text(StringKeys.commonBack),
                testId = "person-card-photo-close",
                onClick = onClose,
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .safeDrawingPadding()
                    .padding(Spacing.step4),
                tint = Palette.inkInverse,
            )
        }
    }
}

/*
 * Fills the available width with one onboarding step's picture in a box sized by ASPECT, and
 * ContentScale.Fit keeps the whole image visible inside it.
 */
package life.lifeos.core.designsystem

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.testTag

/** Every step picture shares one 4:3 aspect ratio, so all steps reserve the same height. */
private const val ASPECT = 1376f / 1032f

@Composable
fun OnboardingStepPicture(art: OnboardingArt, modifier: Modifier = Modifier) {
    // Reading the theme local makes a theme switch recompose and fetch the matching dark or light
    // painter from onboardingArt.
    val dark = LocalDarkTheme.current
    Image(
        painter = onboardingArt(art, dark),
        contentDescription = null,
        modifier =
            modifier
                .fillMaxWidth()
                .aspectRatio(ASPECT)
                .testTag("onboarding-step-picture"),
        contentScale = ContentScale.Fit,
    )
}

package life.lifeos.core.featurekit.device

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

@Composable
fun rememberMicrophoneAccess(onRefused: () -> Unit): MicrophoneAccess =
    remember {
        object : MicrophoneAccess {
            override fun granted() = true

            override fun request() = Unit
        }
    }

/*
 * Exposes the voice mode offer as a flow that is recomputed whenever the session phase or the
 * feature set emits, with repeated equal values dropped.
 */
@file:JvmName("VoiceModeOfferKt")

package life.lifeos.core.shell.navigation

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged

import life.lifeos.core.shell.ShellComposition

val ShellComposition.voiceModeOffered: Flow<Boolean>
    get() =
        combine(lifecycle.phase, services.features.features, VoiceModeOffer::of)
            .distinctUntilChanged()

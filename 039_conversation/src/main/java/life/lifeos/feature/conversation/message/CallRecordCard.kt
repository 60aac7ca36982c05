package life.lifeos.feature.conversation.message

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.contracts.RoomMessageCall
import life.lifeos.core.designsystem.LocalLocalizer
import life.lifeos.core.designsystem.Spacing
import life.lifeos.core.featurekit.CallRecordFrame
import life.lifeos.core.featurekit.callRecordFace
import life.lifeos.core.featurekit.rememberTimeFormat
import life.lifeos.core.format.clock

/**
 * A call record as it sits in the message stream.
 *
 * In a group room the record is centred; otherwise incoming calls align to the start
 * and outgoing calls to the end. The time shown is the message's creation time.
 */
@Composable
fun CallRecordRow(
    message: RoomMessage,
    call: RoomMessageCall,
    group: Boolean,
) {
    // A group room centres every record whatever its direction; otherwise incoming records sit at
    // the start and outgoing ones at the end.
    val side = if (group) Alignment.Center else if (call.incoming) Alignment.CenterStart else Alignment.CenterEnd
    Box(modifier = Modifier.fillMaxWidth().padding(vertical = Spacing.step1), contentAlignment = side) {
        // The label always carries the message's creation time, never null here.
        CallRecordCard(call = call, time = rememberTimeFormat().clock(message.createdAt))
    }
}

/**
 * The call record card: a localized face for the call, built with whether the
 * conversation is a group room, plus an optional time label.
 */
@Composable
fun CallRecordCard(call: RoomMessageCall, time: String?, modifier: Modifier = Modifier) {
    val strings = LocalLocalizer.current
    // The face reads group from the composition local, not from the row's group parameter, so it
    // stays false unless an ancestor provides LocalGroupCallRecords.
    val group = LocalGroupCallRecords.current
    CallRecordFrame(face = strings.callRecordFace(call, group), time = time, modifier = modifier)
}

package life.lifeos.feature.conversation.composer

import kotlin.time.Duration.Companion.milliseconds
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import life.lifeos.core.contracts.RoomMessage
import life.lifeos.core.featurekit.composer.DeviceLocation
import life.lifeos.core.featurekit.composer.VoiceCapture
import life.lifeos.core.featurekit.composer.VoiceLimits
import life.lifeos.feature.conversation.logic.AttachmentPolicy
import life.lifeos.feature.conversation.logic.ComposerTargets
import life.lifeos.feature.conversation.logic.SendAttempt
import life.lifeos.feature.conversation.model.ModelContext

/**
 * The composer state machine: its text, its draft, its reply and edit context, the attachments
 * under it, and the failures shown on its failure line.
 */
internal class ComposerModel internal constructor(
    val roomId: String,
    val threadRootId: String?,
    internal val context: ComposerContext,
) {
    constructor(roomId: String, threadRootId: String?, context: ModelContext) : this(
        roomId = roomId,
        threadRootId = threadRootId,
        context = AppComposerContext(context),
    )

    val services: ComposerServices get() = context.services

    /** The draft text stored for this room and thread. */
    val storedDraft: String get() = services.drafts.text(roomId, threadRootId)

    /** The images, files and voice notes under this message ([AttachmentUploads]). */
    val uploads = AttachmentUploads(roomId = roomId, context = context)

    val mentions = ComposerMentions(roomId = roomId, services = services)
    val slash = SlashCommands(roomId = roomId, services = services, scope = context.scope)

    /** The press-and-hold voice recorder. */
    val recorder: VoiceCapture = context.newRecorder()
    internal val voiceWaves = VoiceWaves(scope = context.scope, logger = services.logger)

    internal val snapshots = SnapshotStore(
        defaults = services.accountDefaults,
        roomId = roomId,
        threadRootId = threadRootId,
        logger = services.logger,
    )

    /**
     * Starts from the stored draft; restore() may replace it with a saved edit's text.
     */
    internal val mutableText = MutableStateFlow(storedDraft)
    internal val mutableStatus = MutableStateFlow(ComposerStatus())
    internal val mutableVoiceLimits = MutableStateFlow(VoiceLimits())
    internal val location = MutableStateFlow<LocationStep>(LocationStep.Idle)
    private val fieldFocus = Channel<Unit>(Channel.CONFLATED)

    /** Emits whenever the field should take the keyboard focus. */
    val focusRequests: Flow<Unit> = fieldFocus.receiveAsFlow()
    val text: StateFlow<String> = mutableText.asStateFlow()
    val status: StateFlow<ComposerStatus> = mutableStatus.asStateFlow()
    val voiceLimits: StateFlow<VoiceLimits> = mutableVoiceLimits.asStateFlow()
    internal val attempt = SendAttempt()
    internal var sendJob: Job? = null
    private var draftJob: Job? = null
    internal var voiceDeferral: Job? = null
    internal var locationDeferral: Job? = null
    internal var locationDevice: DeviceLocation? = null
    internal var locationAddressee: String? = null

    var answers: AnswerSink? = null

    /** What the target needs to be asked with, read fresh from [surroundings] on every access. */
    val targets: ComposerTargets get() = ComposerTargets.of(surroundings().room)

    /** The room's live shape, supplied by the mount site. */
    var surroundings: () -> ComposerSurroundings = { ComposerSurroundings.empty }

    /** Posts the message. */
    var sender: MessageSender? = null

    /** Called with a message once it has been edited. */
    var onEdited: (RoomMessage) -> Unit = {}

    /**
     * The hooks are set before restore() runs last, because restore calls voiceUploadChanged and
     * focusField, which rely on the fields above.
     */
    init {
        // Reaching the recorder's limit ends the note through the same path as a release.
        recorder.onLimit = { finishVoice(false) }

        recorder.onFailure = { refuseVoice(it) }

        // Any attachment change rechecks the voice and location state and saves the snapshot, so
        // the stored attachment list follows the live one.
        uploads.onChange = {
            voiceUploadChanged()
            locationUploadChanged()
            persist()
        }
        restore()
    }

    fun requestAnswerFocus() {
        focusField()
    }

    /** Whether there is something to send and no send is already under way. */
    val canSend get() = ComposerRules.canSend(text.value.trim(), uploads.drafts.value, status.value.sending)

    /** The attachment rules for the current target, built anew on every access. */
    val policy: AttachmentPolicy
        get() = AttachmentPolicy(
            allowVideo = threadRootId == null,
            agentInput = targets.agentAtIntake,
            maxFileBytes = AttachmentPolicy.maxFileBytes(services.largeUploads),
            agentImages = agentImageBudget(false),
        )

    /** Keep the draft after a pause rather than on every key: each keystroke restarts the pending
     *  write. */
    fun updateText(value: String) {
        mutableText.value = value
        // Each keystroke cancels the pending write. Typing three keys 100 ms apart writes once,
        // 400 ms after the last key.
        draftJob?.cancel()
        draftJob = context.scope.launch {
            services.sleeper.sleep(DRAFT_DELAY)
            writeDraft()
        }
    }

    /** Put [value] in the field and write the draft at once. */
    internal fun replaceText(value: String) {
        mutableText.value = value
        draftJob?.cancel()
        writeDraft()
    }

    /** Write a pending debounced draft ahead of the debounce. */
    fun flushDraft() {
        // Only an edit not yet written is flushed: with none pending, the field may trail a draft
        // appended meanwhile (a note from the artifact viewer), and writing it would erase that.
        val pending = draftJob?.isActive == true
        draftJob?.cancel()
        if (pending) writeDraft()
    }

    /** Reread the draft from the store, unless a message is being edited. */
    fun reloadDraft() {
        // Skipped while editing, so a reload does not overwrite the message being edited with the
        // stored draft.
        if (status.value.editing == null) {
            mutableText.value = storedDraft
        }
    }

    /** Quote a message. Quoting abandons an edit in progress and puts the stored draft back. */
    fun reply(message: RoomMessage) {
        // Checked before the update below clears editing, as in cancelContext.
        if (status.value.editing != null) {
            mutableText.value = storedDraft
        }
        mutableStatus.update { it.copy(replyTo = message, editing = null) }
        persist()
        focusField()
    }

    /** Load a message into the field, writing the pending draft first. */
    fun startEditing(message: RoomMessage) {
        // Flush before setting editing: a pending debounced write that fired afterwards would go
        // to the snapshot, and the typed draft would never reach the drafts store.
        flushDraft()
        mutableStatus.update { it.copy(replyTo = null, editing = message) }
        mutableText.value = message.text
        persist()
        focusField()
    }

    /** Drop the reply or the edit. Leaving an edit puts the stored draft back. */
    fun cancelContext() {
        // Checked before the update below clears editing. Only leaving an edit swaps the field
        // back; a reply keeps whatever is typed.
        if (status.value.editing != null) {
            mutableText.value = storedDraft
        }
        mutableStatus.update { it.copy(replyTo = null, editing = null) }
        persist()
    }

    /** Decline the link preview. */
    fun declineLinkPreview() = mutableStatus.update { it.copy(previewDeclined = true) }

    /** Withdraw a declined link preview. */
    fun restoreLinkPreview() = mutableStatus.update { if (it.previewDeclined) it.copy(previewDeclined = false) else it }

    /** Clear the failure line and its settings button. */
    fun dismissFailure() = mutableStatus.update { it.copy(failure = null, settings = null) }

    /** Ask again whether the permission behind the shown failure is granted, and clear the failure
     *  if it is. */
    fun recheckPermission(granted: (PermissionSettings) -> Boolean) {
        // With no settings button on the failure line there is no permission to recheck.
        val settings = status.value.settings ?: return
        if (!granted(settings)) return
        dismissFailure()
        services.logger.info("${settings.log}_permission_restored", mapOf("room" to roomId))
    }

    /** Show [text] on the failure line, optionally with a settings button. */
    internal fun fail(text: String, settings: PermissionSettings? = null) =
        mutableStatus.update { it.copy(failure = text, settings = settings) }

    /** Write the reply, the edit, the attachments and the armed voice note to the snapshot store. */
    internal fun persist() = snapshots.write(
        ComposerSnapshot(
            replyTo = status.value.replyTo,
            editing = status.value.editing,
            editText = text.value.takeIf { status.value.editing != null },
            attachments = uploads.drafts.value.mapNotNull(StoredAttachment::of),
            armedVoiceId = status.value.armedVoiceId,
        ),
    )

    /** Write the text as the draft, or, while editing, into the snapshot instead. */
    private fun writeDraft() {
        // While editing, the field holds the edited message's text, so it goes only into the
        // snapshot as editText and the stored draft stays untouched.
        if (status.value.editing == null) services.drafts.write(text.value, roomId, threadRootId)
        else persist()
    }

    /** Put back the saved snapshot. An armed voice id whose draft is gone is dropped. */
    private fun restore() {
        val snapshot = snapshots.read() ?: return
        uploads.restore(snapshot.attachments.map(StoredAttachment::draft))
        renewStaleDrafts()

        // The armed id is kept only if its upload draft survived the restore; otherwise it is set
        // to null.
        val armedVoiceId = snapshot.armedVoiceId?.takeIf { uploads.draft(it) != null }
        mutableStatus.update { it.copy(replyTo = snapshot.replyTo, editing = snapshot.editing, armedVoiceId = armedVoiceId) }
        if (armedVoiceId != null) voiceUploadChanged()

        // editText is applied only when an edit was restored; otherwise the field keeps the stored
        // draft loaded into mutableText at construction.
        if (snapshot.editing != null) snapshot.editText?.let { mutableText.value = it }
        // A restored reply or edit takes the keyboard, as it does when first set.
        if (snapshot.replyTo != null || snapshot.editing != null) focusField()
    }

    /** Ask for the keyboard. The request is conflated: a focus that has not been answered yet does not
     *  need to be said twice. */
    internal fun focusField() {
        // trySend on a conflated channel never suspends or fails for lack of room; repeated
        // requests before collection collapse into one.
        fieldFocus.trySend(Unit)
    }

    private companion object {
        val DRAFT_DELAY = 400.milliseconds
    }
}

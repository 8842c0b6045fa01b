package com.zenravan.babymonito.feature.datatransfer.ui

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zenravan.babymonito.feature.baby.data.BabyRepository
import com.zenravan.babymonito.feature.datatransfer.data.DataTransferRepository
import java.time.Clock
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.launch

private const val TAG = "DataTransferVM"

// Anything outside letters, digits, '_' and '-' is stripped from the suggested
// default name, whatever name is configured on the active baby profile.
private val NON_FILENAME_CHARS = Regex("""[^A-Za-z0-9_-]""")

/**
 * The quoted 'h' is a literal letter between hours and minutes.
 */
private val FILENAME_DATE_PATTERN: DateTimeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd_HH'h'mm")

/**
 * Coordinates the backup export and import flows.
 *
 * Side effects that the screen has to perform (launching the SAF picker, opening the
 * passphrase dialog) are surfaced as a one-shot [Channel] so they are never replayed
 * on recomposition.
 */
class DataTransferViewModel(
    private val dataTransferRepository: DataTransferRepository,
    private val contentResolver: ContentResolver,
    private val babyRepository: BabyRepository,
    private val clock: Clock,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DataTransferUiState())
    val uiState: StateFlow<DataTransferUiState> = _uiState.asStateFlow()

    // A buffered channel lets send proceed without a collector until the buffer fills;
    // receiveAsFlow hands each event to only one collector.
    private val _events = Channel<DataTransferUiEvent>(Channel.BUFFERED)
    val events: Flow<DataTransferUiEvent> = _events.receiveAsFlow()

    private var pendingImportUri: Uri? = null
    private var pendingImportDisplayName: String = ""

    private var pendingSuggestedName: String? = null

    private var importJob: Job? = null

    // Builds a suggested file name from the active baby's name and the current time,
    // then asks the screen to open the create-document picker with it.
    fun onExportRequested() {
        // This check runs before the launch, so a new export request is ignored while an export or
        // import is flagged as running.
        if (_uiState.value.isExporting || _uiState.value.isImporting) return
        viewModelScope.launch {
            // Any failure reading the active babies, or an empty list, leaves the name empty, so
            // the suggestion then holds a double hyphen after "baby-monito".
            val babyName = runCatching { babyRepository.getActiveBabies().first().firstOrNull()?.name }
                .getOrNull()
                .orEmpty()
            // The time is taken in the device's default zone, not UTC, so the name matches the
            // user's local clock.
            val formattedDate = clock.instant()
                .atZone(ZoneId.systemDefault())
                .toLocalDateTime()
                .format(FILENAME_DATE_PATTERN)
            val suggested = "baby-monito-${sanitizeForFilename(babyName)}-$formattedDate.bam.partial"
            pendingSuggestedName = suggested
            _events.send(DataTransferUiEvent.RequestCreateDocument(suggested))
        }
    }

    fun onDocumentCreated(uri: Uri?) {
        // A null uri sends no event, so the passphrase step never starts.
        if (uri == null) return
        viewModelScope.launch {
            _events.send(DataTransferUiEvent.RequestPassphrase(uri))
        }
    }

}

data class DataTransferUiState(
    val isExporting: Boolean = false,
    val isImporting: Boolean = false,
    val message: DataTransferUiMessage? = null,
    val pendingImportDisplayName: String = "",
)

sealed interface DataTransferUiEvent {
    data class RequestCreateDocument(val suggestedName: String) : DataTransferUiEvent
    data class RequestPassphrase(val uri: Uri) : DataTransferUiEvent

}

sealed interface DataTransferUiMessage

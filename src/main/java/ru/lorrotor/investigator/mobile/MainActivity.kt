/*
 * Gates a calendar kept on this device behind the device's screen-lock credential, keeps the
 * window out of screenshots, and then shows a Compose planner for one day's entries. The activity
 * holds two Compose states, unlocked and sessionGeneration: the first picks the lock view or the
 * planner, and bumping the second throws away all remembered planner state. The planner keeps its
 * lists, flags and form target in MutableStates and shares them with the row content and with
 * persist. Data is loaded once per session. Adding and saving stay disabled until that load has
 * succeeded.
 */
package ru.lorrotor.investigator.mobile

import android.app.KeyguardManager
import android.os.Bundle
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawingPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.LocalDateTime
import java.time.LocalTime
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class MainActivity : ComponentActivity() {
    /**
     * Plain field, not Compose state, because only unlock() and onStop read it. It is true from
     * just before the credential screen is launched until its result arrives or the launch throws.
     */
    private var unlocking: Boolean = false
    /**
     * Read inside setContent, so every change switches the content between the lock view and the
     * planner.
     */
    private var unlocked: Boolean by mutableStateOf(false)
    /**
     * Bumped on every lock and every credential result, even a successful one, so each unlock
     * starts a planner with fresh state and a fresh load.
     */
    private var sessionGeneration: Int by mutableIntStateOf(0)
    /**
     * Only unlock() writes it and nothing clears it, so the last failure text stays under the
     * button.
     */
    private var lockMessage: String by mutableStateOf("")

    /**
     * Registered as a field initializer, which places it before the activity starts, as the
     * Activity Result API requires. Any result other than RESULT_OK, such as the user backing out,
     * leaves unlocked false.
     */
    private val credential = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        unlocking = false
        unlocked = result.resultCode == RESULT_OK
        sessionGeneration += 1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording and hides the window's content in
        // the recent-apps list. It is set before any content exists.
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE)
        // One store per onCreate, shared by every planner session of this activity instance.
        val store = SecureStore(this)
        setContent {
            MaterialTheme(colorScheme = darkColorScheme(primary = Color(0xFF91B8FA), secondary = Color(0xFFD9BE83), background = Color(0xFF101925), surface = Color(0xFF192638))) {
                Surface(Modifier.fillMaxSize()) {
                    if (!unlocked) {
                        Column(
                            modifier = Modifier.safeDrawingPadding().padding(28.dp),
                            verticalArrangement = Arrangement.spacedBy(20.dp),
                        ) {
                            Text("NULLUS METUS", color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.labelLarge)
                            Text("Investigator\nМобильный спутник", style = MaterialTheme.typography.headlineLarge)
                            Text("Ваш план под рукой. Учебная версия: используйте только вымышленные записи.")
                            Button(shape = RoundedCornerShape(16.dp), onClick = { unlock() }) { Text("Разблокировать календарь") }
                            Text(lockMessage)
                            Text("Календарь хранится на этом устройстве. Передача данных и подключение к кабинету ещё не включены.", style = MaterialTheme.typography.bodySmall)
                        }
                    } else {
                        // A new generation discards all remembered planner state.
                        key(sessionGeneration) {
                            PlannerScreen(store) {
                                unlocked = false
                                sessionGeneration += 1
                            }
                        }
                    }
                }
            }
        }
    }

    private fun unlock() {
        val keyguard = getSystemService(KeyguardManager::class.java)
        // Without a device credential there is nothing to confirm, so the app stays locked instead
        // of opening unprotected.
        if (!keyguard.isDeviceSecure) {
            lockMessage = "Сначала установите PIN, пароль или графический ключ в настройках Android."
            return
        }
        @Suppress("DEPRECATION")
        val intent = keyguard.createConfirmDeviceCredentialIntent("Investigator", "Подтвердите доступ к локальному календарю")
        // A null intent gets its own message, and the planner stays locked.
        if (intent == null) {
            lockMessage = "Проверка доступа недоступна на этом устройстве."
            return
        }
        // Set before launching, so the onStop that follows when the credential screen covers this
        // activity does not lock or bump the generation.
        unlocking = true
        try {
            credential.launch(intent)
        } catch (_: Exception) {
            // Clearing the flag after a failed launch lets later onStop calls lock normally again.
            unlocking = false
            lockMessage = "Не удалось открыть проверку доступа."
        }
    }

    override fun onStop() {
        super.onStop()
        // Lock again when leaving the app, except while the credential screen is shown.
        if (!unlocking) {
            // After returning, the user sees the lock view again, and a later unlock builds a
            // planner with reloaded data and an empty form.
            unlocked = false
            sessionGeneration += 1
        }
    }
}

/**
 * The calendar after unlocking: one day's entries, the entry form, the delete dialog and the ways
 * to the other screens. The shared states are handed on to the row classes unchanged.
 */
@Composable
fun PlannerScreen(store: SecureStore, onLock: () -> Unit) {
    // Handed to persist and to the row content. Coroutines in this scope are cancelled when
    // PlannerScreen leaves composition, for example when the key changes on lock.
    val scope = rememberCoroutineScope()
    // STRICT with "uuuu", as on the other screens, rejects impossible dates such as 31.02.2024.
    val dates = remember { DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT) }
    // "HH:mm" needs two-digit hours from 00 to 23, so "09:00" parses and "9:00" is rejected.
    val times = remember { DateTimeFormatter.ofPattern("HH:mm").withResolverStyle(ResolverStyle.STRICT) }
    // Every entry across all days. The day view filters it, and saves and deletes build the next
    // full list from it.
    val rows = remember { mutableStateOf(emptyList<Appointment>()) }
    // busy and loaded together gate the add and save buttons.
    val busy = remember { mutableStateOf(false) }
    val loaded = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    // Null shows the day list. Non-null shows the form for that entry.
    val edit = remember { mutableStateOf<Appointment?>(null) }
    // Non-null shows the delete confirmation for that entry.
    val deleting = remember { mutableStateOf<Appointment?>(null) }
    // "" shows the calendar. Any other value is one of the three button names, matched literally
    // in the when below.
    var screen by remember { mutableStateOf("") }
    // Starts at today each session, because the key drops this state on every lock.
    var day by remember { mutableStateOf(LocalDate.now()) }

    // The form edits a copy of edit's entry; a new entry is a fresh Appointment with a new id.
    val editing = edit.value
    // remember(editing) resets every field whenever edit points at another entry or goes back to
    // null, so stale input never carries over.
    var title by remember(editing) { mutableStateOf(editing?.title.orEmpty()) }
    var dateText by remember(editing) { mutableStateOf(editing?.start?.format(dates).orEmpty()) }
    var timeText by remember(editing) { mutableStateOf(editing?.start?.format(times).orEmpty()) }
    var minutesText by remember(editing) { mutableStateOf(editing?.minutes?.toString().orEmpty()) }
    var number by remember(editing) { mutableStateOf(editing?.proceeding.orEmpty()) }
    var message by remember(editing) { mutableStateOf("") }

    // loaded becomes true only after a successful read, so a failed read is never overwritten.
    LaunchedEffect(Unit) {
        try {
            // LaunchedEffect(Unit) runs once per composition of PlannerScreen, which means once
            // per session generation. The read happens on the IO dispatcher, off the main thread.
            rows.value = withContext(Dispatchers.IO, LoadAppointments(store))
            loaded.value = true
        } catch (_: Exception) {
            // After a failure rows stays empty and loaded stays false, so adding and saving remain
            // disabled until the user locks and unlocks again.
            error.value = "Защищённый календарь не открылся. Записи не удалены и не будут перезаписаны."
        }
    }

    Column(Modifier.safeDrawingPadding().padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            if (screen.isEmpty()) {
                listOf("Статистика", "Справочник", "О приложении").forEach { name ->
                    TextButton({ screen = name }) { Text(name) }
                }
            } else {
                // Any other screen offers only the way back. Lock is offered on every screen.
                TextButton({ screen = "" }, content = MainActivityLabels.back)
            }
            TextButton(onLock, content = MainActivityLabels.lock)
        }
        // The else branch covers "" and any unknown value, so it always falls back to the
        // calendar.
        when (screen) {
            "Статистика" -> StatisticsScreen(store)
            "Справочник" -> ReferenceScreen()
            "О приложении" -> AboutScreen()
            else -> LazyColumn(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                // The error line sits above both the day view and the form.
                error.value?.let { text -> item { Text(text, color = MaterialTheme.colorScheme.error) } }
                if (editing == null) {
                    item {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // LocalDate arithmetic crosses month and year ends: 01.03.2024 minus
                            // one day gives 29.02.2024.
                            TextButton({ day = day.minusDays(1) }, content = MainActivityLabels.previousDay)
                            Text(day.format(dates), style = MaterialTheme.typography.titleMedium)
                            TextButton({ day = day.plusDays(1) }, content = MainActivityLabels.nextDay)
                        }
                    }
                    item {
                        // A new entry starts with the first title at 09:00 on the shown day.
                        // Nothing is stored until Save passes validation.
                        Button(
                            onClick = { edit.value = Appointment(title = Planner.titles.first(), start = day.atTime(9, 0)) },
                            enabled = loaded.value && !busy.value,
                            content = MainActivityLabels.addEntry,
                        )
                    }
                    // Only the shown day's entries, ordered by start, so 08:00 comes before 14:30
                    // whatever their order in rows. Saves append to the end of rows.
                    val shown = rows.value.filter { it.start.toLocalDate() == day }.sortedBy { it.start }
                    val content = PlannerItemContent(shown, scope, store, busy, edit, rows, loaded, error, deleting)
                    // Content, key and content type are all built from the same shown list, so
                    // index i means shown[i] in each. Keying by id keeps item state with its entry
                    // when the order changes.
                    items(shown.size, PlannerItemKey({ it.id }, shown), PlannerItemContentType(PlannerNullContentType, shown)) { index ->
                        content(this, index)
                    }
                } else {
                    item {
                        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            // A chip is selected only when title equals that name.
                            Planner.titles.forEach { name ->
                                FilterChip(selected = title == name, onClick = { title = name }, label = { Text(name) })
                            }
                        }
                    }
                    // Lengths are capped to fit the formats: 10 characters for "dd.MM.uuuu", 5 for
                    // "HH:mm", 4 digits of minutes (at most 9999), and 64 for the number.
                    item { OutlinedTextField(dateText, { dateText = it.take(10) }, Modifier.fillMaxWidth(), label = MainActivityLabels.dateField, singleLine = true) }
                    item { OutlinedTextField(timeText, { timeText = it.take(5) }, Modifier.fillMaxWidth(), label = MainActivityLabels.timeField, singleLine = true) }
                    item { OutlinedTextField(minutesText, { minutesText = it.take(4) }, Modifier.fillMaxWidth(), label = MainActivityLabels.minutesField, singleLine = true) }
                    item { OutlinedTextField(number, { number = it.take(64) }, Modifier.fillMaxWidth(), label = MainActivityLabels.numberField, singleLine = true) }
                    item(content = MainActivityLabels.localNoteNotice)
                    // The error text appears only after a Save attempt sets message.
                    if (message.isNotBlank()) item { Text(message, color = MaterialTheme.colorScheme.error) }
                    item {
                        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                            Button(
                                onClick = {
                                    val candidate = try {
                                        // editing is a non-null local here, so copy keeps its id
                                        // and replaces only the four form fields. A bad date, a
                                        // bad time or non-numeric minutes throws into the catch. "
                                        // 45 " trims to 45, while "45м" throws.
                                        editing.copy(
                                            title = title,
                                            start = LocalDateTime.of(LocalDate.parse(dateText, dates), LocalTime.parse(timeText, times)),
                                            minutes = minutesText.trim().toLong(),
                                            proceeding = number.trim(),
                                        )
                                    } catch (_: Exception) {
                                        // return@Button leaves only the click handler, so the form
                                        // stays open with this text.
                                        message = "Проверьте дату (ДД.ММ.ГГГГ), время (ЧЧ:ММ) и длительность."
                                        return@Button
                                    }
                                    message = Planner.validate(candidate, rows.value).orEmpty()
                                    if (message.isEmpty()) {
                                        // Planner.validate returns null for a valid entry, and
                                        // orEmpty turns that into "", which is the save condition.
                                        // The next list drops the entry with the candidate's id
                                        // and appends the candidate. Editing X in [X, Y] gives [Y,
                                        // X'], and a new id simply grows the list by one.
                                        persist(scope, busy, loaded, store, rows, error, rows.value.filterNot { it.id == candidate.id } + candidate)
                                        // The form closes right after persist is called, without
                                        // waiting for it.
                                        edit.value = null
                                    }
                                },
                                enabled = loaded.value && !busy.value,
                            ) { Text("Сохранить") }
                            // Going back discards the form fields. rows is unchanged.
                            TextButton({ edit.value = null }, content = MainActivityLabels.back)
                        }
                    }
                }
            }
        }
    }

    // deleting is set from the row content, which receives the same state.
    deleting.value?.let { target ->
        AlertDialog(
            onDismissRequest = { deleting.value = null },
            confirmButton = {
                TextButton(
                    {
                        // Cleared first so the dialog closes at once. persist then gets rows
                        // without every entry carrying the target's id.
                        deleting.value = null
                        persist(scope, busy, loaded, store, rows, error, rows.value.filterNot { it.id == target.id })
                    },
                    content = MainActivityLabels.confirmDelete,
                )
            },
            dismissButton = { TextButton({ deleting.value = null }, content = MainActivityLabels.cancel) },
            title = MainActivityLabels.deleteQuestion,
        )
    }
}

/** The card body of one entry: runs PlannerRowCard with the current composer. */
@Composable
internal fun ColumnScope.PlannerAppointmentCardContent(
    row: Appointment,
    scope: CoroutineScope,
    store: SecureStore,
    busy: MutableState<Boolean>,
    edit: MutableState<Appointment?>,
    rows: MutableState<List<Appointment>>,
    loaded: MutableState<Boolean>,
    error: MutableState<String?>,
    deleting: MutableState<Appointment?>,
) = PlannerRowCard(row, scope, store, busy, edit, rows, loaded, error, deleting)(this, currentComposer, 0)

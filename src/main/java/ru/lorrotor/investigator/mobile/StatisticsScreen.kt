/*
 * Shows a form assistant that keeps checklist drafts in SecureStore and lets the user create or
 * edit them. Drafts are read once on the IO dispatcher when the screen is first composed. Saving
 * builds a StatDraft from the fields and runs StatAssistant.validate on it. It then writes the
 * whole new list and updates the in-memory list and fields only after that write succeeds. The
 * loaded, saving and editingId state fields are shared by the save button and the draft cards, and
 * they control which actions are enabled and whether a save adds a draft or replaces one.
 */
package ru.lorrotor.investigator.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.UUID
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Composable
fun StatisticsScreen(store: SecureStore) {
    val scope = rememberCoroutineScope()
    // STRICT resolution with the "uuuu" year rejects impossible dates such as 31.02.2024 instead
    // of adjusting them. The pattern also needs two-digit day and month, so "5.3.2024" fails and
    // "05.03.2024" parses.
    val formatter = remember {
        DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT)
    }
    var drafts by remember { mutableStateOf<List<StatDraft>>(emptyList()) }
    // This stays false if the read fails, which keeps the save button disabled. Without it, a save
    // could write a list that never contained the stored drafts and replace them.
    var loaded by remember { mutableStateOf(false) }
    var saving by remember { mutableStateOf(false) }
    var saveError by remember { mutableStateOf("") }

    var selectedForm by remember { mutableStateOf("1") }
    var sourceNumber by remember { mutableStateOf("") }
    var basisText by remember { mutableStateOf(LocalDate.now().format(formatter)) }
    var dueText by remember { mutableStateOf(LocalDate.now().format(formatter)) }
    // These are indices into StatAssistant.steps(selectedForm), so they only mean something for
    // the current form and are cleared whenever the form chip changes.
    var checkedSteps by remember { mutableStateOf(emptyList<Int>()) }
    // Null means the next save creates a new draft with a random UUID. Otherwise it holds the id
    // of the draft loaded from a card, and saving replaces that draft.
    var editingId by remember { mutableStateOf<String?>(null) }

    // The Unit key runs this effect once when the screen enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        try {
            drafts = withContext(Dispatchers.IO) { store.readStatistics() }
            loaded = true
        } catch (_: Exception) {
            saveError = "Защищённые черновики не открылись. Они не удалены и не будут перезаписаны."
        }
    }

    Column(
        modifier = Modifier.verticalScroll(rememberScrollState()).padding(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Помощник статистических форм", style = MaterialTheme.typography.titleLarge)
        Text(
            "Выберите форму, укажите номер и пройдите список проверки. " +
                "На телефоне хранится только контрольный черновик — без ФИО, описаний и документов."
        )

        FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            StatAssistant.forms.keys.forEach { form ->
                FilterChip(
                    selected = selectedForm == form,
                    onClick = {
                        selectedForm = form
                        checkedSteps = emptyList()
                        editingId = null
                    },
                    label = { Text("Ф-$form") }
                )
            }
        }
        // getValue throws for a missing key. The chip clicks above only ever set selectedForm to a
        // key of this same map.
        Text(StatAssistant.forms.getValue(selectedForm), color = MaterialTheme.colorScheme.secondary, style = MaterialTheme.typography.titleMedium)

        OutlinedTextField(
            value = sourceNumber,
            onValueChange = { sourceNumber = it.take(64) },
            label = { Text("Номер или учётный код (ровно как в материалах)") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        OutlinedTextField(
            value = basisText,
            onValueChange = { basisText = it.take(10) },
            label = { Text("Дата выявления план-основания (ДД.ММ.ГГГГ)") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )
        OutlinedTextField(
            value = dueText,
            onValueChange = { dueText = it.take(10) },
            label = { Text("Контрольная дата предоставления") },
            modifier = Modifier.fillMaxWidth(),
            singleLine = true
        )

        StatAssistant.steps(selectedForm).forEachIndexed { index, step ->
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.Top
            ) {
                // distinct() keeps an index from being added twice. The minus operator removes the
                // index when the box is unticked.
                Checkbox(
                    checked = checkedSteps.contains(index),
                    onCheckedChange = { checked ->
                        checkedSteps = if (checked) (checkedSteps + index).distinct()
                        else checkedSteps - index
                    }
                )
                Text(step, modifier = Modifier.padding(top = 10.dp).weight(1f))
            }
        }

        Text(
            "Контрольная дата — ваш план, а не автоматически установленный законом срок. " +
                "Коды и редакцию сверяйте с действующей формой своего ведомства.",
            style = MaterialTheme.typography.bodySmall
        )
        if (saveError.isNotBlank()) Text(saveError, color = MaterialTheme.colorScheme.error)

        Button(
            onClick = {
                val parsed = try {
                    // LocalDate.parse throws when text does not match the strict pattern. The
                    // catch below turns any such failure into the date message and stops the save.
                    StatDraft(
                        id = editingId ?: UUID.randomUUID().toString(),
                        form = selectedForm,
                        number = sourceNumber.trim(),
                        basis = LocalDate.parse(basisText, formatter),
                        due = LocalDate.parse(dueText, formatter),
                        checked = checkedSteps
                    )
                } catch (_: Exception) {
                    saveError = "Проверьте даты: ДД.ММ.ГГГГ."
                    return@Button
                }
                val validationError = StatAssistant.validate(parsed)
                if (validationError != null) {
                    // The message from StatAssistant.validate is shown unchanged, and nothing is
                    // written.
                    saveError = validationError
                    return@Button
                }
                val next = drafts.filterNot { it.id == parsed.id } + parsed
                saving = true
                scope.launch {
                    // The list passed to the write drops any draft with the same id and appends
                    // the new one. Editing therefore replaces the old copy, and the draft moves to
                    // the end of the stored order. In-memory state changes only after the write
                    // returns.
                    try {
                        withContext(Dispatchers.IO) { store.writeStatistics(next) }
                        drafts = next
                        saveError = ""
                        editingId = null
                        // Only the number and the ticks are cleared. The form and both dates carry
                        // over into the next draft.
                        sourceNumber = ""
                        checkedSteps = emptyList()
                    } catch (_: Exception) {
                        // On failure, drafts and every field keep their values, so the user can
                        // retry with the same input.
                        saveError = "Не удалось сохранить. Предыдущие черновики сохранены."
                    } finally {
                        // This runs on success and on failure, so the button always becomes usable
                        // again after the write finishes.
                        saving = false
                    }
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = loaded && !saving
        ) { Text(if (saving) "Сохранение…" else if (editingId == null) "Сохранить контрольный черновик" else "Сохранить изменения") }

        HorizontalDivider()
        Text("Сохранённые черновики · ${drafts.size}", style = MaterialTheme.typography.titleMedium)
        // Sorting by due date affects only the display. The stored list keeps its save order.
        drafts.sortedBy { it.due }.forEach { draft ->
            Card(modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(18.dp)) {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text("Ф-${draft.form} · № ${draft.number}", style = MaterialTheme.typography.titleMedium)
                    // Progress compares ticked indices with the current step count for that form,
                    // for example 3 ticked of 7 steps gives "3/7".
                    Text("Проверить до ${draft.due.format(formatter)} · ${draft.checked.size}/${StatAssistant.steps(draft.form).size} пунктов")
                    Text("Черновик. Официальная карточка не отправлена.", style = MaterialTheme.typography.bodySmall)
                    // This is disabled while saving, because a successful save clears the number,
                    // ticks and editingId. That clearing would otherwise wipe a draft just loaded
                    // from a card.
                    TextButton(
                        enabled = !saving,
                        onClick = {
                            selectedForm = draft.form; sourceNumber = draft.number
                            basisText = draft.basis.format(formatter); dueText = draft.due.format(formatter)
                            checkedSteps = draft.checked; editingId = draft.id
                        }
                    ) { Text("Проверить и исправить") }
                }
            }
        }
    }
}

/*
 * Shows an offline screen with two tools: a lookup of a stored result by article, part and clause,
 * and a calculator that adds days or months to a date. The bundled asset is parsed once into a
 * JSON object. The lookup button stays disabled until that succeeds; if it fails, an error message
 * fills the lookup result instead. Every input lives in remembered state, and each button reads
 * that state on click and writes a string that the text below it shows.
 */
package ru.lorrotor.investigator.mobile

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.time.format.ResolverStyle
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

@Composable
fun ReferenceScreen() {
    val context = LocalContext.current
    var reference by remember { mutableStateOf<JSONObject?>(null) }
    var article by remember { mutableStateOf("") }
    var part by remember { mutableStateOf("") }
    var clause by remember { mutableStateOf("") }
    var result by remember { mutableStateOf("") }
    // The default is today's date in the same pattern the calculator parses, so pressing the
    // button without editing the field works.
    var dateInput by remember { mutableStateOf(LocalDate.now().format(DateTimeFormatter.ofPattern("dd.MM.uuuu"))) }
    var count by remember { mutableStateOf("3") }
    var isMonths by remember { mutableStateOf(false) }
    var addResult by remember { mutableStateOf("") }

    // The Unit key runs this once each time the screen enters composition. Reading the asset on
    // Dispatchers.IO keeps disk work off the main thread. Any exception, such as a missing file or
    // invalid JSON, leaves reference null, so the lookup button stays disabled.
    LaunchedEffect(Unit) {
        try {
            reference = withContext(Dispatchers.IO) {
                JSONObject(context.assets.open("jurisdiction.json").bufferedReader().use { it.readText() })
            }
        } catch (_: Exception) {
            result = "Справочник недоступен. Автоматический вывод не выполняется."
        }
    }

    Column(
        Modifier
            .verticalScroll(rememberScrollState())
            .padding(vertical = 16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text("Калькуляторы и подследственность", style = MaterialTheme.typography.titleLarge)
        Text("Справочник работает без интернета. Результат требует проверки обстоятельств дела и действующей редакции закона.")

        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Each field is cut to a fixed length on every edit: six characters for the article,
            // four for the part and one for the clause.
            OutlinedTextField(article, { article = it.take(6) }, label = { Text("Статья") }, singleLine = true, modifier = Modifier.weight(1f))
            OutlinedTextField(part, { part = it.take(4) }, label = { Text("Часть") }, singleLine = true, modifier = Modifier.weight(1f))
            OutlinedTextField(clause, { clause = it.take(1) }, label = { Text("Пункт") }, singleLine = true, modifier = Modifier.weight(1f))
        }

        // The key normalises input: "105,1" becomes "105.1", and an empty part gives "158||" for
        // article 158. A key absent from "items" makes optString return an empty string, so the
        // takeIf check shows the fallback message.
        Button(
            onClick = {
                // Lookup key: "article|part|clause"
                val key = listOf(article.trim().replace(',', '.'), part.trim(), clause.trim().lowercase(Locale.ROOT)).joinToString("|")
                result = reference?.getJSONObject("items")?.optString(key)?.takeIf { it.isNotBlank() }
                    ?: "Нет проверенного результата. Проверьте статью, часть и пункт. Для статьи без частей оставьте часть пустой."
            },
            enabled = reference != null,
        ) { Text("Определить подследственность") }

        // This text also shows the load-failure message written by the effect above.
        if (result.isNotBlank()) Text(result)

        HorizontalDivider()
        Text("Расчёт календарной даты", style = MaterialTheme.typography.titleMedium)
        Text("Прибавление дней или месяцев. Перенос выходных и основания продления здесь не определяются; подтверждённые процессуальные сроки рассчитывайте в кабинете.")
        OutlinedTextField(dateInput, { dateInput = it.take(10) }, label = { Text("Дата дд.мм.гггг") }, singleLine = true, modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            OutlinedTextField(count, { count = it.take(4) }, label = { Text("Количество") }, singleLine = true, modifier = Modifier.weight(1f))
            // The chip only switches the unit; the count field keeps its value.
            FilterChip(selected = isMonths, onClick = { isMonths = !isMonths }, label = { Text(if (isMonths) "Месяцы" else "Дни") })
        }
        Button(onClick = {
            addResult = try {
                // STRICT resolution with "uuuu" rejects impossible dates such as 31.02.2024
                // instead of adjusting them to a valid day.
                val fmt = DateTimeFormatter.ofPattern("dd.MM.uuuu").withResolverStyle(ResolverStyle.STRICT)
                val date = LocalDate.parse(dateInput, fmt)
                // A non-numeric count throws NumberFormatException and a count outside 1..3650
                // fails require; the catch turns both, and a bad date, into the same hint.
                val n = count.toLong()
                require(n in 1..3650)
                // plusMonths clamps to the month's last day, so 31.01.2024 plus 1 month gives
                // 29.02.2024.
                val out = if (isMonths) date.plusMonths(n) else date.plusDays(n)
                "Дата: ${out.format(fmt)}"
            } catch (_: Exception) { "Проверьте дату и количество (1–3650)." }
        }) { Text("Рассчитать дату") }
        // addResult starts empty, so nothing shows until the first calculation.
        Text(addResult)
    }
}

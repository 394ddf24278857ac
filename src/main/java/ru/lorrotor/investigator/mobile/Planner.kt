/*
 * Checks an appointment before it is saved and returns the first failing rule's message, or null
 * if it passes. Rules run in order: title length, title from the fixed list, case number format,
 * duration, then time overlap with other open appointments.
 */
package ru.lorrotor.investigator.mobile

import java.time.LocalDateTime

object Planner {
    val titles = listOf(
        "Напоминание",
        "Допрос",
        "Опрос",
        "Выезд",
        "Суд",
        "Поручение",
        "Статистическая карточка",
        "Контрольный срок"
    )

    fun validate(candidate: Appointment, existing: List<Appointment>): String? {
        if (candidate.title.isBlank() || candidate.title.length > 120) {
            return "Название: от 1 до 120 символов."
        }
        if (candidate.title !in titles) {
            return "Выберите вид события. Свободный текст и фамилии в новых записях не сохраняются."
        }
        // A blank number is allowed. Otherwise it must start with a digit, followed by up to 63
        // digits, spaces or the signs / № . -, so at most 64 characters.
        if (candidate.proceeding.isNotBlank() && !candidate.proceeding.matches(Regex("[0-9][0-9 /№.\\-]{0,63}"))) {
            return "Номер: только цифры, пробелы и знаки / № . -. Фамилии и описание дела не вводите."
        }
        if (candidate.minutes !in 1L..1440L) return "Длительность: от 1 до 1440 минут."
        if (!candidate.completed) {
            val candidateEnd = candidate.start.plusMinutes(candidate.minutes)
            // Intervals are half-open, so back-to-back slots pass: an item at 10:00 for 60 minutes
            // and a candidate at 11:00 do not clash. The same id (the record being edited) and
            // completed items are skipped.
            val conflict = existing.firstOrNull { item ->
                item.id != candidate.id && !item.completed &&
                    candidate.start < item.start.plusMinutes(item.minutes) &&
                    item.start < candidateEnd
            }
            if (conflict != null) {
                return "Пересечение по времени с «${conflict.title}». Измените время или длительность. Запись не сохранена."
            }
        }
        return null
    }
}

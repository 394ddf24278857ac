package ru.lorrotor.investigator.mobile

import java.time.LocalDate
import java.time.LocalDateTime
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class RulesTest {
    private val ten = LocalDateTime.of(2025, 3, 4, 10, 0)
    private val court = Appointment(id = "court", title = "Суд", start = ten, minutes = 60)

    private fun check(title: String = "Допрос", start: LocalDateTime = ten.plusHours(2), minutes: Long = 30, number: String = "", existing: List<Appointment> = emptyList()) =
        Planner.validate(Appointment(id = "new", title = title, start = start, minutes = minutes, proceeding = number), existing)

    @Test
    fun plannerRefusesBadTitlesNumbersAndDurations() {
        assertEquals("Название: от 1 до 120 символов.", check(title = " "))
        assertEquals("Название: от 1 до 120 символов.", check(title = "Д".repeat(121)))
        assertTrue(check(title = "Встреча")!!.startsWith("Выберите вид события."))
        assertNull(check(number = "12/2025-1 №3"))
        assertTrue(check(number = "Иванов 12")!!.startsWith("Номер:"))
        assertEquals("Длительность: от 1 до 1440 минут.", check(minutes = 0))
        assertEquals("Длительность: от 1 до 1440 минут.", check(minutes = 1441))
        assertNull(check(minutes = 1440))
    }

    @Test
    fun plannerOverlapIsHalfOpenAndSkipsCompletedAndItself() {
        assertNull(check(start = ten.plusHours(1), existing = listOf(court)))
        assertNull(check(start = ten.minusHours(1), minutes = 60, existing = listOf(court)))
        assertTrue(check(start = ten.plusMinutes(59), existing = listOf(court))!!.startsWith("Пересечение по времени с «Суд»"))
        assertTrue(check(start = ten.minusMinutes(30), minutes = 31, existing = listOf(court))!!.startsWith("Пересечение"))
        assertNull(check(start = ten, existing = listOf(court.copy(completed = true))))
        assertNull(check(start = ten, existing = listOf(court.copy(id = "new"))))
        assertNull(Planner.validate(court.copy(id = "new", completed = true), listOf(court)))
    }

    @Test
    fun statisticsStepsDependOnTheForm() {
        assertEquals(5, StatAssistant.steps("1").size)
        assertEquals("Сверить результат расследования и дату решения", StatAssistant.steps("1.1")[3])
        assertEquals(4, StatAssistant.steps("7").size)
    }

    @Test
    fun statisticsValidateRefusesEachBadField() {
        val day = LocalDate.of(2025, 2, 1)
        val draft = StatDraft(form = "1", number = "12/2024", basis = day, due = day, checked = listOf(0, 4))
        assertNull(StatAssistant.validate(draft))
        assertEquals("Выберите форму.", StatAssistant.validate(draft.copy(form = "7")))
        assertEquals("Введите только номер производства, без фамилий.", StatAssistant.validate(draft.copy(number = "")))
        assertEquals("Контрольная дата не может предшествовать дате основания.", StatAssistant.validate(draft.copy(due = day.minusDays(1))))
        assertEquals("Некорректный список проверки.", StatAssistant.validate(draft.copy(checked = listOf(1, 1))))
        assertEquals("Некорректный список проверки.", StatAssistant.validate(draft.copy(checked = listOf(5))))
    }
}

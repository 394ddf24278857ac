package ru.lorrotor.investigator.mobile

import java.time.LocalDate
import java.time.format.DateTimeFormatter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlannerScreenTest {
    @get:Rule
    val keystore = AndroidKeyStoreRule()

    private val app by lazy { AppScreen().apply { unlock() } }

    private fun stored() = SecureStore(RuntimeEnvironment.getApplication()).read()

    /** Opens the form, fills it and saves; waits for the list when the entry is valid. */
    private fun add(type: String, time: String, minutes: String, number: String = "", date: String? = null, shown: String? = "$time · $minutes мин.") {
        app.click("+ Событие")
        assertTrue(app.shows("Это локальная пометка."))
        app.click(type)
        date?.let { app.type("Дата · ДД.ММ.ГГГГ", it) }
        app.type("Время · ЧЧ:ММ", time)
        app.type("Длительность, минут", minutes)
        app.type("Только номер дела / материала", number)
        app.click("Сохранить") { shown == null || app.shows(shown) }
    }

    @Test
    fun addedEntriesAreListedByStartAndStayAfterARestart() {
        add("Суд", "14:00", "60")
        add("Допрос", "09:30", "45", "12/2025")

        val order = listOf("09:30 · 45 мин.", "Допрос", "12/2025", "14:00 · 60 мин.", "Суд")
        assertEquals(order, app.texts().filter { it in order })
        assertEquals(2, stored().size)

        val again = AppScreen().apply { unlock() }
        again.settle { again.shows("14:00 · 60 мин.") }
        assertEquals(order, again.texts().filter { it in order })
    }

    @Test
    fun aClashOrABadFieldShowsTheRuleAndStoresNothing() {
        add("Суд", "10:00", "60")
        add("Выезд", "10:30", "30", shown = null)
        assertTrue(app.shows("Пересечение по времени с «Суд»"))
        app.type("Время · ЧЧ:ММ", "25:00")
        app.click("Сохранить")
        assertTrue(app.shows("Проверьте дату (ДД.ММ.ГГГГ), время (ЧЧ:ММ) и длительность."))
        app.type("Время · ЧЧ:ММ", "11:00")
        app.type("Только номер дела / материала", "Иванов")
        app.click("Сохранить")
        assertTrue(app.shows("Номер: только цифры"))
        assertEquals(listOf("Суд"), stored().map { it.title })

        app.click("Назад")
        assertTrue(app.shows("+ Событие"))
        assertEquals(1, app.count("Суд"))
    }

    @Test
    fun editingChangesTheTimeOfTheSameEntry() {
        add("Опрос", "08:00", "30")
        val id = stored().single().id
        app.click("Изменить")
        assertTrue(app.texts().contains("08:00"))
        app.type("Время · ЧЧ:ММ", "16:15")
        app.click("Сохранить") { app.shows("16:15 · 30 мин.") }

        assertFalse(app.shows("08:00 · 30 мин."))
        assertEquals(id, stored().single().id)
        assertEquals("16:15", stored().single().start.toLocalTime().toString())
    }

    @Test
    fun completingMarksTheEntryDone() {
        add("Поручение", "12:00", "20")
        app.click("Готово") { app.shows("Выполнено") }

        assertFalse(app.shows("Готово"))
        assertTrue(stored().single().completed)
    }

    @Test
    fun deletingAsksFirst() {
        add("Напоминание", "07:00", "10")
        app.click("Удалить")
        assertTrue(app.shows("Удалить запись?"))
        app.click("Отмена")
        assertFalse(app.shows("Удалить запись?"))
        assertEquals(1, stored().size)

        app.click("Удалить")
        app.click("Удалить", index = 1) { !app.shows("07:00 · 10 мин.") }
        assertFalse(app.shows("Удалить запись?"))
        assertTrue(stored().isEmpty())
    }

    @Test
    fun theArrowsShowAnotherDay() {
        val dates = DateTimeFormatter.ofPattern("dd.MM.uuuu")
        val tomorrow = LocalDate.now().plusDays(1).format(dates)
        add("Выезд", "11:00", "90", date = tomorrow, shown = null)
        app.settle { stored().isNotEmpty() }
        assertFalse(app.shows("11:00 · 90 мин."))

        app.click("›")
        assertTrue(app.shows(tomorrow))
        assertTrue(app.shows("11:00 · 90 мин."))
        app.click("‹")
        assertTrue(app.shows(LocalDate.now().format(dates)))
        assertFalse(app.shows("11:00 · 90 мин."))
    }

    @Test
    fun lockingFromThePlannerShowsTheLockScreen() {
        app.click("Закрыть доступ")
        assertTrue(app.shows("Разблокировать календарь"))
        assertFalse(app.shows("+ Событие"))
    }

    @Test
    fun eachScreenOpensAndBackReturnsToTheCalendar() {
        for ((button, title) in listOf(
            "Статистика" to "Помощник статистических форм",
            "Справочник" to "Калькуляторы и подследственность",
            "О приложении" to "Больше возможностей на компьютере",
        )) {
            app.click(button)
            assertTrue(app.shows(title))
            assertFalse(app.shows("+ Событие"))
            app.click("Назад")
            assertTrue(app.shows("+ Событие"))
        }
    }
}

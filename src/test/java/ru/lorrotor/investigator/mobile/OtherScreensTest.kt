package ru.lorrotor.investigator.mobile

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OtherScreensTest {
    @get:Rule
    val keystore = AndroidKeyStoreRule()

    private fun open(screen: String) = AppScreen().apply {
        unlock()
        click(screen)
    }

    private fun AppScreen.fillDraft(number: String) {
        type("Номер или учётный код (ровно как в материалах)", number)
        type("Дата выявления план-основания (ДД.ММ.ГГГГ)", "01.02.2025")
        type("Контрольная дата предоставления", "10.02.2025")
    }

    @Test
    fun aSavedDraftIsListedAndStaysAfterARestart() {
        val app = open("Статистика")
        app.fillDraft("12/2024")
        app.tick(0)
        app.tick(3)
        app.click("Сохранить контрольный черновик") { app.shows("Ф-1 · № 12/2024") }
        assertTrue(app.shows("Проверить до 10.02.2025 · 2/5 пунктов"))

        val again = open("Статистика")
        again.settle { again.shows("Ф-1 · № 12/2024") }
        assertTrue(again.shows("2/5 пунктов"))
    }

    @Test
    fun aSurnameIsRefusedAndCorrectingReplacesTheDraft() {
        val app = open("Статистика")
        app.fillDraft("12/2024 Иванов")
        app.click("Сохранить контрольный черновик")
        assertTrue(app.shows("Введите только номер производства, без фамилий."))
        assertTrue(app.shows("Сохранённые черновики · 0"))

        app.fillDraft("12/2024")
        app.tick(1)
        app.tick(2)
        app.click("Сохранить контрольный черновик") { app.shows("Ф-1 · № 12/2024") }
        app.click("Проверить и исправить")
        assertTrue(app.texts().contains("12/2024"))
        app.type("Номер или учётный код (ровно как в материалах)", "12/2025")
        app.click("Сохранить изменения") { app.shows("Ф-1 · № 12/2025") }

        assertFalse(app.shows("Ф-1 · № 12/2024"))
        assertTrue(app.shows("Сохранённые черновики · 1"))
        assertTrue(app.shows("2/5 пунктов"))
        assertEquals(listOf("12/2025"), SecureStore(RuntimeEnvironment.getApplication()).readStatistics().map { it.number })
    }

    @Test
    fun theReferenceAnswersFromItsFileAndAddsDates() {
        val app = open("Справочник")
        app.type("Статья", "158")
        app.type("Часть", "2")
        app.type("Пункт", "В")
        app.click("Определить подследственность")
        assertTrue(app.shows("Следователи органов внутренних дел (п. 3 ч. 2 ст. 151 УПК РФ)."))
        app.type("Статья", "999")
        app.click("Определить подследственность")
        assertTrue(app.shows("Нет проверенного результата."))

        app.type("Дата дд.мм.гггг", "31.01.2024")
        app.type("Количество", "1")
        app.click("Дни")
        app.click("Рассчитать дату")
        assertTrue(app.shows("Дата: 29.02.2024"))
        app.type("Количество", "0")
        app.click("Рассчитать дату")
        assertTrue(app.shows("Проверьте дату и количество (1–3650)."))
    }

    @Test
    fun aboutShowsTheVersionAndOpensTheSite() {
        val app = open("О приложении")
        assertTrue(app.shows("Версия 0.1 · предварительная учебная версия"))
        app.click("Открыть сайт приложения")
        val started = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals(Uri.parse("https://companion.example/"), started.data)
        assertFalse(app.shows("Не удалось открыть браузер."))

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        app.click("Открыть сайт приложения")
        assertTrue(app.shows("Не удалось открыть браузер. Адрес: companion.example"))
    }
}

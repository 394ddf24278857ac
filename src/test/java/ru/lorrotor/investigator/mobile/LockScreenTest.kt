package ru.lorrotor.investigator.mobile

import android.app.Activity
import android.app.KeyguardManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LockScreenTest {
    @get:Rule
    val keystore = AndroidKeyStoreRule()

    @Test
    fun unlocksOnlyThroughTheDeviceCredentialAndLocksWhenLeft() {
        val app = AppScreen()
        assertTrue(app.shows("Разблокировать календарь"))

        app.click("Разблокировать календарь")
        assertTrue(app.shows("Сначала установите PIN, пароль или графический ключ в настройках Android."))
        assertTrue(shadowOf(app.activity).nextStartedActivityForResult == null)

        shadowOf(app.activity.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        app.click("Разблокировать календарь")
        val cancelled = shadowOf(app.activity).nextStartedActivityForResult
        assertTrue(cancelled.intent.action == KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL)
        shadowOf(app.activity).receiveResult(cancelled.intent, Activity.RESULT_CANCELED, null)
        app.settle()
        assertTrue(app.shows("Разблокировать календарь"))
        assertFalse(app.shows("Закрыть доступ"))

        app.unlock()
        assertFalse(app.shows("Разблокировать календарь"))

        app.controller.pause().stop()
        app.controller.start().resume()
        app.settle()
        assertTrue(app.shows("Разблокировать календарь"))
        assertFalse(app.shows("Закрыть доступ"))
    }
}

package ru.lorrotor.investigator.mobile

import android.app.Activity
import android.app.KeyguardManager
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.security.Security
import java.time.Duration
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.AndroidKeyStoreStub

/** Puts the Android Keystore stand-in in place for one test. */
class AndroidKeyStoreRule : ExternalResource() {
    override fun before() {
        Security.insertProviderAt(AndroidKeyStoreStub(), 1)
    }

    override fun after() {
        Security.removeProvider("AndroidKeyStore")
    }
}

/** MainActivity started by Robolectric, driven through the Compose semantics of its windows. */
class AppScreen {
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    val activity: MainActivity get() = controller.get()

    init {
        settle()
    }

    /** Lets the main looper run frames, and waits for background work until [done] holds. */
    fun settle(done: () -> Boolean = { true }) {
        repeat(500) {
            repeat(3) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
                // As Compose's own test rules do: nothing draws here, so layout is asked for.
                roots().forEach { it.measureAndLayoutForTest() }
            }
            if (done()) return
            Thread.sleep(10)
        }
        throw AssertionError("the screen did not settle; it shows ${texts()}")
    }

    private fun roots(): List<RootForTest> {
        fun roots(view: View): List<RootForTest> = when (view) {
            is RootForTest -> listOf(view)
            is ViewGroup -> (0 until view.childCount).flatMap { roots(view.getChildAt(it)) }
            else -> emptyList()
        }
        val windows = listOf(activity.window.decorView) + ShadowDialog.getShownDialogs().mapNotNull { it.window?.decorView }
        return windows.flatMap(::roots)
    }

    private fun nodes(): List<SemanticsNode> {
        fun all(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap(::all)
        return roots().flatMap { all(it.semanticsOwner.unmergedRootSemanticsNode) }
    }

    private fun SemanticsNode.texts() =
        config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            listOfNotNull(config.getOrNull(SemanticsProperties.EditableText)?.text)

    fun texts(): List<String> = nodes().flatMap { it.texts() }

    fun shows(text: String) = texts().any { text in it }

    fun count(text: String) = texts().count { it == text }

    private fun node(text: String, index: Int = 0): SemanticsNode {
        val found = nodes().filter { text in it.texts() }
        assertTrue("\"$text\" is not shown; the screen shows ${texts()}", found.size > index)
        return found[index]
    }

    private fun SemanticsNode.withAction(has: (SemanticsNode) -> Boolean): SemanticsNode =
        if (has(this)) this else checkNotNull(parent) { "no action around ${texts()}" }.withAction(has)

    /** Clicks the [index]-th element showing [text] once it is enabled, then lets the screen settle. */
    fun click(text: String, index: Int = 0, done: () -> Boolean = { true }) {
        fun target() = node(text, index).withAction { SemanticsActions.OnClick in it.config }
        settle { SemanticsProperties.Disabled !in target().config }
        target().config[SemanticsActions.OnClick].action!!.invoke()
        settle(done)
    }

    /** Ticks or clears the [index]-th checkbox. */
    fun tick(index: Int) {
        nodes().filter { SemanticsProperties.ToggleableState in it.config }[index].config[SemanticsActions.OnClick].action!!.invoke()
        settle()
    }

    /** Types [value] into the text field labelled [label]. */
    fun type(label: String, value: String) {
        node(label).withAction { SemanticsActions.SetText in it.config }.config[SemanticsActions.SetText].action!!.invoke(AnnotatedString(value))
        settle()
    }

    fun unlock() {
        shadowOf(activity.getSystemService(KeyguardManager::class.java)).setIsDeviceSecure(true)
        click("Разблокировать календарь")
        val started = shadowOf(activity).nextStartedActivityForResult
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null)
        settle { shows("Закрыть доступ") && shows("+ Событие") }
    }
}

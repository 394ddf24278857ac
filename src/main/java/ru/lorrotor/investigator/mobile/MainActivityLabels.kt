/*
 * Keeps fixed Russian captions as composable lambdas in vals, so screens pass a label straight
 * into a slot parameter; each lambda's receiver decides which slots accept it.
 */
package ru.lorrotor.investigator.mobile

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

// Shared composable labels used by the screens in MainActivity.
internal object MainActivityLabels {
    /**
     * The RowScope receiver fits Material 3 button content slots; the scope itself goes unused.
     */
    val openWithDeviceCredential: @Composable RowScope.() -> Unit = {
        Text("Открыть с кодом устройства");
    }

    /**
     * No receiver, so it fits slots such as a text field label; the format shown is never checked
     * here.
     */
    val dateField: @Composable () -> Unit = {
        Text("Дата · ДД.ММ.ГГГГ");
    }

    val timeField: @Composable () -> Unit = {
        Text("Время · ЧЧ:ММ");
    }

    val minutesField: @Composable () -> Unit = {
        Text("Длительность, минут");
    }

    val numberField: @Composable () -> Unit = {
        Text("Только номер дела / материала");
    }

    /**
     * LazyItemScope restricts use to a lazy list item; bodySmall comes from the current
     * MaterialTheme.
     */
    val localNoteNotice: @Composable LazyItemScope.() -> Unit = {
        Text("Это локальная пометка. Связь с карточкой на компьютере пока не создаётся. Не вводите персональные сведения.", style = MaterialTheme.typography.bodySmall);
    }

    val back: @Composable RowScope.() -> Unit = {
        Text("Назад");
    }

    val lock: @Composable RowScope.() -> Unit = {
        Text("Закрыть доступ");
    }

    /**
     * previousDay and previous show the same glyph, like delete and confirmDelete, yet stay
     * separate values, so editing one leaves the other unchanged.
     */
    val previousDay: @Composable RowScope.() -> Unit = {
        Text("‹");
    }

    val nextDay: @Composable RowScope.() -> Unit = {
        Text("›");
    }

    val previous: @Composable RowScope.() -> Unit = {
        Text("‹");
    }

    val next: @Composable RowScope.() -> Unit = {
        Text("›");
    }

    val addEntry: @Composable RowScope.() -> Unit = {
        Text("+ Событие");
    }

    val edit: @Composable RowScope.() -> Unit = {
        Text("Изменить");
    }

    val complete: @Composable RowScope.() -> Unit = {
        Text("Готово");
    }

    val delete: @Composable RowScope.() -> Unit = {
        Text("Удалить");
    }

    val confirmDelete: @Composable RowScope.() -> Unit = {
        Text("Удалить");
    }

    val cancel: @Composable RowScope.() -> Unit = {
        Text("Отмена");
    }

    /**
     * Having no receiver, it fits a dialog title slot.
     */
    val deleteQuestion: @Composable () -> Unit = {
        Text("Удалить запись?");
    }
}

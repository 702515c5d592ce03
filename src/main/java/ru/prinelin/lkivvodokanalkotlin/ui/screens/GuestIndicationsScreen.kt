/*
 * A guest form for sending a meter reading: it collects a full name, phone, meter number and
 * reading, and sends them with the view model's send. State comes from the model's state flow, and
 * each edit goes back through an update method. The phone alone is held in a local saved
 * TextFieldValue, so its cursor and selection survive while its text still follows the model. The
 * layout puts a top bar first, then a scrolling form that fills the spare height, then an action
 * area fixed at the bottom.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.ui.components.AnimatedActionButton
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.GuestTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens
import ru.prinelin.lkivvodokanalkotlin.ui.guest.GuestIndicationsViewModel

@Composable
fun GuestIndicationsScreen(
    contentPadding: PaddingValues,
    onBack: () -> Unit,
    model: GuestIndicationsViewModel = viewModel()
) {
    // Collection pauses while the lifecycle is below STARTED, and each new state value triggers
    // recomposition.
    val state by model.state.collectAsStateWithLifecycle()
    // TextFieldValue.Saver keeps both the text and the selection across configuration changes. The
    // cursor starts at the end, so a phone of "123" gives TextRange(3).
    val phoneField = rememberSaveable(stateSaver = TextFieldValue.Saver) {
        mutableStateOf(TextFieldValue(state.phone, TextRange(state.phone.length)))
    }
    // Keep the phone field in sync when the phone changes in the view model
    LaunchedEffect(state.phone) {
        // The field is replaced only when the text differs, so typing does not reset the cursor. A
        // change that comes from the model puts the cursor at the end.
        if (phoneField.value.text != state.phone) phoneField.value =
            TextFieldValue(state.phone, TextRange(state.phone.length))
    }
    // The content padding is applied first, then a further horizontal inset on both sides.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppUiColors.White)
            .padding(contentPadding)
            .padding(horizontal = UiDimens.Space16),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        GuestTopBar(title = stringResource(R.string.meter_readings), onBack = onBack)
        // weight(1f) gives this column all the height the top bar and bottom area leave free. Long
        // content scrolls here while the send button stays on screen.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(bottom = 8.dp),
            verticalArrangement = Arrangement.spacedBy(UiDimens.Space20),
            horizontalAlignment = Alignment.Start
        ) {
            // This field and the meter fields show state values directly, so any change the model
            // makes to the text also replaces what is shown.
            OutlinedTextField(value = state.fullName, onValueChange = model::updateFullName, modifier = Modifier.fillMaxWidth(), label = { Text("ФИО") })
            // The local field value is stored before the text goes to the view model, so cursor
            // and selection survive; the LaunchedEffect above then sees equal text and leaves the
            // field alone.
            OutlinedTextField(value = phoneField.value, onValueChange = {
                phoneField.value = it
                model.updatePhone(it.text)
            }, modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone), singleLine = true, label = { Text("Номер телефона") })
            OutlinedTextField(value = state.meterNumber, onValueChange = model::updateMeterNumber, modifier = Modifier.fillMaxWidth(), label = { Text("Номер счетчика") })
            OutlinedTextField(value = state.meterValue, onValueChange = model::updateMeterValue, modifier = Modifier.fillMaxWidth(), label = { Text("Показания") })
            // Null and whitespace-only messages are hidden; orEmpty only satisfies the non-null
            // parameter, since the check above already excludes null.
            if (!state.infoText.isNullOrBlank()) Text(state.infoText.orEmpty(), color = AppUiColors.Biscay)
            if (!state.errorText.isNullOrBlank()) Text(state.errorText.orEmpty(), color = AppUiColors.Geraldine)
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(top = 8.dp, bottom = UiDimens.Space16),
            verticalArrangement = Arrangement.spacedBy(UiDimens.Space8),
            horizontalAlignment = Alignment.Start
        ) {
            if (state.isLoading) CircularProgressIndicator(color = AppUiColors.ScienceBlue)
            // While isLoading is true the spinner shows, the label switches to the sending string
            // and the button is disabled, so it cannot start a second send.
            AnimatedActionButton(text = stringResource(if (state.isLoading) R.string.sending else R.string.send), enabled = !state.isLoading, onClick = model::send)
        }
    }
}

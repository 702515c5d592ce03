/*
 * Draws the account screen: a scrolling column with a header, three section buttons and the chosen
 * section's form, and a history sheet laid over it whose top offset is kept in one float state.
 * AuthorizedAccountViewModel owns the data; the screen collects its state, calls init when the
 * account number changes and passes edits and button presses on to it. The sheet moves when its
 * handle is dragged and when its list scrolls through nested scroll, and both paths clamp to the
 * same range. Payment and readings history arrive as text lines and are parsed here into header
 * and row entries that carry unique list keys.
 */
package ru.prinelin.lkivvodokanalkotlin.ui.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectVerticalDragGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ExposedDropdownMenuBox
import androidx.compose.material3.ExposedDropdownMenuDefaults
import androidx.compose.material3.IconButton
import androidx.compose.material3.MenuAnchorType
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableFloatState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.NestedScrollSource
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.window.Dialog
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import kotlin.math.roundToInt
import ru.prinelin.lkivvodokanalkotlin.R
import ru.prinelin.lkivvodokanalkotlin.data.PaymentPurposeCodes
import ru.prinelin.lkivvodokanalkotlin.data.network.ApiClient
import ru.prinelin.lkivvodokanalkotlin.data.network.MeterDto
import ru.prinelin.lkivvodokanalkotlin.data.network.ReceiptItemDto
import ru.prinelin.lkivvodokanalkotlin.ui.AccountScreenEntry
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.AuthorizedAccountState
import ru.prinelin.lkivvodokanalkotlin.ui.authorized.AuthorizedAccountViewModel
import ru.prinelin.lkivvodokanalkotlin.ui.components.AnimatedActionButton
import ru.prinelin.lkivvodokanalkotlin.ui.components.AppUiColors
import ru.prinelin.lkivvodokanalkotlin.ui.components.AuthorizedTopBar
import ru.prinelin.lkivvodokanalkotlin.ui.components.UiDimens

/**
 * Экран лицевого счёта: адрес и задолженность, три раздела (информация, показания, оплата) и
 * шторка с историей платежей, историей показаний и квитанциями. entry выбирает раздел, открытый
 * первым.
 */
@Composable
fun AuthorizedAccountScreen(
    contentPadding: PaddingValues,
    accountNumber: String,
    entry: AccountScreenEntry,
    onBack: () -> Unit,
    vm: AuthorizedAccountViewModel = viewModel()
) {
    val context = LocalContext.current
    val state by vm.state.collectAsStateWithLifecycle()
    // rememberSaveable keeps the chosen section across recreation; entry only sets the first
    // value, so a different entry passed later to the same composition does not change the
    // section.
    var section by rememberSaveable { mutableStateOf(entry) }
    // Plain remember, so an open meter dialog is lost when the activity is recreated.
    var meterInDialog by remember { mutableStateOf<MeterDto?>(null) }
    var showPaymentDetail by remember { mutableStateOf(false) }
    // Runs again only when accountNumber changes, so recomposition alone does not reload the
    // account.
    LaunchedEffect(accountNumber) { vm.init(accountNumber) }
    // Opens the received payment link in the browser, then resets it, as GuestPaymentsScreen does
    LaunchedEffect(state.paymentLink) {
        // Trimming makes a link that is only spaces count as no link, so nothing is opened for it.
        val link = state.paymentLink?.trim().orEmpty()
        if (link.isNotEmpty()) {
            // runCatching absorbs a failure to start the browser, such as an unparsable link or no
            // app to open it, and the link is still cleared afterwards.
            runCatching { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link))) }
            // Clearing sets the effect key back to null, so the same link arriving again later
            // starts the effect anew.
            vm.clearPaymentLink()
        }
    }
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(AppUiColors.White)
            .padding(contentPadding)
    ) {
        AuthorizedTopBar(
            title = stringResource(R.string.account_ls_title),
            onBack = onBack,
            actionText = stringResource(R.string.refresh),
            onActionClick = vm::refresh
        )
        // weight(1f) gives this box the height left below the top bar; maxHeight inside it sizes
        // the sheet and bounds its travel.
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .clipToBounds()
        ) {
            // The sheet moves between the top of this box and a position where only its tabs and
            // the first lines of its list stay visible.
            val density = LocalDensity.current
            val minTopPx = 0f
            // The lowest sheet position leaves UiDimens.Size120 of the box visible at the bottom;
            // a box shorter than that makes the value negative, and it is clamped to 0, so the
            // sheet then covers the whole box.
            val maxTopPx = with(density) { (maxHeight - UiDimens.Size120).toPx() }.coerceAtLeast(minTopPx)
            // Keyed on maxTopPx: when the box size changes, the sheet returns to its lowest
            // position and any earlier drag is dropped.
            val sheetTopState = remember(maxTopPx) { mutableFloatStateOf(maxTopPx) }
            // The bottom padding equals the strip the collapsed sheet covers plus a gap, so the
            // last items of the form can scroll above the sheet.
            Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = UiDimens.Space16)
                    .padding(top = UiDimens.Space16, bottom = UiDimens.Size120 + UiDimens.Space16),
                verticalArrangement = Arrangement.spacedBy(UiDimens.Space12)
            ) {
                AccountHeader(accountNumber, state)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(UiDimens.Space8)) {
                    // Each section button calls dismissReadingsFeedback before it changes the
                    // section, even when that section is already shown.
                    SectionButton(stringResource(R.string.action_account_info), section == AccountScreenEntry.MAIN, ComposableSingletonsAuthorizedAccountScreenKt.accountInfoSectionIcon) {
                        vm.dismissReadingsFeedback()
                        section = AccountScreenEntry.MAIN
                    }
                    SectionButton(stringResource(R.string.action_send_readings_short), section == AccountScreenEntry.READINGS, ComposableSingletonsAuthorizedAccountScreenKt.readingsSectionIcon) {
                        vm.dismissReadingsFeedback()
                        section = AccountScreenEntry.READINGS
                    }
                    SectionButton(stringResource(R.string.action_pay_bill), section == AccountScreenEntry.PAYMENT, ComposableSingletonsAuthorizedAccountScreenKt.paymentSectionIcon) {
                        vm.dismissReadingsFeedback()
                        section = AccountScreenEntry.PAYMENT
                    }
                }
                // Only the selected section is composed, so local state of the others, such as an
                // open dropdown, is dropped on a switch.
                when (section) {
                    AccountScreenEntry.MAIN -> AccountInfoSection(state, onOpenMeter = { meterInDialog = it })
                    AccountScreenEntry.READINGS -> ReadingsSection(state, vm, onOpenMeter = { meterInDialog = it })
                    AccountScreenEntry.PAYMENT -> PaymentSection(state, vm, onOpenDetail = { showPaymentDetail = true })
                }
                // isLoading is shared by every section, so the spinner appears below whichever
                // form is shown.
                if (state.isLoading) CircularProgressIndicator(color = AppUiColors.ScienceBlue)
                // Null, empty and blank messages are all hidden.
                if (!state.infoText.isNullOrBlank()) Text(state.infoText.orEmpty(), color = AppUiColors.Biscay)
                if (!state.errorText.isNullOrBlank()) Text(state.errorText.orEmpty(), color = AppUiColors.Geraldine)
            }
            // Composed after the column in the same box, so it is drawn on top of the form and
            // shifted down by its offset.
            HistorySheet(
                state = state,
                context = context,
                sheetTopState = sheetTopState,
                minTopPx = minTopPx,
                maxTopPx = maxTopPx,
                sheetHeight = maxHeight,
                onLoadMoreReceipts = vm::loadMoreReceipts
            )
        }
    }
    // The dialogs sit outside the main Column and show over the whole screen; dismissing sets
    // their state back to null or false.
    meterInDialog?.let { meter -> MeterInfoDialog(meter, onDismiss = { meterInDialog = null }) }
    if (showPaymentDetail) PaymentDetailDialog(state, onDismiss = { showPaymentDetail = false })
}

/**
 * Address and debt show a dash when accountInfo is null or the field is blank; the account number
 * is shown as passed in.
 */
@Composable
private fun AccountHeader(accountNumber: String, state: AuthorizedAccountState) {
    val dash = stringResource(R.string.account_info_dash)
    Column(verticalArrangement = Arrangement.spacedBy(UiDimens.Space4)) {
        Text(
            stringResource(R.string.account_short_format, accountNumber),
            color = AppUiColors.Biscay,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold
        )
        Text(stringResource(R.string.address_format, state.accountInfo?.address?.takeIf { it.isNotBlank() } ?: dash), color = AppUiColors.Biscay)
        Text(stringResource(R.string.debt_format, state.accountInfo?.debth?.takeIf { it.isNotBlank() } ?: dash), color = AppUiColors.Biscay, fontWeight = FontWeight.SemiBold)
    }
}

/** Кнопка выбора раздела: иконка над подписью; выбранный раздел светлее остальных. */
@Composable
private fun RowScope.SectionButton(text: String, selected: Boolean, icon: @Composable () -> Unit, onClick: () -> Unit) {
    Column(
        modifier = Modifier
            .weight(1f)
            .background(if (selected) AppUiColors.ScienceBlue else AppUiColors.Biscay, RoundedCornerShape(5.dp))
            .clickable(onClick = onClick)
            .padding(UiDimens.Space8),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(UiDimens.Space4)
    ) {
        icon()
        Text(text, color = AppUiColors.White, fontSize = 12.sp, textAlign = TextAlign.Center)
    }
}

/** Подпись и значение одной строки сведений; пустое значение показывается прочерком. */
@Composable
private fun InfoRow(label: String, value: String?) {
    Column(Modifier.fillMaxWidth()) {
        Text(label, color = AppUiColors.Gray, fontSize = 12.sp)
        Text(value?.takeIf { it.isNotBlank() } ?: stringResource(R.string.account_info_dash), color = AppUiColors.Biscay)
    }
}

/**
 * Fills the info rows from accountInfo; with accountInfo null each row shows a dash.
 */
@Composable
private fun AccountInfoSection(state: AuthorizedAccountState, onOpenMeter: (MeterDto) -> Unit) {
    val info = state.accountInfo
    Column(verticalArrangement = Arrangement.spacedBy(UiDimens.Space8)) {
        InfoRow(stringResource(R.string.account_info_company), info?.company)
        InfoRow(stringResource(R.string.account_info_contract_date), info?.contractDate)
        InfoRow(stringResource(R.string.account_info_apartment_area), info?.apartmentArea)
        InfoRow(stringResource(R.string.account_info_residents), info?.residents)
        InfoRow(stringResource(R.string.account_info_living_standard), info?.livingStandard)
        InfoRow(stringResource(R.string.account_info_irrigation), info?.irrigation)
        // The transmitter flag becomes yes or no text; a null flag stays null, so InfoRow shows a
        // dash.
        InfoRow(
            stringResource(R.string.account_info_transmitter),
            info?.transmitter?.let { stringResource(if (it) R.string.account_info_yes else R.string.account_info_no) }
        )
        Text(stringResource(R.string.account_info_meters), color = AppUiColors.Gray, fontSize = 12.sp)
        // An empty meter list shows a single dash in place of meter rows.
        if (state.meters.isEmpty()) Text(stringResource(R.string.account_info_dash), color = AppUiColors.Biscay)
        state.meters.forEach { meter ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                Text(
                    "${stringResource(R.string.meter)} ${meter.number.orEmpty()}",
                    color = AppUiColors.Biscay,
                    modifier = Modifier.weight(1f)
                )
                // onOpenMeter sets meterInDialog in the screen, which opens MeterInfoDialog for
                // this meter.
                IconButton(onClick = { onOpenMeter(meter) }, content = ComposableSingletonsAuthorizedAccountScreenKt.accountInfoMeterInfoIcon)
            }
        }
    }
}

/**
 * The readings form is composed only when the account has meters; otherwise a hint takes its
 * place.
 */
@Composable
private fun ReadingsSection(state: AuthorizedAccountState, vm: AuthorizedAccountViewModel, onOpenMeter: (MeterDto) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(UiDimens.Space12)) {
        Text(stringResource(R.string.enter_current_readings), color = AppUiColors.Biscay, fontWeight = FontWeight.SemiBold)
        if (state.meters.isEmpty()) {
            Text(stringResource(R.string.readings_no_meters), color = AppUiColors.Gray)
        } else {
            ReadingsForm(state, vm, onOpenMeter)
        }
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ReadingsForm(state: AuthorizedAccountState, vm: AuthorizedAccountViewModel, onOpenMeter: (MeterDto) -> Unit) {
    // Local to this form, so the menu closes whenever the section is switched.
    var expandedMeter by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(UiDimens.Space12)) {
        // Looks up the meter by number; if none matches selectedMeterNumber, the info button is
        // hidden and the previous reading shows a dash.
        val selected = state.meters.firstOrNull { it.number == state.selectedMeterNumber }
        val meterLabel = stringResource(R.string.meter)
        Row(verticalAlignment = Alignment.CenterVertically) {
            ExposedDropdownMenuBox(expandedMeter, { expandedMeter = !expandedMeter }, Modifier.weight(1f)) {
                // Read-only: the field shows selectedMeterNumber as stored, and it changes only
                // through the menu items.
                OutlinedTextField(
                    value = state.selectedMeterNumber,
                    onValueChange = {},
                    readOnly = true,
                    modifier = Modifier
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled = true)
                        .fillMaxWidth(),
                    label = { Text(meterLabel) },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expandedMeter) }
                )
                DropdownMenu(expandedMeter, { expandedMeter = false }) {
                    state.meters.forEach {
                        // A meter with a null number is selected as an empty string, which the
                        // lookup above cannot match against its null number, so it is never shown
                        // as selected.
                        DropdownMenuItem(
                            text = { Text(it.number.orEmpty()) },
                            onClick = {
                                vm.updateSelectedMeter(it.number.orEmpty())
                                expandedMeter = false
                            }
                        )
                    }
                }
            }
            if (selected != null) {
                IconButton(onClick = { onOpenMeter(selected) }, content = ComposableSingletonsAuthorizedAccountScreenKt.readingsMeterInfoIcon)
            }
        }
        // A missing or blank last value of the selected meter shows a dash.
        Text(
            "${stringResource(R.string.meter_previous_readings_short)}: ${selected?.lastValue?.takeIf { it.isNotBlank() } ?: stringResource(R.string.account_info_dash)}",
            color = AppUiColors.Gray
        )
        val newReadingLabel = stringResource(R.string.new_reading)
        val hint = stringResource(R.string.meter_readings_hint)
        // The number keyboard is only an input hint; any text typed goes to updateMeterValue as
        // is.
        OutlinedTextField(
            value = state.meterValue,
            onValueChange = vm::updateMeterValue,
            modifier = Modifier.fillMaxWidth(),
            label = { Text(newReadingLabel) },
            placeholder = { Text(hint) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true
        )
        // The button is disabled while loading, so a reading cannot be sent twice.
        AnimatedActionButton(
            text = stringResource(if (state.isLoading) R.string.sending else R.string.send_readings),
            onClick = vm::sendMeterValue,
            enabled = !state.isLoading
        )
    }
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun PaymentSection(state: AuthorizedAccountState, vm: AuthorizedAccountViewModel, onOpenDetail: () -> Unit) {
    // Local to this section, so the purpose menu closes whenever another section is chosen.
    var expandedPurpose by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(UiDimens.Space12)) {
        // Matches by code; with no purpose selected the label marks the field as required.
        val selected = state.paymentPurposes.firstOrNull { it.code == state.selectedPurposeCode }
        val purposeLabel = stringResource(R.string.payment_purpose)
        // Same dropdown pattern as the readings form, but the field shows the purpose name while
        // the view model receives the code; a null code is sent as an empty string.
        Row(verticalAlignment = Alignment.CenterVertically) {
            ExposedDropdownMenuBox(expandedPurpose, { expandedPurpose = !expandedPurpose }, Modifier.weight(1f)) {
                OutlinedTextField(
                    value = selected?.name.orEmpty(),
                    onValueChange = {},
                    readOnly = true,
                    modifier = Modifier
                        .menuAnchor(MenuAnchorType.PrimaryNotEditable, enabled = true)
                        .fillMaxWidth(),
                    label = if (selected == null) ComposableSingletonsAuthorizedAccountScreenKt.paymentPurposeRequiredLabel else { { Text(purposeLabel) } },
                    trailingIcon = { ExposedDropdownMenuDefaults.TrailingIcon(expandedPurpose) }
                )
                DropdownMenu(expandedPurpose, { expandedPurpose = false }) {
                    state.paymentPurposes.forEach {
                        DropdownMenuItem(
                            text = { Text(it.name.orEmpty()) },
                            onClick = {
                                vm.updateSelectedPurpose(it.code.orEmpty())
                                expandedPurpose = false
                            }
                        )
                    }
                }
            }
            // Opens PaymentDetailDialog through the flag held by the screen.
            IconButton(onClick = onOpenDetail, content = ComposableSingletonsAuthorizedAccountScreenKt.paymentDetailInfoIcon)
        }
        // The decimal keyboard is only an input hint; the text goes to updatePaymentValue
        // unchanged by this screen.
        OutlinedTextField(
            value = state.paymentValue,
            onValueChange = vm::updatePaymentValue,
            modifier = Modifier.fillMaxWidth(),
            label = ComposableSingletonsAuthorizedAccountScreenKt.amountToPayLabel,
            trailingIcon = ComposableSingletonsAuthorizedAccountScreenKt.rubleTrailingIcon,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal),
            singleLine = true
        )
        // Disabled while loading, like the readings button, and its label switches to the paying
        // text meanwhile.
        AnimatedActionButton(
            text = stringResource(if (state.isLoading) R.string.paying else R.string.open_payment),
            onClick = vm::pay,
            enabled = !state.isLoading
        )
    }
}

/** Заголовок окна с кнопкой закрытия справа. */
@Composable
private fun DialogCard(title: String, onDismiss: () -> Unit, closeIcon: @Composable () -> Unit, content: @Composable () -> Unit) {
    // Both the close button and a dismiss request from the dialog window, such as back or a tap
    // outside, call onDismiss.
    Dialog(onDismissRequest = onDismiss) {
        Card(
            shape = RoundedCornerShape(8.dp),
            colors = CardDefaults.cardColors(containerColor = AppUiColors.White)
        ) {
            Column(Modifier.padding(UiDimens.Space16), verticalArrangement = Arrangement.spacedBy(UiDimens.Space8)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text(title, color = AppUiColors.Biscay, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                    IconButton(onClick = onDismiss, content = closeIcon)
                }
                content()
            }
        }
    }
}

@Composable
private fun MeterInfoDialog(meter: MeterDto, onDismiss: () -> Unit) {
    // Each row falls back to a dash through InfoRow when the meter field is null or blank.
    DialogCard(stringResource(R.string.dialog_meter_info_title), onDismiss, ComposableSingletonsAuthorizedAccountScreenKt.meterInfoCloseIcon) {
        InfoRow(stringResource(R.string.meter_number), meter.number)
        InfoRow(stringResource(R.string.meter_info_service_type), meter.service)
        InfoRow(stringResource(R.string.meter_info_type_diameter), meter.diameter)
        InfoRow(stringResource(R.string.meter_info_installation_date), meter.date)
        InfoRow(stringResource(R.string.meter_info_verification_date), meter.interval)
    }
}

/** Пояснение к каждому предлагаемому назначению платежа по его коду. */
@Composable
private fun PaymentDetailDialog(state: AuthorizedAccountState, onDismiss: () -> Unit) {
    DialogCard(stringResource(R.string.dialog_payment_detail_title), onDismiss, ComposableSingletonsAuthorizedAccountScreenKt.paymentDetailCloseIcon) {
        // A purpose whose code is none of the five known codes still gets a row, with a dash in
        // place of the detail.
        state.paymentPurposes.forEach { purpose ->
            val detail = when (purpose.code) {
                PaymentPurposeCodes.WaterSewage -> R.string.payment_detail_water_sewage
                PaymentPurposeCodes.TemporaryWater -> R.string.payment_detail_temp_water
                PaymentPurposeCodes.Heating -> R.string.payment_detail_heating
                PaymentPurposeCodes.MeterInstall -> R.string.payment_detail_meter_install
                PaymentPurposeCodes.LegalFees -> R.string.payment_detail_legal_fees
                else -> null
            }
            InfoRow(purpose.name.orEmpty(), detail?.let { stringResource(it) })
        }
    }
}

/**
 * Шторка под разделами: вкладки истории платежей, истории показаний и квитанций. Её тянут за
 * верхнюю полосу, а прокрутка списка сначала поднимает её до верха.
 */
@Composable
private fun HistorySheet(
    state: AuthorizedAccountState,
    context: Context,
    sheetTopState: MutableFloatState,
    minTopPx: Float,
    maxTopPx: Float,
    sheetHeight: Dp,
    onLoadMoreReceipts: () -> Unit
) {
    // 0 is the payments tab, 1 is readings and any other value is receipts; rememberSaveable keeps
    // the tab across recreation.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Rebuilt when the state object or either bound changes, so the nested-scroll clamping always
    // uses the current bounds.
    val nestedScroll = remember(sheetTopState, minTopPx, maxTopPx) { SheetNestedScroll(sheetTopState, minTopPx, maxTopPx) }
    // offset shifts the whole sheet down by the stored top without new layout; its height equals
    // the box, so at top 0 it fills the box, and the box's clipToBounds hides what hangs below.
    Column(
        modifier = Modifier
            .offset { IntOffset(0, sheetTopState.floatValue.roundToInt()) }
            .fillMaxWidth()
            .height(sheetHeight)
            .background(AppUiColors.WildSand, RoundedCornerShape(topStart = 12.dp, topEnd = 12.dp))
    ) {
        // Only this handle strip reacts to drags; a drag on the list reaches the sheet through
        // nested scroll instead.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(UiDimens.Space24)
                .pointerInput(sheetTopState, minTopPx, maxTopPx) { dragSheetVertically(sheetTopState, minTopPx, maxTopPx) },
            contentAlignment = Alignment.Center
        ) {
            // Drawn bar of the handle; it has no input of its own.
            Box(Modifier.width(40.dp).height(4.dp).background(AppUiColors.FrenchGray, RoundedCornerShape(2.dp)))
        }
        // The order of these titles sets the tab indexes that the when below relies on.
        val tabs = listOf(R.string.sheet_tab_payments, R.string.sheet_tab_readings, R.string.sheet_tab_receipts)
        TabRow(selectedTabIndex = tab, containerColor = AppUiColors.WildSand, contentColor = AppUiColors.ScienceBlue) {
            tabs.forEachIndexed { index, res ->
                val label = stringResource(res)
                Tab(selected = tab == index, onClick = { tab = index }, text = { Text(label) })
            }
        }
        // Read here because the LazyColumn builder is not a composable scope; only the item
        // lambdas are.
        val paymentTitle = stringResource(R.string.payment_history)
        val meterTitle = stringResource(R.string.readings_history)
        val meterEmpty = stringResource(R.string.meter_history_empty_for_meter)
        // nestedScroll lets scrolling of this list move the sheet before or after the list itself
        // scrolls.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .nestedScroll(nestedScroll),
            contentPadding = PaddingValues(UiDimens.Space16),
            verticalArrangement = Arrangement.spacedBy(UiDimens.Space8)
        ) {
            when (tab) {
                0 -> {
                    item(key = "payment_title") { Text(paymentTitle, color = AppUiColors.Biscay, fontWeight = FontWeight.Bold) }
                    // Keys come from paymentHistoryEntries, so headers and rows never share a key.
                    items(paymentHistoryEntries(state.paymentHistory), key = { it.key }) { entry ->
                        when (entry) {
                            is PaymentUiEntry.Header -> Text(
                                "${stringResource(R.string.date_prefix)} ${entry.date}",
                                color = AppUiColors.Biscay,
                                fontWeight = FontWeight.SemiBold
                            )
                            is PaymentUiEntry.Row -> Text(
                                "${stringResource(R.string.sum_prefix)} ${entry.sum} ${stringResource(R.string.ruble_symbol)}",
                                color = AppUiColors.Biscay
                            )
                        }
                    }
                }
                1 -> {
                    item(key = "meter_title") { Text(meterTitle, color = AppUiColors.Biscay, fontWeight = FontWeight.Bold) }
                    // Only the lines of the meter chosen in the readings section are shown.
                    val entries = meterHistoryEntries(state.meterHistory, state.selectedMeterNumber)
                    // With no matching lines, the empty message appears, and the items call that
                    // follows adds nothing.
                    if (entries.isEmpty()) {
                        item(key = "meter_empty") { Text(meterEmpty, color = AppUiColors.Gray) }
                    }
                    items(entries, key = { it.key }) { entry ->
                        when (entry) {
                            is MeterUiEntry.Header -> Text(entry.period, color = AppUiColors.Biscay, fontWeight = FontWeight.SemiBold)
                            is MeterUiEntry.Row -> Text(
                                "${stringResource(R.string.meter)} ${entry.meterNumber} · ${stringResource(R.string.reading)}: ${entry.value}",
                                color = AppUiColors.Biscay
                            )
                            is MeterUiEntry.Raw -> Text(entry.text, color = AppUiColors.Gray)
                        }
                    }
                }
                else -> {
                    // The list read at this composition is captured by the key, type and content
                    // adapters, which index into it.
                    val receipts = state.receipts
                    // The key joins period id and receipt id with a dash, so periodId 12 and
                    // receiptId 5 give "12-5"; LazyColumn needs each key to be unique.
                    items(
                        count = receipts.size,
                        key = ReceiptsItemKey({ (it as ReceiptItemDto).let { r -> "${r.periodId}-${r.receiptId}" } }, receipts),
                        contentType = ReceiptsItemContentType(ReceiptsDefaultContentType, receipts),
                        itemContent = { index -> ReceiptItemContent(receipts, state.accountNumber, context).invoke(this, index) }
                    )
                    // Checked in order: loading more, then an error with retry, then a load-more
                    // button, then the empty text; with no more pages and some receipts, the
                    // footer shows nothing.
                    item(key = "receipts_footer") {
                        val error = state.receiptsError
                        when {
                            state.receiptsLoadingMore -> Text(stringResource(R.string.receipts_loading_more), color = AppUiColors.Gray)
                            // A failed page can be asked for again.
                            !error.isNullOrBlank() -> Column {
                                Text(error, color = AppUiColors.Geraldine)
                                TextButton(onClick = onLoadMoreReceipts, content = ComposableSingletonsAuthorizedAccountScreenKt.retryLoadMoreReceiptsLabel)
                            }
                            state.receiptsHasMore -> TextButton(onClick = onLoadMoreReceipts, content = ComposableSingletonsAuthorizedAccountScreenKt.loadMoreReceiptsLabel)
                            receipts.isEmpty() -> Text(stringResource(R.string.receipts_empty), color = AppUiColors.Gray)
                        }
                    }
                }
            }
        }
    }
}

/** Разбирает строку истории платежей «дата: сумма» (ApiTextFormats.paymentHistoryItem). */
private fun parsePaymentHistoryLine(line: String): PaymentHistoryParsed {
    // lastIndexOf splits at the final ": ", so "A: B: 10" gives date "A: B" and sum "10"; a line
    // without the separator gives an empty date and the whole line as the sum.
    val i = line.lastIndexOf(": ")
    return if (i < 0) PaymentHistoryParsed("", line) else PaymentHistoryParsed(line.substring(0, i), line.substring(i + 2))
}

/** Разбирает строку истории показаний «период | счётчик | показание»; другая строка даёт null. */
private fun parseMeterHistoryLine(line: String): MeterHistoryParsed? {
    // Exactly three parts are needed; a line with an extra " | " gives four parts and is not
    // parsed.
    val parts = line.split(" | ")
    return if (parts.size == 3) MeterHistoryParsed(parts[0], parts[1], parts[2]) else null
}

/** Платежи подряд с одной датой идут под одним заголовком даты. */
internal fun paymentHistoryEntries(lines: List<String>): List<PaymentUiEntry> {
    // date starts as null, so the first line always opens a header, even one whose date is empty.
    val entries = mutableListOf<PaymentUiEntry>()
    var date: String? = null
    // Only consecutive equal dates share a header; a date that comes back later gets a new one.
    // For "a: 1", "a: 2", "b: 3" the result is Header a (ph-0), rows pr-0 and pr-1, Header b
    // (ph-3, the list size at insertion), row pr-2.
    lines.forEachIndexed { index, line ->
        val parsed = parsePaymentHistoryLine(line)
        if (parsed.date != date) {
            date = parsed.date
            entries += PaymentUiEntry.Header(parsed.date, entries.size)
        }
        entries += PaymentUiEntry.Row(parsed.sum, index)
    }
    return entries
}

/**
 * Показания подряд с одним периодом идут под одним заголовком периода. С непустым meterNumber
 * остаются только строки этого счётчика; неразобранные строки показываются как есть.
 */
internal fun meterHistoryEntries(lines: List<String>, meterNumber: String): List<MeterUiEntry> {
    // Keys use the position in the result list for headers and the source line index for rows and
    // raw lines, so no two entries share a key.
    val entries = mutableListOf<MeterUiEntry>()
    var period: String? = null
    // Raw and skipped lines leave period unchanged; for "p | m1 | 5", "junk", "p | m1 | 6" the
    // result is Header p, row mr-0, raw mx-1, row mr-2, with no second header.
    lines.forEachIndexed { index, line ->
        val parsed = parseMeterHistoryLine(line)
        when {
            // Unparsed lines are kept whatever meter is selected.
            parsed == null -> entries += MeterUiEntry.Raw(line, index)
            // The match is an exact string comparison; a blank meterNumber keeps the lines of
            // every meter.
            meterNumber.isNotBlank() && parsed.meterNumber != meterNumber -> Unit
            else -> {
                if (parsed.period != period) {
                    period = parsed.period
                    entries += MeterUiEntry.Header(parsed.period, entries.size)
                }
                entries += MeterUiEntry.Row(parsed.meterNumber, parsed.value, index)
            }
        }
    }
    return entries
}

/**
 * Pieces of one parsed readings line, in the order period, meter number, value.
 */
private data class MeterHistoryParsed(
    val period: String,
    val meterNumber: String,
    val value: String,
)

/**
 * The key prefixes keep headers, rows and raw lines apart, so a header key and a row key never
 * collide even with the same number.
 */
internal sealed class MeterUiEntry(val key: String) {
    data class Header(val period: String, val uid: Int) : MeterUiEntry("mh-$uid")
    data class Row(
        val meterNumber: String,
        val value: String,
        val stable: Int,
    ) : MeterUiEntry("mr-$stable")
    data class Raw(val text: String, val stable: Int) : MeterUiEntry("mx-$stable")
}

/**
 * date and sum as split at the last ": " of a payment line.
 */
private data class PaymentHistoryParsed(
    val date: String,
    val sum: String,
)

/**
 * Header keys carry the position in the entry list, and row keys carry the source line index.
 */
internal sealed class PaymentUiEntry(val key: String) {
    data class Header(val date: String, val uid: Int) : PaymentUiEntry("ph-$uid")
    data class Row(val sum: String, val stable: Int) : PaymentUiEntry("pr-$stable")
}

/**
 * Suspends for as long as the pointer input block is active and handles every vertical drag on the
 * handle.
 */
private suspend fun PointerInputScope.dragSheetVertically(
    sheetTopState: MutableFloatState,
    minTopPx: Float,
    maxTopPx: Float,
) {
    // Each step moves the top by the finger's movement, so a downward drag lowers the sheet,
    // clamped to the range; consuming the change keeps it from reaching parent handlers.
    detectVerticalDragGestures { change, dragAmount ->
        change.consume()
        sheetTopState.floatValue = (sheetTopState.floatValue + dragAmount).coerceIn(minTopPx, maxTopPx)
    }
}

/** Взаимодействие жеста по шторке с вложенным вертикальным скроллом. */
private class SheetNestedScroll(
    private val sheetTopState: MutableFloatState,
    private val minTopPx: Float,
    private val maxTopPx: Float,
) : NestedScrollConnection {
    /**
     * Before the list scrolls, an upward scroll (negative y) first raises the sheet: top 300, min
     * 0 and a scroll of -100 move the top to 200 and consume all of it; top 50 takes 50 and leaves
     * -50 for the list.
     */
    override fun onPreScroll(available: Offset, source: NestedScrollSource): Offset {
        val y = sheetTopState.floatValue
        if (available.y < 0f && y > minTopPx) {
            val delta = minOf(-available.y, y - minTopPx)
            sheetTopState.floatValue = y - delta
            return Offset(0f, -delta)
        }
        // Downward scrolls and scrolls with the sheet already at the top pass to the list
        // untouched.
        return Offset.Zero
    }

    /**
     * After the list scrolls, a downward remainder it could not use lowers the sheet: with 80 px
     * left and the top 30 px above the maximum, the top moves 30 and reports 30 consumed.
     */
    override fun onPostScroll(
        consumed: Offset,
        available: Offset,
        source: NestedScrollSource,
    ): Offset {
        val y = sheetTopState.floatValue
        if (available.y > 0f && y < maxTopPx) {
            val delta = minOf(available.y, maxTopPx - y)
            sheetTopState.floatValue = y + delta
            return Offset(0f, delta)
        }
        return Offset.Zero
    }
}

/**
 * A missing period shows a dash; a null amount shows only the ruble sign, because ReceiptAmountRow
 * appends it to an empty string.
 */
@Composable
private fun ReceiptCard(item: ReceiptItemDto, accountNumber: String, context: Context) {
    Column(
        modifier = Modifier.padding(14.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Text(
            item.period?.takeIf { it.isNotBlank() } ?: "—",
            color = AppUiColors.Biscay,
            fontSize = 15.sp,
            fontWeight = FontWeight.SemiBold,
        )
        Spacer(Modifier.height(8.dp))
        ReceiptAmountRow(stringResource(R.string.receipt_debt_begin), item.debtBegin)
        ReceiptAmountRow(stringResource(R.string.receipt_sum), item.sum)
        ReceiptAmountRow(stringResource(R.string.receipt_payment), item.payment)
        ReceiptAmountRow(stringResource(R.string.receipt_recalc), item.recalculation)
        ReceiptAmountRow(stringResource(R.string.receipt_debt_end), item.debtEnd)
        Spacer(Modifier.height(4.dp))
        if (item.hasPdf) {
            // The PDF address is built at click time, so it carries the authHash set then;
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an
            // activity, and any failure shows a short toast.
            TextButton(onClick = {
                runCatching {
                    val url = ApiClient.receiptPdfUrl(accountNumber, item.periodId, item.receiptId)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    }
                    context.startActivity(intent)
                }.onFailure {
                    Toast.makeText(
                        context,
                        context.getString(R.string.receipt_open_failed),
                        Toast.LENGTH_SHORT,
                    ).show()
                }
            }, content = ComposableSingletonsAuthorizedAccountScreenKt.openReceiptPdfLabel)
        } else {
            // Shown in place of the button when the receipt has no PDF.
            Text(
                stringResource(R.string.receipt_pdf_unavailable),
                color = AppUiColors.Gray,
                fontSize = 12.sp,
                modifier = Modifier.padding(top = 4.dp),
            )
        }
    }
}

/** Подпись суммы квитанции и сама сумма со знаком рубля. */
@Composable
private fun ReceiptAmountRow(label: String, amount: String?) {
    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(label, color = AppUiColors.Gray, fontSize = 13.sp, modifier = Modifier.weight(1f))
        Text("${amount.orEmpty()} ${stringResource(R.string.ruble_symbol)}", color = AppUiColors.Biscay, fontSize = 13.sp)
    }
}

// Item content for the receipts list: one card per receipt.
internal class ReceiptItemContent(
    private val items: List<ReceiptItemDto>,
    private val accountNumber: String,
    private val context: Context
) {
    /**
     * Reads the receipt by index from the list captured at construction; the index comes from the
     * items count, which is that list's size.
     */
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        with(scope) {
            val dto = items[index]
            Card(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(8.dp),
                colors = CardDefaults.cardColors(containerColor = AppUiColors.White)
            ) { ReceiptCard(dto, accountNumber, context) }
        }
    }
}

/**
 * Turns a key function on the item into the index-based key that items(count) expects, by reading
 * the item at that index.
 */
private class ReceiptsItemKey(
    private val key: (Any?) -> Any,
    private val items: List<ReceiptItemDto>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}

/**
 * Turns a content-type function on the item into an index-based one, reading the item at that
 * index.
 */
private class ReceiptsItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<ReceiptItemDto>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}

/**
 * Gives every receipt the null content type, so all receipt items share one type.
 */
private object ReceiptsDefaultContentType : (Any?) -> Any? {
    override fun invoke(value: Any?) = null
}

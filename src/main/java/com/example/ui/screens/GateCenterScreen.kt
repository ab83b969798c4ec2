/*
 * Renders the gated-community management screen from the list that the view model exposes as
 * `communityGates`, and keeps a live tally of confirmations at the top. All screen-only state is
 * held in `remember` slots: whether the add form is open, which single card is being edited, and
 * the text typed into each form. User actions are sent back to the view model through
 * `addCommunityGate`, `updateCommunityGate` and `confirmCommunityGateExistence`. The screen never
 * changes the list itself, so a change only appears once the view model emits a new list and
 * `collectAsState` recomposes the screen with it.
 */
package com.example.ui.screens

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.CabbyDarkBackground as cabbyDarkBackground
import com.example.ui.theme.CabbyDarkSurface as cabbyDarkSurface
import com.example.ui.theme.CabbyDarkSurfaceVariant as cabbyDarkSurfaceVariant
import com.example.ui.theme.CabbyYellow as cabbyYellow
import com.example.ui.theme.TextGray as textGray
import com.example.ui.theme.TextWhite as textWhite
import com.example.ui.viewmodel.DriverViewModel

@Composable
fun GateCenterScreen(
    viewModel: DriverViewModel,
    modifier: Modifier = Modifier
) {
    // Collecting as state makes each new list the flow emits trigger a recomposition, so the cards
    // and the stat totals below always reflect the latest emitted snapshot.
    val communityGates by viewModel.communityGates.collectAsState()
    
    // A single flag drives two things: the look of the toolbar button and whether the form item is
    // added to the lazy list at all. Because it uses plain `remember`, it resets to closed when
    // this composable leaves composition.
    var showAddForm by remember { mutableStateOf(false) }
    // Holds one nullable id, so at most one card can be in edit mode at a time, and null means no
    // card is. Opening another card's editor moves edit mode to that card and drops any unsaved
    // text in the shared edit buffers.
    var editingGateId by remember { mutableStateOf<String?>(null) }
    
    // New Community Inputs
    var newCommunityName by remember { mutableStateOf("") }
    // Only a successful submit clears these add-form buffers. Closing the form with the toolbar
    // button keeps what was typed, so reopening it shows the earlier draft.
    var newAddress by remember { mutableStateOf("") }
    // Required field, together with the community name and address; the submit button stays
    // disabled while any of the three is blank.
    var newMainGateName by remember { mutableStateOf("") }
    // Optional field. If it is left blank, a default sentence is substituted when the form is
    // submitted.
    var newDescription by remember { mutableStateOf("") }
    
    // Edit Community inputs
    var editGateName by remember { mutableStateOf("") }
    // This edit buffer and `editGateName` are shared by every card rather than kept per gate. The
    // edit toggle seeds both from the clicked gate each time it is pressed.
    var editDescription by remember { mutableStateOf("") }

    // Keyed on the list, so the sum is recomputed only when a list that is not equal to the
    // previous one arrives, and not on every keystroke in the forms. For example, gates with 3 and
    // 5 resident confirmations give 8; an empty list gives 0.
    val totalResidentConfirmations = remember(communityGates) { communityGates.sumOf { it.residentConfirmations } }
    // Same caching rule as the resident total, applied to the driver confirmations of each gate.
    val totalDriverConfirmations = remember(communityGates) { communityGates.sumOf { it.driverConfirmations } }

    // The outer box paints the dark background across the full screen and carries the test tag
    // that UI tests use to find this screen.
    Box(
        modifier = modifier
            .fillMaxSize()
            .background(cabbyDarkBackground)
            .testTag("gate_center_screen"),
        contentAlignment = Alignment.TopStart
    ) {
        // Item order is fixed: header, stats card, toggle button, the optional add form, the
        // section title, one card per gate, and a bottom spacer. The padding is applied to the
        // list's own bounds, not to its scrolling content.
        LazyColumn(
            modifier = Modifier
                .fillMaxSize()
                .padding(14.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {

            // 1. Screen header
            item {
                Text(
                    text = "GATED COMMUNITY CENTER",
                    color = cabbyYellow,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.Black
                )
            }
            
            // 2. Top Stats Overview Card
            item {
                // All three stats read the same collected snapshot, so the gate count and both
                // totals always describe one consistent list.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .testTag("gate_stats_card"),
                    shape = RoundedCornerShape(14.dp),
                    colors = CardDefaults.cardColors(containerColor = cabbyDarkSurface),
                    border = BorderStroke(1.dp, cabbyYellow.copy(alpha = 0.15f))
                ) {
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(12.dp),
                        horizontalArrangement = Arrangement.SpaceEvenly,
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // Counts the list entries themselves, so it shows 0 when no gates have
                            // been registered.
                            Text(text = communityGates.size.toString(), color = cabbyYellow, fontSize = 18.sp, fontWeight = FontWeight.Black)
                            Text(text = "Gated Sectors", color = textGray, fontSize = 9.sp)
                        }
                        // A thin vertical rule between stat columns; its fixed 28dp height keeps
                        // it independent of the text heights.
                        Box(modifier = Modifier.height(28.dp).width(1.dp).background(textGray.copy(alpha=0.15f)))
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            // Shows the cached resident total, not a sum computed during layout.
                            Text(text = totalResidentConfirmations.toString(), color = Color(0xFF00E676), fontSize = 18.sp, fontWeight = FontWeight.Black)
                            Text(text = "Resident Verifiers", color = textGray, fontSize = 9.sp)
                        }
                        Box(modifier = Modifier.height(28.dp).width(1.dp).background(textGray.copy(alpha=0.15f)))
                        Column(horizontalAlignment = Alignment.CenterHorizontally) {
                            Text(text = totalDriverConfirmations.toString(), color = Color(0xFF29B6F6), fontSize = 18.sp, fontWeight = FontWeight.Black)
                            Text(text = "Driver Approvals", color = textGray, fontSize = 9.sp)
                        }
                    }
                }
            }

            // 3. Action toolbar: Add registration button
            item {
                // Clicking only flips `showAddForm`; it neither submits nor clears the fields. The
                // colors, icon and label below all switch on that same flag, so the button reads
                // as "close" while the form is open.
                Button(
                    onClick = { showAddForm = !showAddForm },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(38.dp)
                        .testTag("toggle_add_gate_form_btn"),
                    shape = RoundedCornerShape(10.dp),
                    colors = ButtonDefaults.buttonColors(
                        containerColor = if (showAddForm) cabbyDarkSurfaceVariant else cabbyYellow,
                        contentColor = if (showAddForm) textWhite else cabbyDarkBackground
                    )
                ) {
                    // The content description is null because the text label next to the icon
                    // already describes the action.
                    Icon(
                        imageVector = if (showAddForm) Icons.Default.Close else Icons.Default.Add,
                        contentDescription = null,
                        modifier = Modifier.size(16.dp)
                    )
                    Spacer(modifier = Modifier.width(6.dp))
                    Text(
                        text = if (showAddForm) "CLOSE REGISTRY FORM" else "REGISTER NEW GATED COMMUNITY",
                        fontSize = 10.sp,
                        fontWeight = FontWeight.Black,
                        letterSpacing = 0.5.sp
                    )
                }
            }

            // 4. Add new Community form card
            if (showAddForm) {
                // Because this item is emitted only while the flag is true, opening the form
                // shifts the positions of every item that follows it in the list.
                item {
                    Card(
                        modifier = Modifier
                            .fillMaxWidth()
                            .shadow(6.dp)
                            .testTag("add_gate_form_card"),
                        shape = RoundedCornerShape(12.dp),
                        colors = CardDefaults.cardColors(containerColor = cabbyDarkSurface),
                        border = BorderStroke(1.2.dp, cabbyYellow.copy(alpha = 0.35f))
                    ) {
                        Column(
                            modifier = Modifier.padding(12.dp),
                            verticalArrangement = Arrangement.spacedBy(10.dp),
                            horizontalAlignment = Alignment.Start
                        ) {
                            Text(
                                text = "CO-OP REGISTRAR GATE REGISTRATION",
                                color = cabbyYellow,
                                fontSize = 9.5.sp,
                                fontWeight = FontWeight.Black
                            )
                            // One color set is built here and shared by all four fields, so
                            // changing it restyles the whole add form at once.
                            val compactFieldColors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = textWhite,
                                unfocusedTextColor = textWhite,
                                focusedBorderColor = cabbyYellow,
                                unfocusedBorderColor = textGray.copy(alpha = 0.3f)
                            )
                            // Takes the theme's small body style and only overrides the size, so
                            // the font family and other theme settings still apply.
                            val compactTextStyle = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp)

                            // Each keystroke writes straight into its `remember` buffer, which
                            // recomposes this item and re-evaluates the submit button's enabled
                            // check.
                            OutlinedTextField(
                                value = newCommunityName,
                                onValueChange = { newCommunityName = it },
                                modifier = Modifier.fillMaxWidth().testTag("input_new_community_name"),
                                label = { Text("Community Name", color = textGray, fontSize = 10.sp) },
                                textStyle = compactTextStyle,
                                colors = compactFieldColors,
                                singleLine = true
                            )
                            OutlinedTextField(
                                value = newAddress,
                                onValueChange = { newAddress = it },
                                modifier = Modifier.fillMaxWidth().testTag("input_new_community_address"),
                                label = { Text("Street Address", color = textGray, fontSize = 10.sp) },
                                textStyle = compactTextStyle,
                                colors = compactFieldColors,
                                singleLine = true
                            )
                            OutlinedTextField(
                                value = newMainGateName,
                                onValueChange = { newMainGateName = it },
                                modifier = Modifier.fillMaxWidth().testTag("input_new_main_gate_name"),
                                label = { Text("Main Gate Name", color = textGray, fontSize = 10.sp) },
                                textStyle = compactTextStyle,
                                colors = compactFieldColors,
                                singleLine = true
                            )
                            // The only multi-line field, with a fixed 70dp height; it has no
                            // `singleLine`, so Enter inserts line breaks.
                            OutlinedTextField(
                                value = newDescription,
                                onValueChange = { newDescription = it },
                                modifier = Modifier.fillMaxWidth().height(70.dp).testTag("input_new_gate_desc"),
                                label = { Text("Visitor Entry Rules", color = textGray, fontSize = 10.sp) },
                                textStyle = compactTextStyle,
                                colors = compactFieldColors
                            )

                            // The same three-field check is made twice, in `enabled` and again
                            // inside `onClick`, so a click can never send incomplete data.
                            // `isNotBlank` rejects fields made only of spaces, but accepted values
                            // are passed as typed, without trimming. For example, name "Oak
                            // Ridge", address "12 Elm" and gate "North" with description "  "
                            // submit the fallback sentence as the description.
                            Button(
                                onClick = {
                                    if (newCommunityName.isNotBlank() && newAddress.isNotBlank() && newMainGateName.isNotBlank()) {
                                        // Nothing is read back from this call; the form is cleared
                                        // and closed right afterwards either way, and the new card
                                        // only appears once the view model emits an updated list.
                                        viewModel.addCommunityGate(
                                            name = newCommunityName,
                                            address = newAddress,
                                            mainGateName = newMainGateName,
                                            description = newDescription.ifBlank { "Visitor registration required." }
                                        )
                                        // Reset Form
                                        newCommunityName = ""
                                        // Resetting happens before the form closes, so a later
                                        // reopen always starts with empty fields.
                                        newAddress = ""
                                        // Clearing this field also disables the submit button
                                        // again until a new gate name is typed.
                                        newMainGateName = ""
                                        // The description is cleared as well, so the next entry
                                        // falls back to the default sentence unless new rules are
                                        // typed.
                                        newDescription = ""
                                        // Setting this flag removes the form item from the lazy
                                        // list on the next recomposition.
                                        showAddForm = false
                                    }
                                },
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .height(36.dp)
                                    .testTag("submit_new_gate_btn"),
                                enabled = newCommunityName.isNotBlank() && newAddress.isNotBlank() && newMainGateName.isNotBlank(),
                                shape = RoundedCornerShape(8.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = cabbyYellow,
                                    contentColor = cabbyDarkBackground,
                                    disabledContainerColor = cabbyYellow.copy(alpha = 0.2f),
                                    disabledContentColor = textGray
                                )
                            ) {
                                Text(text = "SUBMIT", fontWeight = FontWeight.Black)
                            }
                        }
                    }
                }
            }

            // 5. Registered communities section title
            item {
                // A static section label; it still shows when the gate list is empty, with no
                // cards below it.
                Text(
                    text = "REGISTERED COMMUNITIES",
                    color = textGray,
                    fontSize = 10.sp,
                    fontWeight = FontWeight.Bold
                )
            }

            // 6. Gated Communities registration items
            items(communityGates) { gate ->
                val isEditingGate = (editingGateId == gate.id)
                
                // One card per gate. Edit mode is decided by comparing this gate's id with
                // `editingGateId`, so only the matching card shows the edit fields, while every
                // other card keeps its read-only view and verify buttons.
                Card(
                    modifier = Modifier
                        .fillMaxWidth()
                        .shadow(6.dp)
                        .testTag("gate_item_${gate.id}"),
                    shape = RoundedCornerShape(12.dp),
                    colors = CardDefaults.cardColors(containerColor = cabbyDarkSurface),
                    border = BorderStroke(1.dp, textGray.copy(alpha = 0.1f))
                ) {
                    // The column's spacing applies to both branches below, the edit fields and the
                    // read-only rows alike.
                    Column(
                        modifier = Modifier.padding(12.dp),
                        verticalArrangement = Arrangement.spacedBy(8.dp)
                    ) {
                        // Header: Community type details
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                            verticalAlignment = Alignment.Top
                        ) {
                            // Weight 1 lets the name and address take up the remaining width, so
                            // the fixed 28dp edit button on the right is never squeezed off the
                            // card.
                            Column(modifier = Modifier.weight(1f)) {
                                Text(
                                    text = gate.communityName,
                                    color = cabbyYellow,
                                    fontWeight = FontWeight.Black,
                                    fontSize = 12.sp
                                )
                                Text(
                                    text = gate.address,
                                    color = textWhite,
                                    fontSize = 9.sp,
                                    fontStyle = androidx.compose.ui.text.font.FontStyle.Italic
                                )
                            }
                            
                            // Edit controls Toggle button
                            IconButton(
                                onClick = {
                                    editingGateId = if (isEditingGate) null else gate.id
                                    editGateName = gate.mainGateName
                                    editDescription = gate.description
                                },
                                modifier = Modifier
                                    .size(28.dp)
                                    .background(
                                        if (isEditingGate) cabbyYellow.copy(alpha = 0.15f) else cabbyDarkSurfaceVariant,
                                        CircleShape
                                    )
                                    .testTag("toggle_edit_gate_${gate.id}")
                            ) {
                                // The toggle closes the editor on the card being edited, or
                                // otherwise makes this card the edited one. In both cases it
                                // reloads the shared buffers from this gate's `mainGateName` and
                                // `description`, so typed changes are lost if the editor is closed
                                // or switched without saving.
                                Icon(
                                    imageVector = if (isEditingGate) Icons.Default.Close else Icons.Default.Edit,
                                    contentDescription = "Edit",
                                    tint = if (isEditingGate) Color(0xFFEF4444) else cabbyYellow,
                                    modifier = Modifier.size(14.dp)
                                )
                            }
                        }

                        // Separates the card header from whichever body branch follows, either
                        // edit or display.
                        HorizontalDivider(color = textGray.copy(alpha = 0.1f))

                        // Expanded Edit form or overview columns
                        if (isEditingGate) {
                            // Edit gate desc and name
                            val gateFieldColors = OutlinedTextFieldDefaults.colors(
                                focusedTextColor = textWhite,
                                unfocusedTextColor = textWhite,
                                focusedBorderColor = cabbyYellow,
                                unfocusedBorderColor = textGray.copy(alpha = 0.3f)
                            )
                            // Recreated on every composition of the edit branch; it matches the
                            // add form's compact 11sp style.
                            val gateTextStyle = MaterialTheme.typography.bodySmall.copy(fontSize = 11.sp)

                            // Starts from the value copied in when the toggle was pressed, not
                            // from the live gate field, so a list update during editing does not
                            // overwrite what is being typed.
                            OutlinedTextField(
                                value = editGateName,
                                onValueChange = { editGateName = it },
                                modifier = Modifier.fillMaxWidth(),
                                label = { Text("Main Gate Node Name", color = textGray, fontSize = 10.sp) },
                                textStyle = gateTextStyle,
                                colors = gateFieldColors,
                                singleLine = true
                            )

                            // A multi-line field with a fixed 68dp height, bound to the shared
                            // description buffer.
                            OutlinedTextField(
                                value = editDescription,
                                onValueChange = { editDescription = it },
                                modifier = Modifier.fillMaxWidth().height(68.dp),
                                label = { Text("Visitor Entry Rules Instructions", color = textGray, fontSize = 10.sp) },
                                textStyle = gateTextStyle,
                                colors = gateFieldColors
                            )

                            // Sends the buffered name and description for this gate's id and then
                            // leaves edit mode. Unlike the add form, nothing checks for blank
                            // values here, so an emptied field is passed on as it is. The card
                            // shows the saved text only after the view model emits the changed
                            // list.
                            Button(
                                onClick = {
                                    viewModel.updateCommunityGate(
                                        gateId = gate.id,
                                        newName = editGateName,
                                        newDescription = editDescription
                                    )
                                    editingGateId = null
                                },
                                modifier = Modifier.fillMaxWidth().height(30.dp),
                                shape = RoundedCornerShape(6.dp),
                                colors = ButtonDefaults.buttonColors(
                                    containerColor = cabbyYellow,
                                    contentColor = cabbyDarkBackground
                                )
                            ) {
                                Text("SAVE UPDATED SECTOR RULES", fontSize = 9.sp, fontWeight = FontWeight.Black)
                            }
                        } else {
                            // Display Description Card
                            Box(
                                modifier = Modifier
                                    .fillMaxWidth()
                                    .background(cabbyDarkBackground, RoundedCornerShape(6.dp))
                                    .padding(8.dp)
                            ) {
                                // Shows the stored description, which for gates added through this
                                // form is never blank because submit substitutes a default
                                // sentence.
                                Text(
                                    text = gate.description,
                                    color = cabbyYellow.copy(alpha = 0.85f),
                                    fontSize = 9.5.sp,
                                    fontStyle = androidx.compose.ui.text.font.FontStyle.Italic,
                                    lineHeight = 13.sp
                                )
                            }

                            // Physical Verifications Tally Columns
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // Resident Validations
                                Column(modifier = Modifier.weight(1f)) {
                                    // The count is read from this gate's entry in the collected
                                    // list, so it changes only when the view model emits a new
                                    // list.
                                    Text(text = "Co-op Members Verified (${gate.residentConfirmations})", color = Color(0xFF4CAF50), fontSize = 9.5.sp, fontWeight = FontWeight.Black)
                                    Text(text = "Residents endorse node", color = textGray, fontSize = 8.5.sp)
                                }
                                // The resident button passes `true` and the driver button passes
                                // `false` for the same gate id; that flag is the only thing that
                                // tells the two actions apart here. Each tap makes a new call, and
                                // there is no local guard against repeated taps.
                                Button(
                                    onClick = { viewModel.confirmCommunityGateExistence(gate.id, true) },
                                    modifier = Modifier.height(24.dp).testTag("check_resident_btn_${gate.id}"),
                                    contentPadding = PaddingValues(horizontal = 8.dp),
                                    shape = RoundedCornerShape(4.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF4CAF50).copy(alpha = 0.15f), contentColor = Color(0xFF4CAF50))
                                ) {
                                    Text("RESIDENT VERIFY", fontSize = 8.5.sp, fontWeight = FontWeight.Bold)
                                }
                            }

                            // A fainter divider than the header rule, splitting the resident row
                            // from the driver row.
                            HorizontalDivider(color = textGray.copy(alpha = 0.05f))

                            // Driver Trust Validations
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.SpaceBetween
                            ) {
                                // Driver Validations
                                Column(modifier = Modifier.weight(1f)) {
                                    // Mirrors the resident row, but shows this gate's driver
                                    // confirmation count.
                                    Text(text = "Community Trusters (${gate.driverConfirmations})", color = Color(0xFF2196F3), fontSize = 9.5.sp, fontWeight = FontWeight.Black)
                                    Text(text = "Fellow Drivers endorse", color = textGray, fontSize = 8.5.sp)
                                }
                                // The same call as the resident button with the flag set to
                                // `false`. The test tag includes the gate id, so UI tests can
                                // target the button on a specific card.
                                Button(
                                    onClick = { viewModel.confirmCommunityGateExistence(gate.id, false) },
                                    modifier = Modifier.height(24.dp).testTag("check_driver_btn_${gate.id}"),
                                    contentPadding = PaddingValues(horizontal = 8.dp),
                                    shape = RoundedCornerShape(4.dp),
                                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF2196F3).copy(alpha = 0.15f), contentColor = Color(0xFF2196F3))
                                ) {
                                    Text("DRIVER VERIFY", fontSize = 8.5.sp, fontWeight = FontWeight.Bold)
                                }
                            }
                        }
                    }
                }
            }

            // 7. Bottom spacing
            item {
                // Adds empty space after the last item so the final card does not end flush with
                // the bottom of the scrolled list.
                Spacer(modifier = Modifier.height(24.dp))
            }
        }
    }
}

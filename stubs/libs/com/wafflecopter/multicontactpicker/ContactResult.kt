// Stand-in for MultiContactPicker (com.wafflecopter.multicontactpicker); not the original code.
// A contact chosen in the picker: its name and phone numbers.
package com.wafflecopter.multicontactpicker

import java.io.Serializable

class ContactResult(
    val displayName: String,
    val phoneNumbers: ArrayList<PhoneNumber>
) : Serializable

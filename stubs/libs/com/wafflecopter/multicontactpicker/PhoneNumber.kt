// Stand-in for MultiContactPicker (com.wafflecopter.multicontactpicker); not the original code.
// One phone number of a picked contact.
package com.wafflecopter.multicontactpicker

import java.io.Serializable

class PhoneNumber(val number: String) : Serializable

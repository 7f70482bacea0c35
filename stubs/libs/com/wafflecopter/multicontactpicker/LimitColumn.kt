// Stand-in for MultiContactPicker (com.wafflecopter.multicontactpicker); not the original code.
// Which contact column the picker lists; PHONE lists the contacts that have a phone number.
package com.wafflecopter.multicontactpicker

enum class LimitColumn { PHONE }

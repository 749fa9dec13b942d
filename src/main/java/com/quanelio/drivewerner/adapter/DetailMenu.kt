/*
 * Pairs a view with the payroll row item it shows.
 */
package com.quanelio.drivewerner.adapter

import android.view.View
import com.quanelio.drivewerner.model.payroll.RowItem

class DetailMenu(val view: View, val item: RowItem)

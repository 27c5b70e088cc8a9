/*
 * Lets HistoryPanel hand its current mode to a mode panel it shows.
 */
package com.bellazo.ikettle.ui.widget;

import com.bellazo.ikettle.entity.WorkMode;

public interface IWorkModePanel {

	void attachWorkMode(WorkMode mode);
}

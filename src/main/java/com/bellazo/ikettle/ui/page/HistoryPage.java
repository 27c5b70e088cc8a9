/*
 * Shows up to five work logs for one kettle, one at a time, in a RoundelView and a HistoryPanel.
 * The guid comes from the saved state on recreation or from the arguments, and onSaveInstanceState
 * stores it again. index selects the shown log: the left button raises it towards the last log and
 * the right button lowers it towards 0. applyLog redraws the log and both arrows. With no logs, a
 * dialog that only OK can close sends the user back.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.dialog.DialogHelper;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.device.IKettle;
import com.bellazo.ikettle.device.KettleHelper;
import com.bellazo.ikettle.entity.WorkLog;
import com.bellazo.ikettle.entity.WorkMode;
import com.bellazo.ikettle.entity.helper.WorkLogHelper;
import com.bellazo.ikettle.entity.helper.WorkModeHelper;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.widget.HistoryPanel;
import com.bellazo.ikettle.ui.widget.RoundelView;

import java.util.List;

@SuppressLint("InflateParams")
public class HistoryPage extends BasePage {

    static final String GUID = "guid";

    private int index = 0;
    private String guid;
    private View btnLeft;
    private View btnRight;
    private RoundelView roundelView;
    private HistoryPanel historyPanel;

    private IKettle kettle;
    private List<WorkLog> logs;

    private View.OnClickListener leftClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Moves on only while a further log exists; with 3 logs index stops at 2.
            if (index < logs.size() - 1) {
                index++;
                applyLog(index);
            }
        }
    };

    private View.OnClickListener rightClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Stops at 0, the first log in the list queryLast returned.
            if (index > 0) {
                index--;
                applyLog(index);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frame_history, null);

        btnLeft = view.findViewById(R.id.btnLeft);
        btnRight = view.findViewById(R.id.btnRight);
        historyPanel = (HistoryPanel) view.findViewById(R.id.pnlHistory);
        roundelView = (RoundelView) view.findViewById(R.id.roundelView);

        // default invisible
        btnLeft.setVisibility(View.GONE);
        btnRight.setVisibility(View.GONE);

        btnLeft.setOnClickListener(leftClickListener);
        btnRight.setOnClickListener(rightClickListener);

        // A saved guid takes precedence over the arguments.
        if (savedInstanceState != null) {
            guid = savedInstanceState.getString(GUID);
        } else {
            guid = getArguments().getString(GUID);
        }

        kettle = KettleHelper.getKettle(guid);

        // Starts the panel in the free mode; applyLog replaces that with a log's mode when logs
        // exist.
        historyPanel.attachData(kettle, WorkModeHelper.getFreeMode());

        // At most five logs, per the limit passed.
        logs = WorkLogHelper.queryLast(guid, 5);
        if (logs.size() == 0) {
            String msg = r.getString(R.string.history_no_record);
            AlertDialog dialog = DialogHelper.newOKDialog(cx, null, msg, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    UIManager.getInstance().popBack();
                }
            });
            // Back and outside touches cannot close the dialog, so the only way out is OK, which
            // pops the page.
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();

        } else {
            index = 0;
            applyLog(index);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the guid, which stays set when no kettle is found for it.
        outState.putString(GUID, guid);
        super.onSaveInstanceState(outState);
    }

    private void applyLog(int index) {
        WorkLog log = logs.get(index);
        WorkMode mode = log.getWorkMode();

        // The roundel gets the mode's TT value and name together with the log's date.
        roundelView.showHistory(mode.getTT(), mode.getName(), log.getDate());

        historyPanel.attachData(kettle, mode);

        // update left-arrow, right-arrow
        btnLeft.setVisibility(index < logs.size() - 1 ? View.VISIBLE : View.GONE);
        // The arrows follow index: with 3 logs, index 0 shows only left, 1 shows both and 2 shows
        // only right.
        btnRight.setVisibility(index <= 0 ? View.GONE : View.VISIBLE);
    }
}

/*
 * Lets the user pick a calendar day and reports it as the millisecond time of that day's local
 * midnight. The title says how far the day is from today. Each DatePicker change updates
 * selectedCalendar, which refreshes the title and whether OK is allowed within the optional
 * bounds. OK reports the selected midnight, Reset reports 0, and Cancel or cancellation report -1,
 * each with the caller's requestId. show builds and shows the dialog before attachDialog, since
 * the OK button is looked up in the shown dialog.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;

import it.medieval.dualfm_xt.util.FileUtils;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public final class DateDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, DatePicker.OnDateChangedListener
{
    /**
     * Today's midnight, the reference point for the relative title.
     */
    private final Calendar                 baseCalendar;
    private final Calendar                 selectedCalendar;
    /**
     * Bounds in milliseconds; 0 means there is no bound on that side.
     */
    private final long                     minMillis;
    private final long                     maxMillis;
    private final String                   titlePrefix;
    private final View                     view;
    private final int                      requestId;
    private final DatePicker               datePicker;
    private final DateCallback             listener;
    /**
     * dialog and okButton stay null until attachDialog, so title and OK updates before then are
     * skipped.
     */
    private AlertDialog                    dialog;
    private Button                         okButton;
    
    private DateDialog(final Context context, final int titleRes, final long currentMillis, final long minMillis, final long maxMillis,
            final DateCallback listener, final int requestId)
    {
        this.minMillis = minMillis;
        this.maxMillis = maxMillis;
        this.listener = listener;
        this.requestId = requestId;
        this.titlePrefix = AppResources.getString(titleRes) + "\n";
        this.baseCalendar = Calendar.getInstance();
        this.selectedCalendar = Calendar.getInstance();
        
        // 0 means no current date, so the picker starts on today.
        if (currentMillis != 0L)
            this.selectedCalendar.setTimeInMillis(currentMillis);
        
        // Both calendars are cut to midnight, so their difference is a whole number of days, give
        // or take a daylight-saving hour.
        clearTime(this.baseCalendar);
        clearTime(this.selectedCalendar);
        
        this.view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.date_dialog, null);
        this.datePicker = (DatePicker)this.view.findViewById(R.id.dialog_date_id_date);
        
        this.datePicker.init(this.selectedCalendar.get(Calendar.YEAR), this.selectedCalendar.get(Calendar.MONTH),
                this.selectedCalendar.get(Calendar.DAY_OF_MONTH), this);
    }
    
    /**
     * Formats a long date followed by a relative description in parentheses, measured from today's
     * midnight to the midnight of the given day.
     */
    public static final String formatDate(final long timeInMillis)
    {
        final StringBuilder buf;

        (buf = new StringBuilder(DateFormat.getDateInstance(DateFormat.LONG).format(new Date(timeInMillis)))).append(" (");
        
        final Calendar today;
        final Calendar day;
        
        (today = Calendar.getInstance()).set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        (day = Calendar.getInstance()).setTimeInMillis(timeInMillis);
        clearTime(day);
        
        // For a time tomorrow at 15:00, both calendars sit at midnight, the delta is 86,400,000 ms
        // and the suffix uses date_next_1.
        return (buf.append(describeDays(day.getTimeInMillis() - today.getTimeInMillis())).append(")").toString());
    }
    
    private final synchronized void updateOkState()
    {
        if (this.okButton != null)
        {
            final long mil = this.selectedCalendar.getTimeInMillis();
            
            // For example, with minMillis at today's midnight, picking yesterday disables OK; a
            // bound of 0 leaves that side open.
            this.okButton.setEnabled((this.minMillis == 0L || mil >= this.minMillis) && (this.maxMillis == 0L || mil <= this.maxMillis));
        }
    }
    
    private final synchronized void attachDialog(final AlertDialog dialog)
    {
        if (dialog != null)
            try
            {
                this.okButton = (Button)dialog.findViewById(android.R.id.button1);
                this.dialog = dialog;
                // The title set here appends FileUtils.spaces(); later updates from onDateChanged
                // don't.
                this.updateTitle(true);
                this.updateOkState();
            }
            catch (final Throwable t)
            {
                /* Ignore */
            }
    }
    
    public final static void show(final Context context, final int titleRes, final long currentMillis, final long minMillis,
            final long maxMillis, final DateCallback listener, final int requestId)
    {
        final DateDialog dateDialog = new DateDialog(context, titleRes, currentMillis, minMillis, maxMillis, listener, requestId);
        final AlertDialog.Builder adb;
        
        (adb = new AlertDialog.Builder(context)).setNegativeButton(R.string.common_cancel, dateDialog);
        adb.setNeutralButton(R.string.common_reset, dateDialog);
        adb.setPositiveButton(R.string.common_ok, dateDialog);
        adb.setOnCancelListener(dateDialog);
        // The title holds only the prefix until attachDialog adds the relative description.
        adb.setTitle(dateDialog.titlePrefix + FileUtils.spaces());
        adb.setIcon(R.drawable.icon_date);
        adb.setView(dateDialog.view);
        
        final AlertDialog dialog;
        
        (dialog = adb.create()).show();
        
        dateDialog.attachDialog(dialog);
    }
    
    private final static void clearTime(final Calendar cal)
    {
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
    }
    
    private final synchronized void updateTitle(final boolean appendSpaces)
    {
        if (this.dialog != null)
            if (appendSpaces)
                this.dialog.setTitle(this.titlePrefix + describeDays(this.getOffsetMillis()) + FileUtils.spaces());
            else
                this.dialog.setTitle(this.titlePrefix + describeDays(this.getOffsetMillis()));
    }
    
    private final long getOffsetMillis()
    {
        return (this.selectedCalendar.getTimeInMillis() - this.baseCalendar.getTimeInMillis());
    }
    
    /**
     * The delta between two midnights is rounded to whole days of 86,400,000 ms, so a day made
     * shorter or longer by a daylight-saving change still counts as one. For example, 172,800,000
     * ms is 2 days and selects date_next_X with 2.
     */
    private final static String describeDays(final long deltaInMillis)
    {
        final long deltaInDays;
        
        if ((deltaInDays = Math.round(deltaInMillis / 86400000.0)) == 0L)
            return (AppResources.getString(R.string.date_today));
        
        if (deltaInDays > 0L)
            return (String.format(AppResources.getString((deltaInDays == 1) ? (R.string.date_next_1) : (R.string.date_next_X)), deltaInDays));
        else
            return (String.format(AppResources.getString((deltaInDays == -1) ? (R.string.date_prev_1) : (R.string.date_prev_X)), -deltaInDays));
    }
    
    @Override
    public final void onCancel(final DialogInterface dialog)
    {
        // Cancelling reports -1, like the Cancel button.
        this.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
    }
    
    @Override
    public final void onClick(final DialogInterface dialog, final int which)
    {
        if (this.listener != null)
            switch (which)
            {
                case DialogInterface.BUTTON_POSITIVE:
                    this.listener.onDateResult(this.requestId, this.selectedCalendar.getTimeInMillis());
                break;
                case DialogInterface.BUTTON_NEUTRAL:
                    this.listener.onDateResult(this.requestId, 0L);
                break;
                case DialogInterface.BUTTON_NEGATIVE:
                    this.listener.onDateResult(this.requestId, -1L);
                break;
            }
    }
    
    @Override
    public final void onDateChanged(final DatePicker view, final int year, final int monthOfYear, final int dayOfMonth)
    {
        // set(year, month, day) keeps the zeroed time fields, so the selection stays at midnight;
        // monthOfYear is zero-based, like Calendar.MONTH.
        this.selectedCalendar.set(year, monthOfYear, dayOfMonth);
        
        this.updateTitle(false);
        this.updateOkState();
    }
}

/*
 * Lets the user pick a fraction between 0.4 and 1.0 with a seek bar and minus/plus buttons, and
 * reports it through PercentageListener. The seek bar's progress is the single source of the
 * value: every change, whether from dragging, a single click or a repeating long press, goes
 * through onProgressChanged, which recomputes percent and the label. A long press starts a
 * RepeatThread whose steps reach the seek bar through StepHandler. A release, focus loss,
 * cancelled gesture or drag off the button stops it. OK, Cancel, Reset and cancelling the dialog
 * all report to the listener when one is set.
 */
package it.medieval.dualfm_xt;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

public final class PercentageDialog implements DialogInterface.OnCancelListener, DialogInterface.OnClickListener, View.OnClickListener, View.OnFocusChangeListener, View.OnLongClickListener, View.OnTouchListener, SeekBar.OnSeekBarChangeListener
{
	private final View view;
	final SeekBar seekBar;
	private final TextView percentText;
	private final ImageButton minusButton;
	private final ImageButton plusButton;
	private final float minPercent;
	private final float maxPercent;
	private final float step;
	private final PercentageListener listener;
	/**
	 * Index 0 holds the minus button's repeater and index 1 the plus button's; null means no
	 * repeat is running.
	 */
	private final RepeatThread[] repeaters;
	/**
	 * Created on the constructing thread, so repeat steps are applied on that thread's looper
	 * rather than on RepeatThread.
	 */
	final StepHandler handler;
	private float percent;
	public static final void show(final Context ctx, final float percent, final PercentageListener listener)
	{
		final PercentageDialog pd = new PercentageDialog(ctx, percent, listener);
		final AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
		builder.setNegativeButton(R.string.common_cancel, pd);
		builder.setNeutralButton(R.string.common_reset, pd);
		builder.setPositiveButton(R.string.common_ok, pd);
		builder.setOnCancelListener(pd);
		builder.setIcon(R.drawable.icon_percent);
		builder.setTitle(R.string.cfg_ui_tsperc_title);
		builder.setView(pd.view);
		builder.show();
	}
	
	private PercentageDialog(final Context context, final float percent, final PercentageListener listener)
	{
		this.minPercent = 0.4f;
		this.maxPercent = 1.0f;
		this.percent = percent;
		
		// Clamps the start value into range, e.g. 1.2 becomes 1.0 and 0.3 becomes 0.4.
		if(this.percent > maxPercent)
		{
			this.percent = maxPercent;
		}
		
		if(this.percent < minPercent)
		{
			this.percent = minPercent;
		}
		
		this.listener = listener;
		this.repeaters = new RepeatThread[2];
		this.handler = new StepHandler(this);
		
		view = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.percentage_dialog, null);
		seekBar = (SeekBar)view.findViewById(R.id.dialog_perc_id_seek);
		percentText = (TextView)view.findViewById(R.id.dialog_perc_id_txt_perc);
		plusButton = (ImageButton)view.findViewById(R.id.dialog_perc_id_btn_plus);
		minusButton = (ImageButton)view.findViewById(R.id.dialog_perc_id_btn_minus);
		
		plusButton.setOnClickListener(this);
		minusButton.setOnClickListener(this);
		plusButton.setOnLongClickListener(this);
		minusButton.setOnLongClickListener(this);
		plusButton.setOnTouchListener(this);
		minusButton.setOnTouchListener(this);
		plusButton.setOnFocusChangeListener(this);
		minusButton.setOnFocusChangeListener(this);
		
		step = 0.0009999999f;
		// About 600 steps of 0.001 cover the 0.6-wide range; e.g. a start of 0.7 gives a progress
		// of about 300, truncated by the cast.
		seekBar.setMax(600);
		seekBar.setProgress((int)((this.percent - minPercent) / step));
		seekBar.setOnSeekBarChangeListener(this);
		
		updatePercentText();
	}
	
	private final void updatePercentText()
	{
		// e.g. 0.7 is shown as 70.0%.
		percentText.setText(String.format("%3.1f%%", (percent * 100)));
	}
	
	@Override
	public final void onCancel(final DialogInterface dialog)
	{
		// Cancelling the dialog behaves like the Cancel button.
		onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
	}
	
	@Override
	public final void onClick(final DialogInterface dialog, final int which)
	{
		if(listener != null)
		{
			switch(which)
			{
				case DialogInterface.BUTTON_POSITIVE:
					listener.apply(percent, false);
					break;
				
				case DialogInterface.BUTTON_NEGATIVE:
					// Cancel still passes the current value, flagged as cancelled.
					listener.apply(percent, true);
					break;
				
				case DialogInterface.BUTTON_NEUTRAL:
					// NaN signals a reset instead of a value.
					listener.apply(Float.NaN, false);
					break;
			}
		}
	}
	
	@Override
	public final void onClick(final View view)
	{
		int elem;
		
		if(view == minusButton)
		{
			elem = 0;
		}
		else
		if(view == plusButton)
		{
			elem = 1;
		}
		else
		{
			return;
		}
		
		// A click without a running repeat is one step; a click that arrives on release after a
		// long press only stops that repeat, so no extra step is added.
		if(repeaters[elem] == null)
		{
			seekBar.incrementProgressBy((elem == 0) ? -1 : 1);
		}
		else
		{
			repeaters[elem].stopRepeating();
			repeaters[elem] = null;
		}
	}
	
	@Override
	public final void onFocusChange(final View view, final boolean hasFocus)
	{
		int elem;
		
		if(view == minusButton)
		{
			elem = 0;
		}
		else
		if(view == plusButton)
		{
			elem = 1;
		}
		else
		{
			return;
		}
		
		// Losing focus stops a running repeat so it cannot continue unseen.
		if(!hasFocus && (repeaters[elem] != null))
		{
			repeaters[elem].stopRepeating();
			repeaters[elem] = null;
		}
	}
	
	@Override
	public final boolean onLongClick(final View view)
	{
		int elem;
		
		if(view == minusButton)
		{
			elem = 0;
		}
		else
		if(view == plusButton)
		{
			elem = 1;
		}
		else
		{
			return(false);
		}
		
		// Only one repeater runs per button; add is true for the plus button.
		if(repeaters[elem] == null)
		{
			final RepeatThread rt = new RepeatThread(this, elem != 0);
			rt.start();
			repeaters[elem] = rt;
		}
		
		// Returning false leaves the long click unconsumed, so Android still delivers the click on
		// release, which onClick uses to stop the repeat.
		return(false);
	}
	
	@Override
	public final void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser)
	{
		// Progress stays within 0..600 because the seek bar clamps it, so percent stays about 0.4
		// to 1.0.
		percent = minPercent + (step * progress);
		updatePercentText();
	}
	
	@Override
	public final void onStartTrackingTouch(final SeekBar seekBar)
	{
		// Not used
	}
	
	@Override
	public final void onStopTrackingTouch(final SeekBar seekBar)
	{
		// Not used
	}
	
	@Override
	public final boolean onTouch(final View view, final MotionEvent mevent)
	{
		int elem;
		
		if(view == minusButton)
		{
			elem = 0;
		}
		else
		if(view == plusButton)
		{
			elem = 1;
		}
		else
		{
			return(false);
		}
		
		if(repeaters[elem] != null)
		{
			final int x = (int)mevent.getX();
			final int y = (int)mevent.getY();
			
			// Dragging outside the button's bounds, or a cancelled gesture, ends the repeat. The event
			// is not consumed.
			if((mevent.getAction() == MotionEvent.ACTION_CANCEL) || ((mevent.getAction() == MotionEvent.ACTION_MOVE) && ((x < 0) || (x > view.getWidth()) || (y < 0) || (y > view.getHeight()))))
			{
				repeaters[elem].stopRepeating();
				repeaters[elem] = null;
			}
		}
		
		// Not consumed, so the button still handles press, long press and click normally.
		return(false);
	}
}

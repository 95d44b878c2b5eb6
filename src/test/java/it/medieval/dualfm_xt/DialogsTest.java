/*
 * Drives the sort, date and size dialogs by clicking their views and buttons, and checks what each
 * one hands to its callback. Every callback appends to the shared results list, so each test reads
 * results by the index of the call that produced it. The helpers always act on the alert dialog
 * shown last, so each show call must come before the clicks meant for it.
 */
package it.medieval.dualfm_xt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * The sort, date and size dialogs report what the user chose to their callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
	private Activity activity;
	/**
	 * Holds callback values in call order; one extra or missing callback shifts every later index
	 * the assertions read.
	 */
	private final ArrayList<Object> results = new ArrayList<Object>();

	@Before
	public void start() throws Exception {
		// Reset runs first so the activity and AppResources.init below start from the state it
		// leaves, not from an earlier test's.
		AppStatics.reset();
		activity = Robolectric.setupActivity(Activity.class);
		AppResources.init(activity);
	}

	/**
	 * ShadowAlertDialog keeps the most recently created alert dialog, which is how every helper
	 * finds the dialog of the last show call.
	 */
	private static AlertDialog shown() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * After the click the main looper is drained, so work the click posts, such as the callback,
	 * has run before the caller asserts.
	 */
	private static void press(final int button) {
		shown().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * cancel() takes the dialog's cancel path, as the back key does, rather than any button.
	 */
	private static void back() {
		shown().cancel();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Renders the mode, then each key's field and direction; mixed with Size descending then Date
	 * ascending gives "mixed Size- Date+".
	 */
	private static String keys(final SortConfig c) {
		final StringBuilder b = new StringBuilder(c.isMixed() ? "mixed" : "folders first");
		for (SortKey k : c.getSortKeys()) {
			b.append(' ').append(k.field).append(k.ascending ? '+' : '-');
		}
		return b.toString();
	}

	@Test
	public void sortDialogHandsTheChosenKeysInOrder() {
		final SortCallback callback = new SortCallback() {
			public void onSortChosen(SortConfig config) {
				results.add(config);
			}
		};
		// starts from name ascending; size is added, turned descending, then date evicts name
		SortDialog.show(activity, SortConfig.defaults(), callback);
		shown().findViewById(R.id.dialog_sort_id_txt_size).performClick();
		shown().findViewById(R.id.dialog_sort_id_btn_size).performClick();
		shown().findViewById(R.id.dialog_sort_id_num_date).performClick();
		// The defaults are folders first, so one click on this check turns the mode to mixed.
		shown().findViewById(R.id.dialog_sort_id_check).performClick();
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("mixed Size- Date+", keys((SortConfig) results.get(0)));

		// a third click on a column drops it
		SortDialog.show(activity, SortConfig.defaults(), callback);
		// The defaults already hold name once, so these two clicks make the third, which drops it
		// and leaves no keys at all.
		for (int i = 0; i < 2; i++) {
			shown().findViewById(R.id.dialog_sort_id_txt_name).performClick();
		}
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("folders first", keys((SortConfig) results.get(1)));

		// A null config is accepted; the neutral button gives folders first with name ascending.
		SortDialog.show(activity, null, callback);
		press(DialogInterface.BUTTON_NEUTRAL);
		assertEquals("folders first Name+", keys((SortConfig) results.get(2)));
		SortDialog.show(activity, null, callback);
		// Cancelling reports null instead of a config, so the fourth result is null.
		back();
		assertNull(results.get(3));
	}

	@Test
	public void dateDialogReportsMidnightOfTheChosenDayOrMinusOne() {
		final DateCallback callback = new DateCallback() {
			public void onDateResult(int requestId, long millis) {
				results.add(requestId + ":" + millis);
			}
		};
		// Month arguments are zero-based in both DatePicker.updateDate and GregorianCalendar, so
		// the triples below name the same day.
		DateDialog.show(activity, R.string.app_name, new GregorianCalendar(2020, 2, 15, 10, 30).getTimeInMillis(), 0, 0, callback, 7);
		((DatePicker) shown().findViewById(R.id.dialog_date_id_date)).updateDate(2021, 0, 2);
		press(DialogInterface.BUTTON_POSITIVE);
		// The three-argument GregorianCalendar has its time fields at zero, so the dialog must
		// report local midnight of the picked day and drop the initial 10:30; 7 is the request id
		// passed through.
		assertEquals("7:" + new GregorianCalendar(2021, 0, 2).getTimeInMillis(), results.get(0));

		DateDialog.show(activity, R.string.app_name, 0, 0, 0, callback, 7);
		press(DialogInterface.BUTTON_NEGATIVE);
		DateDialog.show(activity, R.string.app_name, 0, 0, 0, callback, 7);
		back();
		// Results 1 and 2 come from the negative button and from cancelling; both must report -1
		// with the same request id.
		assertEquals("[7:-1, 7:-1]", results.subList(1, 3).toString());

		// One calendar day back at hour 20 is on the previous day whatever the current time, so
		// the text must end with the yesterday tag.
		final Calendar evening = Calendar.getInstance();
		evening.add(Calendar.DAY_OF_MONTH, -1);
		evening.set(Calendar.HOUR_OF_DAY, 20);
		assertTrue(DateDialog.formatDate(evening.getTimeInMillis()).endsWith(" (Yesterday)"));
	}

	@Test
	public void sizeDialogReportsTheSizeResetOrMinusOne() {
		// One listener serves both ids, so each result is prefixed with the id the dialog reports,
		// telling GREATER results from LOWER ones.
		final ValueListener listener = new ValueListener() {
			public void onValuePicked(int dialogId, long value) {
				results.add(dialogId + ":" + value);
			}
		};
		SizeDialog.show(activity, R.string.app_name, 5000, -1, -1, listener, SizeDialog.DIALOG_ID_SIZE_GREATER);
		press(DialogInterface.BUTTON_POSITIVE);
		SizeDialog.show(activity, R.string.app_name, 5000, -1, -1, listener, SizeDialog.DIALOG_ID_SIZE_GREATER);
		press(DialogInterface.BUTTON_NEUTRAL);
		SizeDialog.show(activity, R.string.app_name, 5000, -1, -1, listener, SizeDialog.DIALOG_ID_SIZE_LOWER);
		press(DialogInterface.BUTTON_NEGATIVE);
		SizeDialog.show(activity, R.string.app_name, 5000, -1, -1, listener, SizeDialog.DIALOG_ID_SIZE_LOWER);
		back();
		// Order is positive, neutral, negative, cancel: the initial 5000, then 0 for the neutral
		// button, then -1 twice.
		assertEquals("[2730:5000, 2730:0, 3003:-1, 3003:-1]", results.toString());
	}
}

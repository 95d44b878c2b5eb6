/*
 * Exercises the language picker and the about screen through activities built by Robolectric. Each
 * test starts from reset app statics and a fresh settings activity. The pick helper clicks the
 * choose_lang preference and builds the language activity from the intent that settings started
 * for a result. It then taps one flag and returns the finishing activity, so tests can read its
 * result code and the stored locale. One test passes that result back to settings by hand to check
 * that settings restarts itself.
 */
package it.medieval.dualfm_xt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LanguageAboutTest {
    private ASettings settings;

    @Before
    public void start() throws Exception {
        // Runs before the activity is built, so each test starts from the reset state and not from
        // a locale or preference left by an earlier test.
        AppStatics.reset();
        settings = Robolectric.buildActivity(ASettings.class, new Intent(RuntimeEnvironment.getApplication(), ASettings.class)).setup().get();
    }

    /** Opens the language screen from settings and taps the flag of the given locale (null: "(auto)"). */
    private ALanguage pick(final Locale locale) {
        // The click starts the language screen for a result. The intent read on the next line is
        // that pending request, so ALanguage is built with the same extras settings sent.
        settings.findPreference("choose_lang").performClick(settings.getPreferenceScreen());
        final Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
        final ALanguage language = Robolectric.buildActivity(ALanguage.class, intent).setup().get();
        final GridView grid = (GridView) language.findViewById(R.id.language_id_grid);
        for (int i = 0; i < grid.getChildCount(); ++i) {
            final View flag = grid.getChildAt(i).findViewById(R.id.language_item_button);
            // Tags are compared with equals, so an equal Locale object matches. If no flag
            // matches, nothing is clicked and the finishing assertion below fails.
            if (locale == null ? flag.getTag() == null : locale.equals(flag.getTag()))
                flag.performClick();
        }
        // Both an accepted and a cancelled choice must finish the language screen.
        assertTrue(language.isFinishing());
        return language;
    }

    @Test
    public void pickingLanguageStoresItAndRestartsSettings() {
        final ALanguage language = pick(Locale.ITALIAN);
        assertEquals(Locale.ITALIAN, AppPrefs.getLocale());
        assertEquals(Activity.RESULT_OK, shadowOf(language).getResultCode());

        // Delivers the OK result to settings by hand. Settings reacts by finishing and starting a
        // new ASettings, which the next two lines check by class name.
        shadowOf(settings).receiveResult(language.getIntent(), Activity.RESULT_OK, null);
        assertTrue(settings.isFinishing());
        assertEquals(ASettings.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pickingCurrentLanguageCancels() {
        AppPrefs.setLocale(Locale.FRENCH);
        // Choosing the locale that is already stored gives RESULT_CANCELED, not RESULT_OK.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pick(Locale.FRENCH)).getResultCode());
    }

    @Test
    public void autoClearsLanguage() {
        AppPrefs.setLocale(Locale.FRENCH);
        // The null tag gives RESULT_OK, and the stored locale becomes null rather than staying
        // French.
        assertEquals(Activity.RESULT_OK, shadowOf(pick(null)).getResultCode());
        assertNull(AppPrefs.getLocale());
    }

    @Test
    public void aboutShowsCreditsOfAppLocaleAndLink() {
        AppPrefs.setLocale(Locale.ITALIAN);
        final AAbout about = Robolectric.buildActivity(AAbout.class, new Intent(settings, AAbout.class)).setup().get();

        // The Italian credits must exist and match the top text exactly, so the about screen
        // follows the stored app locale.
        final String credits = LocaleManager.getCredits(Locale.ITALIAN);
        assertNotNull(credits);
        assertEquals(credits, ((TextView) about.findViewById(R.id.about_id_top_text)).getText().toString());
        final CharSequence link = ((TextView) about.findViewById(R.id.about_id_bottom_text)).getText();
        // The bottom text must carry exactly one URLSpan across its whole length.
        assertEquals(1, ((Spanned) link).getSpans(0, link.length(), URLSpan.class).length);
    }
}

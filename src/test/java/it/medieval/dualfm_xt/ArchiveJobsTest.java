/*
 * Drives the app end to end under Robolectric for archive work. Each test writes archives into a
 * temporary local folder with java.util.zip, zip4j or commons-compress, and launches with local
 * and remote as the pane homes. It then acts only through row taps, long-press menus and dialog
 * buttons, idling the main looper after each step. Results are read back from the pane adapters,
 * the latest dialog, started intents, files on disk and the app's HTTP server.
 */
package it.medieval.dualfm_xt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import it.medieval.dualfm_xt.net.StreamServer;
import it.medieval.library.vfs.FileEntry;
import it.medieval.library.vfs.archive.ArchiveFileSystem;
import it.medieval.library.vfs.archive.ArchiveFileSystemTest;
import it.medieval.library.vfs.archive.ArchiveType;
import it.medieval.library.vfs.local.LocalFileSystem;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Archive jobs from the main screen's start: open and browse, extract, compress, test, open an entry and
 * stream it, each through the taps and menus a user would use.
 */
@RunWith(RobolectricTestRunner.class)
public class ArchiveJobsTest {
	/**
	 * A new root per test, deleted afterwards, so archives and extracted files never carry over.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Three files in two folders, so the root of an archive built from them lists as "a b".
	 */
	private static final String[] NAMES = { "a/one.txt", "a/two.txt", "b/three.txt" };

	private ActivityController<AMain> controller;
	private AMain main;
	private File local, remote;

	@Before
	public void folders() {
		local = new File(tmp.getRoot(), "local");
		remote = new File(tmp.getRoot(), "remote");
		local.mkdirs();
		remote.mkdirs();
	}

	@After
	public void stop() {
		// Null when a test failed before launch; otherwise the activity is taken down so the next
		// test starts fresh.
		if (controller != null) {
			controller.pause().stop().destroy();
		}
	}

	private void launch() throws Exception {
		controller = AppHost.launch(local.getPath(), remote.getPath());
		main = controller.get();
	}

	/**
	 * Joins the adapter's names in adapter order with single spaces; an empty pane gives an empty
	 * string.
	 */
	private String names(BaseFileBrowser pane) {
		final StringBuilder b = new StringBuilder();
		for (int i = 0; i < pane.adapter.getCount(); i++) {
			b.append(((FileEntry) pane.adapter.getItem(i)).getName()).append(' ');
		}
		return b.toString().trim();
	}

	private View row(String name) {
		// Only rows that are laid out are children, and each must carry its FileEntry as tag; a
		// row scrolled out of view counts as not shown.
		final AbsListView list = (AbsListView) main.localPane.fileView.getCurrentView();
		for (int i = 0; i < list.getChildCount(); i++) {
			final View v = list.getChildAt(i);
			if (v.getTag() != null && ((FileEntry) v.getTag()).getName().equals(name)) {
				return v;
			}
		}
		throw new AssertionError(name + " not shown in " + names(main.localPane));
	}

	private void tap(String name) {
		final View v = row(name);
		final AbsListView list = (AbsListView) v.getParent();
		// The adapter position comes from the view, so the click reports the right item even if
		// the list is scrolled.
		final int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
	}

	/** Long-presses the row and picks the items (a submenu item after its submenu) from the menu dialogs. */
	private void menu(String name, String... items) {
		// The long press must be handled, or no menu dialog follows.
		assertTrue(row(name).performLongClick());
		for (String item : items) {
			final ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
			int i = 0;
			// Searches the latest dialog's list by label text, so each pick is made in whatever
			// dialog the previous pick opened.
			while (!item.equals(list.getAdapter().getItem(i).toString())) {
				i++;
			}
			shadowOf(list).performItemClick(i);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static void press(Dialog d, int button) {
		((AlertDialog) d).getButton(button).performClick();
		// Idles so work posted by the click runs before the test looks again.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String message(Dialog d) {
		return shadowOf((AlertDialog) d).getMessage().toString();
	}

	/** Runs the main looper until the condition holds, as the user waits for a task. */
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// At most 2000 rounds of idle plus a 5 ms sleep, about 10 seconds; the final idle and
		// assert fail the test if the condition still does not hold.
		for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	private static byte[] body(String n) {
		// Uses the platform's default charset; e.g. body("a/one.txt") is the bytes of "text of
		// a/one.txt".
		return ("text of " + n).getBytes();
	}

	/** A zip with two folders, its entries stored or deflated. */
	private File zip(String name, boolean stored, String comment) throws Exception {
		final File f = new File(local, name);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			z.setComment(comment);
			for (String n : NAMES) {
				final ZipEntry e = new ZipEntry(n);
				// java.util.zip needs the size and CRC before putNextEntry for a stored entry, so
				// they are computed from the body first; deflated entries get them after the data.
				if (stored) {
					final CRC32 crc = new CRC32();
					crc.update(body(n));
					e.setMethod(ZipEntry.STORED);
					e.setSize(body(n).length);
					e.setCrc(crc.getValue());
				}
				z.putNextEntry(e);
				z.write(body(n));
			}
		}
		return f;
	}

	@Test
	public void archivesOpenAsFoldersAndBackLeavesThem() throws Exception {
		// The zip comment must show as the message of the dialog opened with the archive.
		zip("two.zip", false, "made by a test");
		try (GZIPOutputStream g = new GZIPOutputStream(new FileOutputStream(new File(local, "note.txt.gz")))) {
			g.write(body("note"));
		}
		// Only the file entry is written; the dir folder appears from its path alone.
		try (TarArchiveOutputStream t = new TarArchiveOutputStream(new FileOutputStream(new File(local, "t.tar")))) {
			final TarArchiveEntry e = new TarArchiveEntry("dir/in.txt");
			e.setSize(body("tar").length);
			t.putArchiveEntry(e);
			t.write(body("tar"));
			t.closeArchiveEntry();
		}
		launch();
		tap("two.zip");
		AppHost.idle(main);
		assertEquals("made by a test", message(ShadowDialog.getLatestDialog()));
		assertEquals("a b", names(main.localPane));
		tap("a");
		AppHost.idle(main);
		assertEquals("one.txt two.txt", names(main.localPane));
		// The first back goes up inside the archive; the second leaves it for the local file
		// system.
		main.onBackPressed();
		AppHost.idle(main);
		assertEquals("a b", names(main.localPane));
		main.onBackPressed();
		AppHost.idle(main);
		assertEquals(LocalFileSystem.getInstance(), main.localPane.location.getFileSystem());
		assertEquals("note.txt.gz t.tar two.zip", names(main.localPane));

		// The gzip file opens as a folder holding one entry named without the .gz suffix.
		tap("note.txt.gz");
		AppHost.idle(main);
		assertEquals("note.txt", names(main.localPane));
		main.onBackPressed();
		AppHost.idle(main);
		tap("t.tar");
		AppHost.idle(main);
		tap("dir");
		AppHost.idle(main);
		assertEquals("in.txt", names(main.localPane));
	}

	private File encrypted() throws Exception {
		final File f = new File(local, "secret.zip");
		final ZipParameters p = new ZipParameters();
		p.setFileNameInZip("s.txt");
		p.setEncryptFiles(true);
		p.setEncryptionMethod(EncryptionMethod.AES);
		// Encrypts s.txt with zip4j's default AES settings under the password secret.
		new ZipFile(f, "secret".toCharArray()).addStream(new ByteArrayInputStream(body("s")), p);
		return f;
	}

	/** Answers each password box that follows the given dialog. */
	private void passwords(Dialog box, String... answers) throws Exception {
		for (String answer : answers) {
			final Dialog before = box;
			// the transfer dialog may come first: wait for the password box itself
			waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.inputbox_id_value) != null);
			// The box just answered becomes the reference, so the next answer waits for a newly
			// shown box and is never typed into the old one.
			box = ShadowDialog.getLatestDialog();
			((EditText) box.findViewById(R.id.inputbox_id_value)).setText(answer);
			press(box, AlertDialog.BUTTON_POSITIVE);
		}
	}

	@Test
	public void encryptedZipAsksAgainUntilThePasswordOpensIt() throws Exception {
		encrypted();
		launch();
		final Dialog before = ShadowDialog.getLatestDialog();
		tap("secret.zip");
		// The wrong password must bring the box back, and the second answer must open the archive.
		passwords(before, "wrong", "secret");
		AppHost.idle(main);
		assertEquals("s.txt", names(main.localPane));
		// the entry is copied with the given password and opened by its type
		tap("s.txt");
		AppHost.idle(main);
		// The started intent's data path must hold the decrypted bytes.
		final Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertArrayEquals(body("s"), Files.readAllBytes(new File(view.getData().getPath()).toPath()));
	}

	@Test
	public void extractCopiesTheTreeIntoTheChosenFolder() throws Exception {
		zip("two.zip", false, null);
		encrypted();
		launch();
		menu("two.zip", "Extract to…");
		// Confirming the chooser as offered extracts into the other pane's home, remote, keeping
		// the a and b folders.
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		AppHost.idle(main);
		for (String n : NAMES) {
			assertArrayEquals(n, body(n), Files.readAllBytes(new File(remote, n).toPath()));
		}
		assertEquals("a b", names(main.remotePane));

		menu("secret.zip", "Extract to…");
		final Dialog chooser = ShadowDialog.getLatestDialog();
		press(chooser, AlertDialog.BUTTON_POSITIVE);
		// The encrypted archive asks for its password only after the target was confirmed.
		passwords(chooser, "secret");
		AppHost.idle(main);
		assertArrayEquals(body("s"), Files.readAllBytes(new File(remote, "s.txt").toPath()));
	}

	@Test
	public void compressMakesEachFormatThatReadsBack() throws Exception {
		Files.write(new File(local, "note.txt").toPath(), body("note"));
		// A link to a missing file gives a row whose content cannot be read.
		Files.createSymbolicLink(new File(local, "gone.txt").toPath(), new File(local, "missing").toPath());
		launch();
		// Each type goes through the submenu and two confirming dialogs; the listing below expects
		// one new archive per type.
		for (ArchiveType type : ArchiveType.values()) {
			menu("note.txt", "Compress", type.toString());
			press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
			press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
			AppHost.idle(main);
		}
		assertEquals("gone.txt note.tar note.txt note.txt.gz note.zip", names(main.localPane));
		for (String n : new String[] { "note.zip", "note.txt.gz", "note.tar" }) {
			// Reads each archive back directly through ArchiveFileSystem, with the type detected
			// as the app does it, not through the UI.
			final ArchiveFileSystem fs = new ArchiveFileSystem(ArchiveFileSystemTest.local(new File(local, n)),
					AMain.getArchiveType(ArchiveFileSystemTest.local(new File(local, n))));
			assertEquals(n, "note.txt", fs.list(null).getAll().get(0).toString());
			try (InputStream in = fs.openEntry("note.txt")) {
				assertArrayEquals(n, body("note"), in.readAllBytes());
			}
		}

		// a file that can't be read is left out, and the user is told so
		menu("gone.txt", "Compress", ArchiveType.Tar.toString());
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
		AppHost.idle(main);
		assertEquals(main.getString(R.string.worker_compress_message_err), message(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void testReportsNoErrorOrTheCorruptedEntry() throws Exception {
		zip("good.zip", true, null);
		final File bad = zip("bad.zip", true, null);
		final byte[] data = Files.readAllBytes(bad.toPath());
		// ISO-8859-1 maps every byte to one char, so the index is a byte offset; with stored
		// entries the body sits uncompressed in the file, and only the data, not the name,
		// contains this text.
		final int at = new String(data, "ISO-8859-1").indexOf("text of b/three.txt");
		try (RandomAccessFile r = new RandomAccessFile(bad, "rw")) {
			r.seek(at);
			// Changing one data byte leaves the headers intact but makes the stored CRC of
			// b/three.txt wrong.
			r.write('T');
		}
		launch();
		menu("good.zip", "Test archive");
		AppHost.idle(main);
		assertEquals(main.getString(R.string.dialog_test_noerror), message(ShadowDialog.getLatestDialog()));
		menu("bad.zip", "Test archive");
		AppHost.idle(main);
		final String report = message(ShadowDialog.getLatestDialog());
		// The report must name only the damaged entry.
		assertTrue(report, report.contains("three.txt"));
		assertFalse(report, report.contains("one.txt"));
	}

	@Test
	public void streamSendsTheEntryToThePlayerOnce() throws Exception {
		final File f = new File(local, "media.zip");
		final byte[] song = new byte[300000];
		new Random(1).nextBytes(song);
		try (ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f))) {
			z.putNextEntry(new ZipEntry("song.mp3"));
			z.write(song);
		}
		launch();
		tap("media.zip");
		AppHost.idle(main);
		// The entry is taken before the menu so the intent's URI can be compared with the one
		// StreamServer builds for it.
		final FileEntry entry = (FileEntry) row("song.mp3").getTag();
		menu("song.mp3", "Stream");
		final Intent player = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals(StreamServer.uriFor(entry), player.getData());
		assertEquals("audio/mpeg", player.getType());

		// Same path as the intent, sent to the loopback address and port the server is expected
		// on.
		final String url = "http://127.0.0.1:65215" + player.getData().getPath();
		// The GET runs on its own thread because the serving task waits for the main looper, which
		// only the test thread idles.
		final FutureTask<byte[]> first = new FutureTask<byte[]>(() -> {
			final HttpURLConnection c = open(url, "GET");
			assertEquals(200, c.getResponseCode());
			assertEquals("audio/mpeg", c.getContentType());
			try (InputStream in = c.getInputStream()) {
				return in.readAllBytes();
			}
		});
		new Thread(first).start();

		// the player's GET marks the tab; the task waits for the main looper, and meanwhile a second GET is refused
		for (int i = 0; i < 1000 && !main.isStreaming(1); i++) {
			Thread.sleep(5);
		}
		assertEquals(403, open(url, "GET").getResponseCode());
		// waitFor idles the main looper, letting the first transfer finish; its body must equal
		// the song byte for byte.
		waitFor(first::isDone);
		assertArrayEquals(song, first.get(1, TimeUnit.SECONDS));
		AppHost.idle(main);
		assertFalse(main.isStreaming(1));

		assertEquals(404, open("http://127.0.0.1:65215/unknown", "GET").getResponseCode());
		assertEquals(501, open(url, "HEAD").getResponseCode());
	}

	private static HttpURLConnection open(String url, String method) throws Exception {
		// The request is only sent when the caller asks for the response code or stream; the
		// timeouts make a silent server fail the test instead of hanging it.
		final HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setConnectTimeout(5000);
		c.setReadTimeout(10000);
		c.setRequestMethod(method);
		return c;
	}
}

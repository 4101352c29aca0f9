/*
 * Drives the screen that the game starts when the engine reports a native crash, with
 * StandInServers receiving the report. crashScreen starts the game, raises the crash and builds
 * the next activity the game started. Each test then presses report or close and waits for the
 * screen to finish.
 */
package com.veldavia.gcld;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.veldavia.gcld.helper.CrashHandler;
import com.veldavia.gcld.tha.gcld;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.Random;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.StandInServers;
import thai.thmgc.gcld.R;

public class CrashHandlerTest extends Flow {

	/** The screen the engine's crash call starts from the game. */
	private CrashHandler crashScreen() {
		gcld game = startGame();
		// This must follow startGame, because the crash screen's intent is read from the
		// activities the game started.
		CrashHandler.onNativeCrashed();
		return Robolectric.buildActivity(CrashHandler.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void reportUploadsTheDumpAndDeletesIt() throws Exception {
		CrashHandler screen = crashScreen();
		assertEquals("The game stopped", screen.getTitle());
		assertEquals(screen.getString(R.string.crash_tip), ((TextView) screen.findViewById(R.id.crashText)).getText());
		byte[] dump = new byte[20000];
		// A fixed seed gives the same 20000 bytes on every run, so the uploaded file can be
		// compared byte for byte.
		new Random(7).nextBytes(dump);
		File file = new File(screen.getFilesDir(), "native.dmp");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(dump);
		}

		screen.findViewById(R.id.report).performClick();
		await(screen::isFinishing);
		assertEquals("native.dmp", StandInServers.crashFileName);
		assertArrayEquals(dump, StandInServers.crashFile);
		// The message arrives URL-encoded. Once decoded, it must end with the separator line and
		// then the dump's full path.
		assertTrue(URLDecoder.decode(StandInServers.crashMsg, "UTF-8").endsWith("========================\n" + file + "\n"));
		assertFalse(file.exists());
	}

	@Test
	public void reportWithoutDumpAndCloseOnlyFinish() throws Exception {
		// Cleared first, because this static field may still hold the name from an earlier test's
		// upload.
		StandInServers.crashFileName = null;
		CrashHandler screen = crashScreen();
		screen.findViewById(R.id.report).performClick();
		await(screen::isFinishing);
		assertNull(StandInServers.crashFileName);

		CrashHandler closed = crashScreen();
		closed.findViewById(R.id.close).performClick();
		assertTrue(closed.isFinishing());
	}
}

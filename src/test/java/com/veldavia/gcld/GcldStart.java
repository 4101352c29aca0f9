/*
 * Prints the window's view tree after startGame, one line per view. Each level is indented two
 * spaces deeper, and a TextView's text is shown in quotes.
 */
package com.veldavia.gcld;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldavia.gcld.tha.gcld;

import org.junit.Test;

/**
 * Not a test: the README's start command. It starts the launcher activity as the host does
 * (created, started, resumed), with the stand-in servers up, and prints what it shows.
 */
public class GcldStart extends Flow {

	@Test
	public void start() {
		gcld game = startGame();
		System.out.println(game.getClass().getName() + " resumed: " + game.getTitle());
		print(game.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName()
				+ (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : ""));
		// The loop condition also stops at a leaf, because a view that is not a ViewGroup has no
		// children to visit.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			print(((ViewGroup) view).getChildAt(i), indent + "  ");
		}
	}
}

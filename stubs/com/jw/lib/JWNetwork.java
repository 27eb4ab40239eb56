/*
 * Stand-in for the maker's game-server library, which is not rebuilt: it only keeps the context that the game
 * hands it.
 */
package com.jw.lib;

import android.content.Context;

public class JWNetwork {
	static Context mainContext;

	public static void SetMainContext(Context context) {
		mainContext = context;
	}
}

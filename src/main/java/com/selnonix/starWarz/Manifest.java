/*
 * Holds the app's C2D_MESSAGE permission name as a string constant.
 */
package com.selnonix.starWarz;

public final class Manifest {
	public final static class permission {
		public static final String C2D_MESSAGE = "com.selnonix.starWarz.permission.C2D_MESSAGE";
	}
}

/*
 * Holds permission and permission group names as string constants in two nested classes for other
 * code to use.
 */
package com.valmenix.hero;

public final class Manifest
{
	public static final class permission
	{
		public static final String	C2D_MESSAGE = "com.valmenix.hero.permission.C2D_MESSAGE";
	}

	public static final class permission_group
	{
		public static final String	NETWORK = "android.permission-group.NETWORK";
	}
}

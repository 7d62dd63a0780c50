/*
 * Holds one global on/off flag, false unless code sets it.
 */
package com.valmenix.Library;

public class ProjectSetting {
	//xigncode
	public static boolean _useXigncode = false;
	
}

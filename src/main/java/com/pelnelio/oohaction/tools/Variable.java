/*
 * Mutable static fields that every screen reads and writes. They last as long as the process and
 * start empty or false.
 */
package com.pelnelio.oohaction.tools;

import com.pelnelio.oohaction.pageMainActivity;

/**
 * State shared by all screens: the main screen and the logged-in user.
 */
public class Variable {
	public static pageMainActivity m_activity;
	public static String user_id = "";
	public static String user_name = "";
	public static String user_password = "";
	public static boolean m_land_ok = false;
	public static boolean m_first_one = false;
}

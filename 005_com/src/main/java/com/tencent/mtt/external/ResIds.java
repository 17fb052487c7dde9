/*
 * Holds a set of resource ids as plain int values in a nested class, for code that reads them
 * through these fields.
 */
package com.tencent.mtt.external;

/**
 * Has no members of its own, only the nested holder of ids.
 */
public final class ResIds
{
	/**
	 * Resource ids assigned as raw values.
	 */
	public static final class Id
	{
		/**
		 * These fields are static but not final, so they are not compile-time constants. Callers
		 * read the current value at run time, and any code can reassign one.
		 */
		public static int resId01 = 2131362346;
		public static int resId02 = 2131362347;
		public static int resId03 = 2131362348;
		/**
		 * The values are not in field order: resId04 is 8 above resId03, and resId05 falls below
		 * both. Code must not assume that a field's index maps to a contiguous range of ids.
		 */
		public static int resId04 = 2131362356;
		public static int resId05 = 2131361841;
		public static int resId06 = 2131361837;
		public static int resId07 = 2131361832;
		public static int resId08 = 2131361839;
		public static int resId09 = 2131362132;
		public static int resId10 = 2131362181;
		public static int resId11 = 2131362089;
		public static int resId12 = 2131362811;
		public static int resId13 = 2131361827;
		public static int resId14 = 2131361913;
		public static int resId15 = 2131361915;
		public static int resId16 = 2131361914;
		public static int resId17 = 2131361904;
		public static int resId18 = 2131361907;
		public static int resId19 = 2131361901;
		public static int resId20 = 2131361900;
		public static int resId21 = 2131361916;
		public static int resId22 = 2131361908;
		public static int resId23 = 2131361910;
		public static int resId24 = 2131361909;
		public static int resId25 = 2131361911;
		public static int resId26 = 2131361912;
		public static int resId27 = 2131361896;
		public static int resId28 = 2131361898;
		public static int resId29 = 2131361905;
		public static int resId30 = 2131361906;
		public static int resId31 = 2131361899;
		public static int resId32 = 2131361903;
		public static int resId33 = 2131361902;
		public static int resId34 = 2131362155;
		public static int resId35 = 2131362154;
		public static int resId36 = 2131361840;
		public static int resId37 = 2131361847;
		public static int resId38 = 2131362796;
		public static int resId39 = 2131362797;
		public static int resId40 = 2131361809;
		public static int resId41 = 2131362152;
		public static int resId42 = 2131361816;
		public static int resId43 = 2131361818;
		public static int resId44 = 2131361819;
		public static int resId45 = 2131362112;
		public static int resId46 = 2131362113;
		public static int resId47 = 2131362242;
		public static int resId48 = 2131362241;
		public static int resId49 = 2131362240;
		public static int resId50 = 2131362865;
		public static int resId51 = 2131362867;
		public static int resId52 = 2131362276;
	}
}

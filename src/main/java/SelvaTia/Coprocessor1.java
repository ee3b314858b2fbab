package SelvaTia;

/**
 * Coprocessor 1 (floating-point unit) data.
 */
public class Coprocessor1
{
	/**
	 * Row index is the register number; each row lists the accepted literals. Rows 32 and 33 are
	 * the FPU's implementation and control/status registers.
	 */
	public static final String[][] REG_ID = {
		{"$0",		"$F0",		"$FP0"	},	//  0 
		{"$1",		"$F1",		"$FP1"	},	//  1 
		{"$2",		"$F2",		"$FP2"	},	//  2 
		{"$3",		"$F3",		"$FP3"	},	//  3 
		{"$4",		"$F4",		"$FP4"	},	//  4 
		{"$5",		"$F5",		"$FP5"	},	//  5 
		{"$6",		"$F6",		"$FP6"	},	//  6 
		{"$7",		"$F7",		"$FP7"	},	//  7 
		{"$8",		"$F8",		"$FP8"	},	//  8 
		{"$9",		"$F9",		"$FP9"	},	//  9 
		{"$10",		"$F10",		"$FP10"	},	// 10 
		{"$11",		"$F11",		"$FP11"	},	// 11 
		{"$12",		"$F12",		"$FP12"	},	// 12 
		{"$13",		"$F13",		"$FP13"	},	// 13 
		{"$14",		"$F14",		"$FP14"	},	// 14 
		{"$15",		"$F15",		"$FP15"	},	// 15 
		{"$16",		"$F16",		"$FP16"	},	// 16 
		{"$17",		"$F17",		"$FP17"	},	// 17 
		{"$18",		"$F18",		"$FP18"	},	// 18 
		{"$19",		"$F19",		"$FP19"	},	// 19 
		{"$20",		"$F20",		"$FP20"	},	// 20 
		{"$21",		"$F21",		"$FP21"	},	// 21 
		{"$22",		"$F22",		"$FP22"	},	// 22 
		{"$23",		"$F23",		"$FP23"	},	// 23 
		{"$24",		"$F24",		"$FP24"	},	// 24 
		{"$25",		"$F25",		"$FP25"	},	// 25 
		{"$26",		"$F26",		"$FP26"	},	// 26 
		{"$27",		"$F27",		"$FP27"	},	// 27 
		{"$28",		"$F28",		"$FP28"	},	// 28 
		{"$29",		"$F29",		"$FP29"	},	// 29 
		{"$30",		"$F30",		"$FP30"	},	// 30 
		{"$31",		"$F31",		"$FP31"	},	// 31 
		{"$32"						},	// 32 
		{"$33"						}	// 33 
	};

	/**
	 * Must equal the row count of REG_ID.
	 */
	public static final int NUM_REGS = 34;

	/**
	 * Replaced by a new array on every reset.
	 */
	public int[] iaReg;

	/**
	 * Starts with all registers zero, as after a reset.
	 */
	public Coprocessor1()
	{
		reset();
	}

	/**
	 * Clears all registers to zero.
	 */
	public void reset()
	{
		// Anyone holding the old iaReg array keeps stale values. Read the field again after a
		// reset.
		iaReg = new int[NUM_REGS];
	}

	/**
	 * Returns the register index as specified in the given literal
	 * (e.g. $f0, $fp0, $0, etc.)
	 * 
	 * Returns -1 if register not found.
	 * Not case sensitive.
	 */
	public static int iRegLiteralToID(String reg)
	{
		// Uses the same matching as the general registers: trimmed and upper-cased, so " $f2 "
		// gives 2. Rows 32 and 33 accept only their number, so $F32 gives -1.
		return RegisterFile.iRegLiteralToID(REG_ID, reg);
	}
}

package SelvaTia;

/**
 * The general-purpose registers, with the PC, HI and LO after them.
 */
public class RegisterFile
{
	/**
	 * Row index is the register number; each row lists the accepted literals. The assembler checks
	 * floating-point operands through this table too, so rows 0 to 31 also accept $f0 to $f31.
	 */
	public static final String[][] REG_ID = {
		{"$0",		"$ZERO",		"$F0"		},	//  0 
		{"$1",		"$AT",		"$F1"		},	//  1 
		{"$2",		"$V0",		"$F2"		},	//  2 
		{"$3",		"$V1",		"$F3"		},	//  3 
		{"$4",		"$A0",		"$F4"		},	//  4 
		{"$5",		"$A1",		"$F5"		},	//  5 
		{"$6",		"$A2",		"$F6"		},	//  6 
		{"$7",		"$A3",		"$F7"		},	//  7 
		{"$8",		"$T0",		"$F8"		},	//  8 
		{"$9",		"$T1",		"$F9"		},	//  9 
		{"$10",		"$T2",		"$F10"		},	// 10 
		{"$11",		"$T3",		"$F11"		},	// 11 
		{"$12",		"$T4",		"$F12"		},	// 12 
		{"$13",		"$T5",		"$F13"		},	// 13 
		{"$14",		"$T6",		"$F14"		},	// 14 
		{"$15",		"$T7",		"$F15"		},	// 15 
		{"$16",		"$S0",		"$F16"		},	// 16 
		{"$17",		"$S1",		"$F17"		},	// 17 
		{"$18",		"$S2",		"$F18"		},	// 18 
		{"$19",		"$S3",		"$F19"		},	// 19 
		{"$20",		"$S4",		"$F20"		},	// 20 
		{"$21",		"$S5",		"$F21"		},	// 21 
		{"$22",		"$S6",		"$F22"		},	// 22 
		{"$23",		"$S7",		"$F23"		},	// 23 
		{"$24",		"$T8",		"$F24"		},	// 24 
		{"$25",		"$T9",		"$F25"		},	// 25 
		{"$26",		"$K0",		"$F26"		},	// 26 
		{"$27",		"$K1",		"$F27"		},	// 27 
		{"$28",		"$GP",		"$F28"		},	// 28 
		{"$29",		"$SP",		"$F29"		},	// 29 
		{"$30",		"$FP",		"$F30"		},	// 30 
		{"$31",		"$RA",		"$F31"		},	// 31 
		{"$PC"							},	// 32 
		{"$HI"							},	// 33 
		{"$LO"							}	// 34 
	};

	/**
	 * Must equal the row count of REG_ID.
	 */
	public static final int NUM_REGS = 35;

	/**
	 * Replaced by a new array on every reset.
	 */
	public int[] iaReg;

	public RegisterFile()
	{
		// Starts with all registers zero, as after a reset.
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
	 * (e.g. $t0, $8, $pc, $f2, etc.)
	 * 
	 * Returns -1 if register not found.
	 * Not case sensitive.
	 */
	public static int iRegLiteralToID(String reg)
	{
		// Because rows 0 to 31 also list $F0 to $F31, "$f2" gives 2 here, the same ID Coprocessor1
		// gives it.
		return iRegLiteralToID(REG_ID, reg);
	}

	/**
	 * Looks the literal up in the given table of a register bank; shared with Coprocessor1.
	 */
	static int iRegLiteralToID(String[][] table, String reg)
	{
		// Upper-casing before comparing is why the table holds only upper-case literals. A null
		// literal throws here.
		reg = reg.toUpperCase().trim();

	    // Returns the first row holding the literal. PC, HI and LO are reachable only by name,
	    // since "$32" to "$34" appear nowhere.
	    for (int i = 0; i < table.length; i++)
	    	for (int j = 0; j < table[i].length; j++)
	    		if (reg.equals(table[i][j]))
	    			return i;

		// -1 covers both unknown names and numbers past the table.
		return -1;
	}
}

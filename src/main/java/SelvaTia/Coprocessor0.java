package SelvaTia;

/**
 * Coprocessor 0 functionality and data.
 */
public class Coprocessor0
{
	/**
	 * Row index is the register number; each row lists the accepted literals, numeric first and
	 * then a name if any, so unnamed registers match only by number.
	 */
	public static final String[][] REG_ID = {
		{"$0",		"$INDEX"		},	//  0 
		{"$1",		"$RANDOM"		},	//  1 
		{"$2",		"$ENTRYLO0"		},	//  2 
		{"$3",		"$ENTRYLO1"		},	//  3 
		{"$4",		"$CONTEXT"		},	//  4 
		{"$5",		"$PAGEMASK"		},	//  5 
		{"$6",		"$WIRES"		},	//  6 
		{"$7"							},	//  7 
		{"$8",		"$BADVADDR"		},	//  8 
		{"$9",		"$COUNT"		},	//  9 
		{"$10",		"$ENTRYHI"		},	// 10 
		{"$11",		"$COMPARE"		},	// 11 
		{"$12",		"$SR"			},	// 12 
		{"$13",		"$CAUSE"		},	// 13 
		{"$14",		"$EPC"			},	// 14 
		{"$15",		"$PRID"			},	// 15 
		{"$16",		"$CONFIG"		},	// 16 
		{"$17",		"$LLADDR"		},	// 17 
		{"$18",		"$WATCHLO"		},	// 18 
		{"$19",		"$WATCHHI"		},	// 19 
		{"$20"							},	// 20 
		{"$21"							},	// 21 
		{"$22"							},	// 22 
		{"$23"							},	// 23 
		{"$24"							},	// 24 
		{"$25"							},	// 25 
		{"$26",		"$ECC"			},	// 26 
		{"$27",		"$CACHEERR"		},	// 27 
		{"$28",		"$TAGLO"		},	// 28 
		{"$29",		"$TAGHI"		},	// 29 
		{"$30",		"$ERROREPC"		},	// 30 
		{"$31"							}	// 31 
	};
	
	/**
	 * Must equal the row count of REG_ID, since iRegLiteralToID returns row indexes that index
	 * iaReg.
	 */
	public static final int NUM_REGS = 32;
	
	public static final int R_INDEX = 0;
	public static final int R_RANDOM = 1;
	public static final int R_ENTRYLO0 = 2;
	public static final int R_ENTRYLO1 = 3;
	public static final int R_CONTEXT = 4;
	public static final int R_PAGEMASK = 5;
	public static final int R_WIRES = 6;
	public static final int R_BADVADDR = 8;
	public static final int R_COUNT = 9;
	public static final int R_ENTRYHI = 10;
	public static final int R_COMPARE = 11;
	public static final int R_SR = 12;
	public static final int R_CAUSE = 13;
	public static final int R_EPC = 14;
	public static final int R_PRID = 15;		//		Implementation / revision.
	public static final int R_CONFIG = 16;
	public static final int R_LLADDR = 17;
	public static final int R_WATCHLO = 18;
	public static final int R_WATCHHI = 19;
	public static final int R_ECC = 26;
	public static final int R_CACHEERR = 27;
	public static final int R_TAGLO = 28;
	public static final int R_TAGHI = 29;
	public static final int R_ERROREPC = 30;
	
	/**
	 * Public, and replaced by a new array on every reset, so a reference held before reset no
	 * longer reflects the registers.
	 */
	public int[] iaReg;
	
	public static final int EXCCODE_Int = 0;		//  Interrupt
	public static final int EXCCODE_Mod = 1;		//  TLB modification
	public static final int EXCCODE_TLBL = 2;		//  TLB load
	public static final int EXCCODE_TLBS = 3;		//  TLB store
	public static final int EXCCODE_AdEL = 4;		//  Address error (load)
	public static final int EXCCODE_AdES = 5;		//  Address error (store)
	public static final int EXCCODE_IBE = 6;		//  Bus error (instruction)
	public static final int EXCCODE_DBE = 7;		//  Bus error (data)
	public static final int EXCCODE_Syscall = 8;	//  System call
	public static final int EXCCODE_Bp = 9;			//  Breakpoint
	public static final int EXCCODE_RI = 10;		//  Reserved instruction
	public static final int EXCCODE_CpU = 11;		//  Coprocessor unusable
	public static final int EXCCODE_Ov = 12;		//  Arithmetic overflow
	public static final int EXCCODE_TRAP = 13;		//  Trap
	public static final int EXCCODE_VCEI = 14;		//  Virtual coherency exception (instruction)
	public static final int EXCCODE_FPE = 15;		//  Floating point exception
	public static final int EXCCODE_C2E = 16;		//  Coprocessor 2 exception
	public static final int EXCCODE_Watch = 23;		//  Reference to WatchHi/WatchLo address
	public static final int EXCCODE_VCED = 31;		//  Virtual coherency exception (data)

	public Coprocessor0()		
	{
		reset();
	}
		
	/**
	 * Clears all registers to zero and then sets the fixed PRID and SR values; these two writes
	 * must follow the allocation.
	 */
	public void reset()			
	{
		iaReg = new int[NUM_REGS];
		iaReg[R_PRID] = 0x00000101;
		iaReg[R_SR] = 0x2000FF00;
	}
	
	/**
	 * Gets the integer value at this register.
	 */
	public int iGetReg(int index)
	{
		return iaReg[index];
	}	
		
	public void setReg(int index, int value)
	{
		iaReg[index] = value;
	}
	
	/**
	 * Returns the register index as specified in the given literal
	 * (e.g. $SR, $1, $2, $EPC, etc.)
	 * 
	 * Returns -1 if register not found.
	 * Not case sensitive.
	 */
	public static int iRegLiteralToID(String reg)
	{
		// Uppercasing and trimming make "$sr", " $SR" and "$12" all return 12; a null argument
		// throws NullPointerException.
		reg = reg.toUpperCase().trim();

	    for (int i = 0; i < REG_ID.length; i++)
	    	for (int j = 0; j < REG_ID[i].length; j++)
	    		if (reg.equals(REG_ID[i][j]))
	    			return i;
		
		return -1;
	}
}

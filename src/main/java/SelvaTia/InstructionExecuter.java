/*
 * Executes one decoded MIPS-style instruction against the simulator's State: it reads and writes
 * general, HI/LO, coprocessor 0 and 1 (floating point) registers, memory, and the program counter.
 * iExecute is the entry point. It clears the shared iExecuteResult, hands the decode buffer to
 * execute, and converts that field into a negative or zero return code. execute dispatches on the
 * primary opcode and hands grouped encodings to the Multi1, Multi2 and MultiZ handlers. The MultiZ
 * handler can go on to the floating point handlers. A system call does not perform I/O here. It
 * raises a flag in State and returns ERR_SYSCALL, so the caller can service the request.
 */
package SelvaTia;

/** The InstructionExecuter class provides methods for executing an
  instruction.
  */
public class InstructionExecuter
{
  /**
   * System call numbers. performSystemCall compares them with the value read from general register
   * 2 when a syscall executes.
   */
  public static final int SC_PRINT_INT = 1;
  public static final int SC_PRINT_FLOAT = 2;
  public static final int SC_PRINT_DOUBLE = 3;
  public static final int SC_PRINT_STRING = 4;
  public static final int SC_READ_INT = 5;
  public static final int SC_READ_FLOAT = 6;
  public static final int SC_READ_DOUBLE = 7;
  public static final int SC_READ_STRING = 8;
  public static final int SC_SBRK = 9;
  public static final int SC_EXIT = 10;

  /**
   * Primary opcode values, compared with bDecode.opcode in execute. The MULTI values route to
   * handlers that decode a second field.
   */
  public static final int OP_MULTI_1 = 0x00;
  public static final int OP_MULTI_2 = 0x01;
  public static final int OP_J = 0x02;
  public static final int OP_JAL = 0x03;
  public static final int OP_BEQ = 0x04;
  public static final int OP_BNE = 0x05;
  public static final int OP_BLEZ = 0x06;
  public static final int OP_BGTZ = 0x07;
  public static final int OP_ADDI = 0x08;
  public static final int OP_ADDIU = 0x09;
  public static final int OP_SLTI = 0x0a;
  public static final int OP_SLTIU = 0x0b;
  public static final int OP_ANDI = 0x0c;
  public static final int OP_ORI = 0x0d;
  public static final int OP_XORI = 0x0e;
  public static final int OP_LUI = 0x0f;
  public static final int OP_MULTI_3 = 0x10;
  public static final int OP_MULTI_4 = 0x11;
  public static final int OP_MULTI_5 = 0x12;
  public static final int OP_MULTI_6 = 0x13;
  public static final int OP_LB = 0x20;
  public static final int OP_LH = 0x21;
  public static final int OP_LWL = 0x22;
  public static final int OP_LW = 0x23;
  public static final int OP_LBU = 0x24;
  public static final int OP_LHU = 0x25;
  public static final int OP_LWR = 0x26;
  public static final int OP_SB = 0x28;
  public static final int OP_SH = 0x29;
  public static final int OP_SWL = 0x2a;
  public static final int OP_SW = 0x2b;
  public static final int OP_SWR = 0x2e;
  public static final int OP_LWC0 = 0x30;
  public static final int OP_LWC1 = 0x31;
  public static final int OP_LWC2 = 0x32;
  public static final int OP_LWC3 = 0x33;
  public static final int OP_SWC0 = 0x38;
  public static final int OP_SWC1 = 0x39;
  public static final int OP_SWC2 = 0x3a;
  public static final int OP_SWC3 = 0x3b;

  /**
   * Function-field values, used by executeMulti1Instruction when the primary opcode is OP_MULTI_1.
   */
  public static final int OP_SLL = 0x00;
  public static final int OP_SRL = 0x02;
  public static final int OP_SRA = 0x03;
  public static final int OP_SLLV = 0x04;
  public static final int OP_SRLV = 0x06;
  public static final int OP_SRAV = 0x07;
  public static final int OP_JR = 0x08;
  public static final int OP_JALR = 0x09;
  public static final int OP_SYSCALL = 0x0c;
  public static final int OP_BREAK = 0x0d;
  public static final int OP_MFHI = 0x10;
  public static final int OP_MTHI = 0x11;
  public static final int OP_MFLO = 0x12;
  public static final int OP_MTLO = 0x13;
  public static final int OP_MULT = 0x18;
  public static final int OP_MULTU = 0x19;
  public static final int OP_DIV = 0x1a;
  public static final int OP_DIVU = 0x1b;
  public static final int OP_ADD = 0x20;
  public static final int OP_ADDU = 0x21;
  public static final int OP_SUB = 0x22;
  public static final int OP_SUBU = 0x23;
  public static final int OP_AND = 0x24;
  public static final int OP_OR = 0x25;
  public static final int OP_XOR = 0x26;
  public static final int OP_NOR = 0x27;
  public static final int OP_SLT = 0x2a;
  public static final int OP_SLTU = 0x2b;

  /**
   * Values of the rt field that select the branch kind when the primary opcode is OP_MULTI_2.
   */
  public static final int OP_BLTZ = 0x00;
  public static final int OP_BGEZ = 0x01;
  public static final int OP_BLTZAL = 0x10;
  public static final int OP_BGEZAL = 0x11;

  /**
   * Values of the rs field that executeMultiZInstruction uses to choose a coprocessor move, a
   * condition branch or an arithmetic group.
   */
  public static final int OP_MFCZ = 0x00;
  public static final int OP_CFCZ = 0x02;
  public static final int OP_MTCZ = 0x04;
  public static final int OP_CTCZ = 0x06;

  /**
   * rs value that selects the floating point condition branch in executeMultiZInstruction. Bit 16
   * of the raw instruction picks its sense.
   */
  public static final int OP_MULTI_7 = 0x08;

  /**
   * rs values that route coprocessor instructions on to executeMiscInstruction (coprocessor 0) or
   * to the single- and double-precision handlers (coprocessor 1).
   */
  public static final int OP_COPZ_1 = 0x10;
  public static final int OP_COPZ_2 = 0x11;

  public static final int OP_TLBR = 0x01;
  public static final int OP_TLBWL = 0x02;
  public static final int OP_TLBWR = 0x06;
  public static final int OP_TLBP = 0x08;
  public static final int OP_RFE = 0x10;

  /**
   * Function-field values shared by executeFPSInstruction and executeFPDInstruction. Only some of
   * the compare codes have a case, and the rest reach unknownOpcode.
   */
  public static final int OP_ADD_F = 0x00;
  public static final int OP_SUB_F = 0x01;
  public static final int OP_MUL_F = 0x02;
  public static final int OP_DIV_F = 0x03;
  public static final int OP_ABS_F = 0x05;
  public static final int OP_MOV_F = 0x06;
  public static final int OP_NEG_F = 0x07;
  public static final int OP_CVT_S_F = 0x20;
  public static final int OP_CVT_D_F = 0x21;
  public static final int OP_CVT_W_F = 0x24;
  public static final int OP_C_F_F = 0x30;
  public static final int OP_C_UN_F = 0x31;
  public static final int OP_C_EQ_F = 0x32;
  public static final int OP_C_UEQ_F = 0x33;
  public static final int OP_C_OLT_F = 0x34;
  public static final int OP_C_ULT_F = 0x35;
  public static final int OP_C_OLE_F = 0x36;
  public static final int OP_C_ULE_F = 0x37;
  public static final int OP_C_ST_F = 0x38;
  public static final int OP_C_NGLE_F = 0x39;
  public static final int OP_C_SEQ_F = 0x3a;
  public static final int OP_C_NGL_F = 0x3b;
  public static final int OP_C_LT_F = 0x3c;
  public static final int OP_C_NGE_F = 0x3d;
  public static final int OP_C_LE_F = 0x3e;
  public static final int OP_C_NGT_F = 0x3f;

  /**
   * Format selectors passed to executeFPInstruction to choose single or double precision.
   */
  public static final int FP_S = 0x00;
  public static final int FP_D = 0x01;

  // Error messages
  public static final int UNDEFINED_DIVIDE = 0;

  /**
   * The simulator is consulted for its State and, before any floating point instruction, for
   * whether floating point hardware is present.
   */
  private Simulator simulator;
  private State state;
  private StateHistoryBuffer stateHistoryBuffer;

  private boolean bInvalidOpcodeDetected;

  /**
   * Outcome of the instruction being executed. Every handler shares this field: iExecute resets
   * it, nested handlers overwrite it, and iExecute reads it afterwards.
   */
  private int iExecuteResult;
  /**
   * Internal outcome codes. iExecute maps them to return values 0, -2, -4, -5, -6, -7 and -8 in
   * that order.
   */
  private static final int ERR_NONE = 0;
  private static final int ERR_INVALID_OPCODE = 1;
  private static final int ERR_FP_HARDWARE_REQUIRED = 2;
  private static final int ERR_SYSCALL = 3;
  private static final int ERR_BREAK = 4;
  private static final int ERR_OVERFLOW = 5;
  private static final int ERR_FP_EXCEPTION = 6;

  /**
   * Requires a simulator whose getState is usable at construction time.
   */
  public InstructionExecuter(StateHistoryBuffer sHB, Simulator sim)
    {
    simulator = sim;

    // The State is fetched once here, so every later instruction reads and writes this same
    // object.
    state = simulator.getState();

    stateHistoryBuffer = sHB;
    }
  /** The status method provides one way of communicating with the user
    interface. The returned status string may be presented by the user
    interface to the user.

    - status - A message about the status of the simulation.
    */
  public void status(String status)
    {
    // Writes to standard output, so status text goes to the console rather than to any returned
    // value.
    System.out.println(status);
    }

  private void unknownOpcode()
    {
    status("UNKOWN OPCODE");

    // A later assignment in the same instruction could replace this code, but each caller breaks
    // out right after calling here. This assignment replaces ERR_SYSCALL when a syscall number has
    // no case.
    iExecuteResult = ERR_INVALID_OPCODE;
    }
  /** iExecute executes an instruction and returns a result
	 */
	public int iExecute(InstructionDecodeBuffer bDecode)
    {
	  // Stays -3 only if no case of the mapping switch assigns it. The default branch also sets -3
	  // for an unrecognised internal code.
	  int iResult = -3;

    // Cleared first so that an outcome from the previous instruction cannot leak into this one.
    // Handlers assign it only on a failure or a syscall.
    iExecuteResult = ERR_NONE;

    // Any exception thrown while executing, for example from State on a bad register index or
    // address, becomes return value -1, and iExecuteResult is then ignored. Register or memory
    // writes made before the throw are not undone here.
    try{execute(bDecode);}
    catch (Exception e)
      {
      System.err.println("INTERNAL ERROR: "+e); return -1;
      }

    // Map local iExecuteResult to result code.
    switch (iExecuteResult)
      {
      case ERR_NONE:
        iResult = 0; break;
      case ERR_INVALID_OPCODE:
        iResult = -2; break;
      case ERR_FP_HARDWARE_REQUIRED:
        iResult = -4; break;
      case ERR_SYSCALL:
        iResult = -5; break;
      case ERR_BREAK:
        iResult = -6; break;
      case ERR_OVERFLOW:
        iResult = -7; break;
      case ERR_FP_EXCEPTION:
        iResult = -8; break;
      default:
        // Reached only if some handler stored a code outside the ERR_ constants listed above.
        System.err.println("EXECUTE ERROR: "+iExecuteResult);
        iResult = -3;
        break;
      }

    return iResult;
	  }
  /** execute executes an instruction
	 */
	private void execute(InstructionDecodeBuffer bDecode)
    {
    bInvalidOpcodeDetected = false;

    // The primary opcode selects either a direct case or a handler that decodes a further field.
    // Immediate instructions write rt, while register-form instructions in the helpers write rd.
    switch (bDecode.opcode)
      {
      case OP_MULTI_1: executeMulti1Instruction(bDecode); break;

      case OP_MULTI_2: executeMulti2Instruction(bDecode); break;

      case OP_J:
        {
        // The target field is a word index, so it is multiplied by 4 to get a byte address. For
        // example, target 0x100 gives PC 0x400, and nothing from the current PC is combined in.
        int r = bDecode.target*4;

      state.setRegister(State.PROGRAM_COUNTER, r);
        }
        break;

      case OP_JAL:
        {
        // The PC is read before it is overwritten, so the return address register receives the PC
        // value held when this instruction runs.
        int pc = state.iGetRegister(State.PROGRAM_COUNTER);

        int r = bDecode.target*4;

        state.setRegister(State.RETURN_ADDRESS_REGISTER, pc);

        state.setRegister(State.PROGRAM_COUNTER, r);
        }
        break;

      case OP_BEQ:
        {
        if (state.iGetRegister(bDecode.rs) == state.iGetRegister(bDecode.rt))
          {
        // Each conditional branch takes the current PC minus 4 as its base and adds the word
        // offset times 4. For example, with PC 0x1008 and offset 3 the new PC is 0x1004 + 12 =
        // 0x1010, and a negative offset branches backwards. When the branch is not taken the PC is
        // left unchanged.
        int npc = state.iGetRegister(State.PROGRAM_COUNTER) - 4;

          int r = npc + (bDecode.offset*4);

      state.setRegister(State.PROGRAM_COUNTER, r);
          } 
        }
        break;

      case OP_BNE:
        {
        if (state.iGetRegister(bDecode.rs) != state.iGetRegister(bDecode.rt))
          {
        int npc = state.iGetRegister(State.PROGRAM_COUNTER) - 4;

          int r = npc + (bDecode.offset*4);

      state.setRegister(State.PROGRAM_COUNTER, r);
          } 
        }
        break;

      case OP_BLEZ:
        {
        // This is a signed comparison, so a register holding 0x80000000 counts as negative and the
        // branch is taken.
        if (state.iGetRegister(bDecode.rs) <= 0)
          {
        int npc = state.iGetRegister(State.PROGRAM_COUNTER)-4;

          int r = npc + (bDecode.offset*4);

      state.setRegister(State.PROGRAM_COUNTER, r);
          } 
        }
        break;

      case OP_BGTZ:
        {
        if (state.iGetRegister(bDecode.rs) > 0)
          {
        int npc = state.iGetRegister(State.PROGRAM_COUNTER)-4;

          int r = npc + (bDecode.offset*4);

      state.setRegister(State.PROGRAM_COUNTER, r);
          } 
        }
        break;

      case OP_ADDI:
        {
        int x = state.iGetRegister(bDecode.rs);

        // Casting to short sign-extends the 16-bit immediate. For example, 0xfffe becomes -2, so
        // ADDI with rs = 5 yields 3.
        int y = (short)bDecode.imm;

        int r = x + y;

        // Signed overflow has happened only when both operands share a sign and the sum's sign
        // differs. For example, 0x7fffffff + 1 gives 0x80000000, which is negative from two
        // non-negative operands.
        if (((x >= 0)&(y >= 0)&(r < 0))|((x < 0)&(y < 0)&(r >= 0)))
          {
          iExecuteResult = ERR_OVERFLOW;

          // This break leaves the switch without writing rt, so the destination keeps its old
          // value and iExecute returns -7.
          break;
          }

      state.setRegister(bDecode.rt, r);
          } 
        break;

      case OP_ADDIU:
        {
        int x = state.iGetRegister(bDecode.rs);

        // Unlike ADDI, this sum wraps silently. For example, 0x7fffffff + 1 stores 0x80000000 and
        // reports no error.
        int r = x + (short)bDecode.imm;
          
        state.setRegister(bDecode.rt, r);
          } 
        break;

      case OP_SLTI:
        {
        int x = state.iGetRegister(bDecode.rs);

        // This is a signed comparison with the sign-extended immediate. For example, with rs = -5
        // and imm 0xfffe (-2), rt becomes 1.
        int r = 0; if (x < (short)bDecode.imm) r = 1;

        state.setRegister(bDecode.rt, r);
          } 
        break;

      case OP_SLTIU:
        {
        long x = state.iGetRegister(bDecode.rs) & 0xffffffffL;

        // The immediate is sign-extended as in SLTI, then both sides are compared as unsigned
        // 32-bit values inside a long.
        long y = (short)bDecode.imm & 0xffffffffL;

        // For example, imm 0xffff becomes 0xffffffff, so every rs value except 0xffffffff sets rt
        // to 1.
        int r = 0; if (x < y) r = 1;

        state.setRegister(bDecode.rt, r);
          } 
        break;

      case OP_ANDI:
        {
        // The immediate is used as held in the decode buffer, without the short cast used by ADDI.
        // ORI and XORI below do the same.
        int r = state.iGetRegister(bDecode.rs) & bDecode.imm;

        state.setRegister(bDecode.rt, r);
          } 
        break;

      case OP_ORI:
        {
        int r = state.iGetRegister(bDecode.rs) | bDecode.imm;

        state.setRegister(bDecode.rt, r);
          } 
        break;

      case OP_XORI:
        {
        int r = state.iGetRegister(bDecode.rs) ^ bDecode.imm;

        state.setRegister(bDecode.rt, r);
          } 
        break;

      case OP_LUI:
        {
        // The shift binds tighter than the mask, so the 16-bit immediate moves into the upper half
        // and the lower half is zero. For example, imm 0x1234 gives 0x12340000.
        int r = bDecode.imm << 16 & 0xffff0000;

        state.setRegister(bDecode.rt, r);
          } 
        break;

      // The second argument is the coprocessor number, 0 to 3, which executeMultiZInstruction uses
      // to choose the register file.
      case OP_MULTI_3: executeMultiZInstruction(bDecode, 0); break;

      case OP_MULTI_4: executeMultiZInstruction(bDecode, 1); break;

      case OP_MULTI_5: executeMultiZInstruction(bDecode, 2); break;

      case OP_MULTI_6: executeMultiZInstruction(bDecode, 3); break;

      case OP_LB:
        {
        int x = state.iGetRegister(bDecode.rs);

        // Widening the byte to int sign-extends it. For example, memory byte 0x80 stores
        // 0xffffff80 (-128) in rt.
        byte b = state.loadByte(bDecode.offset+x);

        state.setRegister(bDecode.rt, b);
          } 
        break;

      case OP_LH:
        {
        int x = state.iGetRegister(bDecode.rs);

        // The (short) cast sign-extends the halfword.
        int hw = (short)state.loadHalfWord(bDecode.offset + x);

        state.setRegister(bDecode.rt, hw);
          } 
        break;

      case OP_LWL:
        {
        // LWL collects bytes from ma downward, placing the first at bits 24–31 and each lower
        // address 8 bits lower. For example, ma 0x1002 loads 0x1002, 0x1001 and 0x1000 into shifts
        // 24, 16 and 8. Lanes that are not loaded stay zero in the value written to rt.
        int ma = bDecode.offset + state.iGetRegister(bDecode.rs);

        int s = 24;
        
        int w = 0;

        do
          {
          byte b = state.loadByte(ma);

          w = w | ((b & 0x000000ff) << s);

          // The loop ends after loading the byte at a word-aligned address, so it runs between one
          // and four times depending on the low two bits of ma.
          if ((ma&0x3) == 0) break;

          ma--; s = s - 8;
          } 
        while (true);

        state.setRegister(bDecode.rt, w);
        }
        break;

      case OP_LW:
        {
        int x = state.iGetRegister(bDecode.rs);

        int w = state.loadWord(bDecode.offset + x);

        state.setRegister(bDecode.rt, w);
          } 
        break;

      case OP_LBU:
        {
        int x = state.iGetRegister(bDecode.rs);

        // Masking after widening removes the sign extension. For example, byte 0x80 stores
        // 0x00000080 (128).
        int w = state.loadByte(bDecode.offset+x) & 0x000000ff;

        state.setRegister(bDecode.rt, w);
          } 
        break;

      case OP_LHU:
        {
        int x = state.iGetRegister(bDecode.rs);

        // The mask keeps only the low 16 bits, so halfword 0x8000 stores 32768 rather than the
        // negative value LH would produce.
        int hw = state.loadHalfWord(bDecode.offset + x) & 0x0000ffff;

        state.setRegister(bDecode.rt, hw);
          } 
        break;

      case OP_LWR:
        {
        // Collects bytes from ma upward, filling lanes from bit 0. It stops after loading the
        // last byte of ma's word. For example, ma 0x1001 reads 0x1001, 0x1002 and 0x1003 into
        // shifts 0, 8 and 16.
        int ma = bDecode.offset + state.iGetRegister(bDecode.rs);

        int s = 0;
        
        int w = 0;

        do
          {
          byte b = state.loadByte(ma);

          w = w | ((b & 0x000000ff) << s);

          if ((ma&0x3) == 3) break;

          ma++; s = s + 8;
          } 
        while (true);

        state.setRegister(bDecode.rt, w);
        }
        break;

      case OP_SB:
        {
        int x = state.iGetRegister(bDecode.rs);

        // Only the low byte of rt is stored. For example, rt 0x12345678 writes 0x78.
        byte b = (byte)(state.iGetRegister(bDecode.rt) & 0x000000ff);

        int ma = bDecode.offset+x;

        state.storeByte(ma,b);
          } 
        break;

      case OP_SH:
        {
        int x = state.iGetRegister(bDecode.rs);

        // Only the low 16 bits of rt are passed to storeHalfWord. For example, rt 0x12345678
        // passes 0x5678.
        int hw = state.iGetRegister(bDecode.rt) & 0x0000ffff;

        int ma = bDecode.offset+x;

        state.storeHalfWord(ma,hw);          
          } 
        break;

      case OP_SW:
        {
        int x = state.iGetRegister(bDecode.rs);

        int w = state.iGetRegister(bDecode.rt);

        int ma = bDecode.offset+x;

        state.storeWord(ma,w);
          } 
        break;

      case OP_LWC0:
        {
        int x = state.iGetRegister(bDecode.rs);

        int w = state.loadWord(bDecode.offset + x);

        // The loaded word goes into coprocessor 0 register rt rather than a general register. LWC1
        // below uses the coprocessor 1 file instead.
        state.setCP0Register(bDecode.rt, w);
          } 
        break;

      case OP_LWC1:
        {
        int x = state.iGetRegister(bDecode.rs);

        int w = state.loadWord(bDecode.offset + x);

        state.setCP1Register(bDecode.rt, w);
          } 
        break;

      case OP_SWC0:
        {
        int x = state.iGetRegister(bDecode.rs);

        // The stored value comes from coprocessor 0 register rt, at the same address calculation
        // used for loads.
        int w = state.iGetCP0Register(bDecode.rt);

        int ma = bDecode.offset+x;

        state.storeWord(ma,w);
          } 
        break;

      case OP_SWC1:
        {
        int x = state.iGetRegister(bDecode.rs);

        int w = state.iGetCP1Register(bDecode.rt);

      state.storeWord(bDecode.offset + x, w);
          } 
        break;

      default:
        {
        // Any primary opcode without a case here reaches this path, including several declared
        // above such as OP_SWL, OP_SWR, OP_LWC2 and OP_SWC3.
        unknownOpcode();
        }
        break;
      }
    }
  /** executeMulti1Instruction executes one of an opcode redifined
  	instructions
	*/
  private void executeMulti1Instruction(InstructionDecodeBuffer bDecode)
    {
    // Handles register-format instructions selected by funct. Their results go to rd.
    switch (bDecode.funct)
	    {
      case OP_SLL:
        {
        // The shift amount comes from the instruction's shamt field. SLLV below takes it from a
        // register instead.
        int r = state.iGetRegister(bDecode.rt)<<bDecode.shamt;

        state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_SRL:
        {
        int r = state.iGetRegister(bDecode.rt)>>>bDecode.shamt;

        state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_SRA:
        {
        int r = state.iGetRegister(bDecode.rt)>>bDecode.shamt;

        state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_SLLV:
        {
        // Java uses only the low 5 bits of an int shift count. For example, rs = 33 shifts by 1,
        // and rs = 32 leaves rt unchanged.
        int r = state.iGetRegister(bDecode.rt)<<state.iGetRegister(bDecode.rs);

        state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_SRLV:
        {
        // The >>> operator fills with zeros, so 0x80000000 >>> 4 gives 0x08000000. SRAV below uses
        // >>, which copies the sign bit and gives 0xf8000000.
        int r = state.iGetRegister(bDecode.rt)>>>state.iGetRegister(bDecode.rs);

        state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_SRAV:
        {
        int r = state.iGetRegister(bDecode.rt)>>state.iGetRegister(bDecode.rs);

        state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_JR:
        {
        int x = state.iGetRegister(bDecode.rs);

        state.setRegister(State.PROGRAM_COUNTER, x);
          } 
        break;

      case OP_JALR:
        {
        // rd is written before rs is read. If rd and rs are the same register, the jump therefore
        // goes to the saved PC value, not to the register's previous contents.
        int ra = state.iGetRegister(State.PROGRAM_COUNTER);

        state.setRegister(bDecode.rd, ra);

        int pc = state.iGetRegister(bDecode.rs);

        state.setRegister(State.PROGRAM_COUNTER, pc);
          } 
        break;

      case OP_SYSCALL:
        {
        // The call number is taken from general register 2. performSystemCall always sets
        // ERR_SYSCALL, or ERR_INVALID_OPCODE for an unknown number.
        int x = state.iGetRegister(2);

        performSystemCall(x);
          } 
        break;

      case OP_BREAK:
        {
        // No register changes. iExecute reports the break as -6.
        iExecuteResult = ERR_BREAK;
          } 
        break;

      case OP_MFHI:
        {
        int r = state.iGetRegister(State.HI_REGISTER);

        state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_MTHI:
        {
        int r = state.iGetRegister(bDecode.rs);

        state.setRegister(State.HI_REGISTER, r);
          } 
        break;

      case OP_MFLO:
        {

        int r = state.iGetRegister(State.LO_REGISTER);

        state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_MTLO:
        {
        int r = state.iGetRegister(bDecode.rs);

        state.setRegister(State.LO_REGISTER, r);
          } 
        break;

      case OP_MULT:
        {
        // Both operands are widened to long before multiplying, so the full 64-bit product is
        // kept. For example, -2 * 3 = -6 gives HI 0xffffffff and LO 0xfffffffa.
        long r = (long) state.iGetRegister(bDecode.rs) * (long) state.iGetRegister(bDecode.rt);

        int hi = (int)((r & 0xffffffff00000000L) >>> 32);

        int lo =  (int) (r & 0x00000000ffffffffL);

        state.setRegister(State.HI_REGISTER, hi);

        state.setRegister(State.LO_REGISTER, lo);
          } 
        break;

      case OP_MULTU:
        {
        // The 0xffffffffL masks treat both registers as unsigned. For example, 0xffffffff * 2 =
        // 0x1fffffffe gives HI 1 and LO 0xfffffffe.
        long x = state.iGetRegister(bDecode.rs) & 0xffffffffL;
        
        long y = state.iGetRegister(bDecode.rt) & 0xffffffffL;

        long r = x * y;

        int hi = (int)((r & 0xffffffff00000000L) >>> 32);

        int lo =  (int) (r & 0x00000000ffffffffL);

        state.setRegister(State.HI_REGISTER, hi);

        state.setRegister(State.LO_REGISTER, lo);
          } 
        break;

      case OP_DIV:
        {
        // Java division truncates toward zero, and the remainder takes the dividend's sign. For
        // example, -7 / 2 stores LO -3 and HI -1.
        long x = state.iGetRegister(bDecode.rs);

        long y = state.iGetRegister(bDecode.rt);

        // A zero divisor leaves HI and LO unchanged and sets no error code, so iExecute returns 0.
        if (y == 0) break;

        state.setRegister(State.LO_REGISTER, (int)(x / y));

        state.setRegister(State.HI_REGISTER, (int)(x % y));
          } 
        break;

      case OP_DIVU:
        {
        // The operands are compared and divided as unsigned 32-bit values. For example, 0xffffffff
        // / 2 gives LO 0x7fffffff and HI 1.
        long x = state.iGetRegister(bDecode.rs) & 0xffffffffL;

        long y = state.iGetRegister(bDecode.rt) & 0xffffffffL;

        if (y == 0) break;

        state.setRegister(State.LO_REGISTER, (int)(x / y));

        state.setRegister(State.HI_REGISTER, (int)(x % y));
          } 
        break;

      case OP_ADD:
        {
        int x = state.iGetRegister(bDecode.rs);

        int y = state.iGetRegister(bDecode.rt);

        int r = x + y;

        // The overflow test is the same as ADDI's. On overflow, rd is not written and the result
        // code becomes ERR_OVERFLOW.
        if (((x >= 0)&(y >= 0)&(r < 0))|((x < 0)&(y < 0)&(r >= 0)))
          {
          iExecuteResult = ERR_OVERFLOW;

          break;
          }

      state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_ADDU:
        {
        // The sum wraps modulo 2^32, with no overflow check.
        int r = state.iGetRegister(bDecode.rs) + state.iGetRegister(bDecode.rt);

      state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_SUB:
        {
        int x = state.iGetRegister(bDecode.rs);

        int y = state.iGetRegister(bDecode.rt);

        int r = x - y;

        // Subtraction overflows only when the operands differ in sign and the result's sign
        // differs from x. For example, 0x7fffffff - (-1) gives 0x80000000, which triggers the
        // error and leaves rd unchanged.
        if (((x >= 0)&(y < 0)&(r < 0))|((x < 0)&(y >= 0)&(r >= 0)))
          {
          iExecuteResult = ERR_OVERFLOW;

          break;
          }

      state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_SUBU:
        {
        int r = state.iGetRegister(bDecode.rs) - state.iGetRegister(bDecode.rt);

        state.setRegister(bDecode.rd, r);
        }
        break;

      case OP_AND:
        {
        int r = state.iGetRegister(bDecode.rs) & state.iGetRegister(bDecode.rt);

      state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_OR:
        {
        int r = state.iGetRegister(bDecode.rs) | state.iGetRegister(bDecode.rt);

        state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_XOR:
        {
        int r = state.iGetRegister(bDecode.rs) ^ state.iGetRegister(bDecode.rt);

        state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_NOR:
        {
        int r = ~(state.iGetRegister(bDecode.rs) | state.iGetRegister(bDecode.rt));

        state.setRegister(bDecode.rd, r);
          } 
        break;

      case OP_SLT:
        {
        // Values read as int keep their sign when widened to long, so this is a signed comparison.
        // For example, -1 < 1 sets rd to 1.
        long x = state.iGetRegister(bDecode.rs);

        long y = state.iGetRegister(bDecode.rt);

        int z = 0; if (x < y) z = 1;

        state.setRegister(bDecode.rd, z);

        } 
        break;

      case OP_SLTU:
        {
        // The 0xffffffffL masks make the comparison unsigned. For example, -1 becomes 0xffffffff,
        // which is larger than 1, so rd is set to 0.
        long x = state.iGetRegister(bDecode.rs) & 0xffffffffL;

        long y = state.iGetRegister(bDecode.rt) & 0xffffffffL;

        int r = 0; if (x < y) r = 1;

        state.setRegister(bDecode.rd, r);
          } 
        break;

      default:
        {
        unknownOpcode();
        }
        break;
      }

    }
  /** executeMulti2Instruction executes an instruction identified by the
    rt field of the decode buffer.
	*/
  private void executeMulti2Instruction(InstructionDecodeBuffer bDecode)
    {
    // For this opcode the rt field selects the branch kind rather than naming a register. The
    // operand is always rs.
    switch (bDecode.rt)
      {
      case OP_BLTZ:
        {
        if (state.iGetRegister(bDecode.rs) < 0)
          {
        // The branch target is computed as for BEQ: the current PC minus 4, plus offset times 4.
        int npc = state.iGetRegister(State.PROGRAM_COUNTER)-4;

          int r = npc + (bDecode.offset*4);

  	      state.setRegister(State.PROGRAM_COUNTER, r);
          } 
        }
        break;


      case OP_BGEZ:
        {
        if (state.iGetRegister(bDecode.rs) >= 0)
          {
        int npc = state.iGetRegister(State.PROGRAM_COUNTER)-4;

          int r = npc + (bDecode.offset*4);

  	      state.setRegister(State.PROGRAM_COUNTER, r);
          } 
        }
        break;

      case OP_BLTZAL:
        {
        if (state.iGetRegister(bDecode.rs) < 0)
          {
        // The link register is written only when the branch is taken, and it receives the PC value
        // before adjustment. The target still subtracts 4 from that value. BGEZAL below follows
        // the same order.
        int npc = state.iGetRegister(State.PROGRAM_COUNTER);

        state.setRegister(State.RETURN_ADDRESS_REGISTER, npc);

          int r = (npc-4) + (bDecode.offset*4);

  	      state.setRegister(State.PROGRAM_COUNTER, r);
          } 
        }
        break;

      case OP_BGEZAL:
        {
        if (state.iGetRegister(bDecode.rs) >= 0)
          {
        int npc = state.iGetRegister(State.PROGRAM_COUNTER);

        state.setRegister(State.RETURN_ADDRESS_REGISTER, npc);

          int r = (npc-4) + (bDecode.offset*4);

  	      state.setRegister(State.PROGRAM_COUNTER, r);
          } 
        }
        break;

      default:
        {
        unknownOpcode();
        }
        break;
      }
    }
  /** executeMultiZInstruction executes a coprocessor instruction identified
    by the rs field of the decode buffer and the coprocessor number z.
	*/
  private void executeMultiZInstruction(InstructionDecodeBuffer bDecode, int z)
    {
    // The rs field selects the operation, and z selects the coprocessor. Only coprocessors 0 and 1
    // have register files here.
    switch (bDecode.rs)
      {
      case OP_MFCZ:
        {
        // This moves coprocessor register rd into general register rt. For coprocessors 2 and 3
        // the instruction is reported as invalid.
        switch (z)
          {
          case 0:
            {
              int r = state.iGetCP0Register(bDecode.rd);

              state.setRegister(bDecode.rt, r);
            }
            break;

          case 1:
            {
              int r = state.iGetCP1Register(bDecode.rd);

              state.setRegister(bDecode.rt, r);
            }
            break;
          default:
            {
            unknownOpcode();
            }
            break;
          }
        }
        break;

      case OP_CFCZ:
        // This encoding changes no state, so iExecute returns 0.
        break;

      case OP_MTCZ:
        {
        switch (z)
          {
          case 0:
            {
              // This moves general register rt into coprocessor register rd, the reverse of the
              // MFCZ case.
              int r = state.iGetRegister(bDecode.rt);

              state.setCP0Register(bDecode.rd, r);
            }
            break;

          case 1:
            {
              int r = state.iGetRegister(bDecode.rt);

              state.setCP1Register(bDecode.rd, r);
            }
            break;
          default:
            {
            unknownOpcode();
            }
            break;
          }
        }
        break;

      case OP_MULTI_7:
        {
        // Bit 16 of the raw instruction chooses between the two branch forms. Both forms read bit
        // 23 of the floating point control register, which the compare instructions write. They
        // differ only in the last argument passed to Utility.bBitSet.
        if (Utility.bBitSet(bDecode.rawInstruction, 16, false))
          {
          switch (z)
            {
            case 1:
              {
              // The branch is defined only for coprocessor 1. The target is computed as for the
              // integer branches: the current PC minus 4, plus offset times 4.
              int fcr = state.iGetCP1Register(State.FP_CONTROL_REGISTER);

              boolean cc = Utility.bBitSet(fcr, 23, false);

              if (cc) { int npc = state.iGetRegister(State.PROGRAM_COUNTER)-4;

                int r = npc + (bDecode.offset*4);

                state.setRegister(State.PROGRAM_COUNTER, r);
                }
              }
              break;
            default:
              {
              unknownOpcode();
              }
              break;
            }
          }
        else
          {
          switch (z)
            {
            case 1:
              {
              int fcr = state.iGetCP1Register(State.FP_CONTROL_REGISTER);

              boolean cc = Utility.bBitSet(fcr, 23, true);

              if (cc)
                { int npc = state.iGetRegister(State.PROGRAM_COUNTER)-4;

                int r = npc + (bDecode.offset*4);

                state.setRegister(State.PROGRAM_COUNTER, r);
                }
              }
              break;
            default:
              {
              unknownOpcode();
              }
              break;
            }
          }
        }
        break;

      case OP_COPZ_1:
        {
        switch (z)
          {
          case 0: executeMiscInstruction(bDecode); break;

          case 1: executeFPInstruction(bDecode, FP_S); break;

          // With coprocessor 2 or 3 this encoding does nothing and sets no error, unlike OP_COPZ_2
          // below.
          default:
            break;
          }
        }
        break;

      case OP_COPZ_2:
        {
        switch (z)
          {
          case 1: executeFPInstruction(bDecode, FP_D); break;

          default:
            {
            unknownOpcode();
            }
            break;
          }
        }
        break;

      default:
        {
        unknownOpcode();
        }
        break;
      }
    }
  /** executeMiscInstruction executes an instruction specified by the funct
    field of the decode buffer
	*/
  private void executeMiscInstruction(InstructionDecodeBuffer bDecode)
    {
    // This switch has no case except the default, so every instruction that reaches here is
    // reported as an invalid opcode.
    switch (bDecode.funct)
      {
      default:
        {
        unknownOpcode();
        }
        break;
      }
    }
  /** executeFPInstruction executes an instruction specified by the format
    parameter.
	*/
  private void executeFPInstruction(InstructionDecodeBuffer bDecode, int format)
    {
    // This check comes before any register access. Without floating point hardware, no register
    // changes and iExecute returns -4.
    if (!simulator.bHasFPA())
      {
      iExecuteResult = ERR_FP_HARDWARE_REQUIRED;

      return;
      }

    // The shown callers pass only FP_S or FP_D, so the default branch is not reached from them.
    switch (format)
      {
      case FP_S: executeFPSInstruction(bDecode); break;

      case FP_D: executeFPDInstruction(bDecode); break;

      default:
        {
        unknownOpcode();
        }
        break;
      }
    }
  /** executeFPSInstruction executes a single precision instruction specified
    by the funct field of the decode buffer.
	*/
  private void executeFPSInstruction(InstructionDecodeBuffer bDecode)
    {
    // The locals start at zero and are assigned only by the cases that read them.
    float fs = 0.0f;

    float ft = 0.0f;

    switch(bDecode.funct)
      {
      case OP_ADD_F: 
        {
        // Each register holds raw IEEE 754 single-precision bits. intBitsToFloat and
        // floatToIntBits convert between those bits and Java floats without changing their value.
        fs = Float.intBitsToFloat(state.iGetCP1Register(bDecode.fs));

        ft = Float.intBitsToFloat(state.iGetCP1Register(bDecode.ft));

        int r = Float.floatToIntBits(fs+ft);

        state.setCP1Register(bDecode.fd, r);
        } 
        break;

      case OP_SUB_F:
        {
        fs = Float.intBitsToFloat(state.iGetCP1Register(bDecode.fs));

        ft = Float.intBitsToFloat(state.iGetCP1Register(bDecode.ft));

        int r = Float.floatToIntBits(fs-ft);

        state.setCP1Register(bDecode.fd, r);
        } 
        break;

      case OP_MUL_F:
        {
        fs = Float.intBitsToFloat(state.iGetCP1Register(bDecode.fs));

        ft = Float.intBitsToFloat(state.iGetCP1Register(bDecode.ft));

        int r = Float.floatToIntBits(fs*ft);

        state.setCP1Register(bDecode.fd, r);
        } 
        break;

      case OP_DIV_F:
        {
        fs = Float.intBitsToFloat(state.iGetCP1Register(bDecode.fs));

        ft = Float.intBitsToFloat(state.iGetCP1Register(bDecode.ft));

        // Both 0.0 and -0.0 compare equal to 0 here. fd keeps its old value, and iExecute returns
        // -8.
        if (ft == 0)
          {
          iExecuteResult = ERR_FP_EXCEPTION;

          break;
          }

        int r = Float.floatToIntBits(fs/ft);

        state.setCP1Register(bDecode.fd, r);
        } 
        break;

      case OP_ABS_F:
        {
        fs = Float.intBitsToFloat(state.iGetCP1Register(bDecode.fs));

        // Math.abs clears the sign, so -0.0 becomes 0.0 and a NaN input stays NaN.
        fs = Math.abs(fs);

        state.setCP1Register(bDecode.fd, Float.floatToIntBits(fs));
        } 
        break;

      case OP_MOV_F:
        {
        int w = state.iGetCP1Register(bDecode.fs);

        state.setCP1Register(bDecode.fd, w);
        }
        break;

      case OP_NEG_F:
        {
        fs = Float.intBitsToFloat(state.iGetCP1Register(bDecode.fs));

        // Negation flips only the sign, so 0.0 becomes -0.0.
        int r = Float.floatToIntBits(-fs);

        state.setCP1Register(bDecode.fd, r);
        } 
        break;

      case OP_CVT_S_F:
        {
        // The int read with iGetRegister is widened to float, which rounds values beyond 2^24. For
        // example, 16777217 becomes 16777216.
        fs = state.iGetRegister(bDecode.fs);

        state.setCP1Register(bDecode.fd, Float.floatToIntBits(fs));
        } 
        break;

      case OP_CVT_D_F:
        {
        // The double's high word is stored in fd+1 and the low word in fd.
        double d = Float.intBitsToFloat(state.iGetCP1Register(bDecode.fs));

        // Widening a float to a double is exact, so the stored pair holds the same numeric value.
        long l = Double.doubleToLongBits(d);

        int w1 = (int)((l & 0xffffffff00000000L) >>> 32);

        int w0 =  (int) (l & 0x00000000ffffffffL);

        state.setCP1Register(bDecode.fd+1, w1);

        state.setCP1Register(bDecode.fd, w0);
        } 
        break;

      case OP_CVT_W_F:
        {
        fs = Float.intBitsToFloat(state.iGetCP1Register(bDecode.fs));

        // The Java cast truncates toward zero: 2.7 gives 2 and -2.7 gives -2. NaN gives 0, and
        // out-of-range values clamp to Integer.MIN_VALUE or Integer.MAX_VALUE. The result goes to
        // general register fd, not to a CP1 register.
        int i = (int)fs;

        state.setRegister(bDecode.fd, i);
        } 
        break;

      case OP_C_UEQ_F:
      case OP_C_EQ_F:
        {
        fs = Float.intBitsToFloat(state.iGetCP1Register(bDecode.fs));

        ft = Float.intBitsToFloat(state.iGetCP1Register(bDecode.ft));

        int fcr = state.iGetCP1Register(State.FP_CONTROL_REGISTER);

        // Every compare writes its outcome to bit 23 of the FP control register. The comparisons
        // are false when either operand is NaN, except c.ueq, which is then true.
        boolean cc = false; if (ft == fs) cc = true;
        if (bDecode.funct == OP_C_UEQ_F && (Float.isNaN(fs) || Float.isNaN(ft))) cc = true;

        int newFCR = Utility.iSetBit(fcr, 23, cc);

        state.setCP1Register(State.FP_CONTROL_REGISTER, newFCR);
        } 
        break;

      case OP_C_LT_F:
        {
        fs = Float.intBitsToFloat(state.iGetCP1Register(bDecode.fs));

        ft = Float.intBitsToFloat(state.iGetCP1Register(bDecode.ft));

        int fcr = state.iGetCP1Register(State.FP_CONTROL_REGISTER);

        // Java's < is false whenever either operand is NaN, so the condition bit is cleared in
        // that case. C_LE below behaves the same way.
        boolean cc = false; if (fs < ft) cc = true;

        int newFCR = Utility.iSetBit(fcr, 23, cc);

        state.setCP1Register(State.FP_CONTROL_REGISTER, newFCR);
        } break;

      case OP_C_LE_F:
        {
        fs = Float.intBitsToFloat(state.iGetCP1Register(bDecode.fs));

        ft = Float.intBitsToFloat(state.iGetCP1Register(bDecode.ft));

        int fcr = state.iGetCP1Register(State.FP_CONTROL_REGISTER);

        boolean cc = false; if (fs <= ft) cc = true;

        int newFCR = Utility.iSetBit(fcr, 23, cc);

        state.setCP1Register(State.FP_CONTROL_REGISTER, newFCR);
        } 
        break;

      // Compare codes without a case, such as OP_C_F_F or OP_C_NGT_F, reach here and leave the
      // control register unchanged.
      default:
        {
        unknownOpcode();
        }
        break;
      }
    }
  /** executeFPDInstruction executes a double precision instruction specified
    by the funct field of the decode buffer. A double occupies a register
    pair with the high word in the higher numbered register.
	*/
  private void executeFPDInstruction(InstructionDecodeBuffer bDecode)
    {
    // These are locals for the decoded operands. Each case below rebuilds them from two CP1
    // registers.
    double fs,ft;
    fs = ft = 0;

    switch(bDecode.funct)
      {
      case OP_ADD_F:
        {
        // The high word is read from register fs+1 and the low word from fs. This pair layout is
        // also used for ft, and for fd when storing.
        long w1 = state.iGetCP1Register(bDecode.fs+1);

        long w0 = state.iGetCP1Register(bDecode.fs);

        // The low word is masked because widening an int to long sign-extends it. Without the
        // mask, a low word such as 0x80000000 would set all 32 upper bits and corrupt the high
        // word.
        long w = w1 << 32 | (w0 & 0xffffffffL);

        fs = Double.longBitsToDouble(w);

        w1 = state.iGetCP1Register(bDecode.ft+1);

        w0 = state.iGetCP1Register(bDecode.ft);

        w = w1 << 32 | (w0 & 0xffffffffL);

        ft = Double.longBitsToDouble(w);

        double value = fs+ft;

        w = Double.doubleToLongBits(value);

        // This splits the result back into two 32-bit halves. The high half goes to fd+1 and the
        // low half to fd, matching the layout the operands were read with.
        w1 = (int)((w & 0xffffffff00000000L) >>> 32);

        w0 =  (int) (w & 0x00000000ffffffffL);

        state.setCP1Register(bDecode.fd+1, (int)w1);

        state.setCP1Register(bDecode.fd, (int)w0);
        } 
        break;

      case OP_SUB_F:
        {
        long w1 = state.iGetCP1Register(bDecode.fs+1);

        long w0 = state.iGetCP1Register(bDecode.fs);

        long w = w1 << 32 | (w0 & 0xffffffffL);

        fs = Double.longBitsToDouble(w);

        w1 = state.iGetCP1Register(bDecode.ft+1);

        w0 = state.iGetCP1Register(bDecode.ft);

        w = w1 << 32 | (w0 & 0xffffffffL);

        ft = Double.longBitsToDouble(w);

        double value = fs-ft;

        w = Double.doubleToLongBits(value);

        w1 = (int)((w & 0xffffffff00000000L) >>> 32);

        w0 =  (int) (w & 0x00000000ffffffffL);

        state.setCP1Register(bDecode.fd+1, (int)w1);

        state.setCP1Register(bDecode.fd, (int)w0);
        } 
        break;

      case OP_MUL_F:
        {
        long w1 = state.iGetCP1Register(bDecode.fs+1);

        long w0 = state.iGetCP1Register(bDecode.fs);

        long w = w1 << 32 | (w0 & 0xffffffffL);

        fs = Double.longBitsToDouble(w);

        w1 = state.iGetCP1Register(bDecode.ft+1);

        w0 = state.iGetCP1Register(bDecode.ft);

        w = w1 << 32 | (w0 & 0xffffffffL);

        ft = Double.longBitsToDouble(w);

        double value = fs*ft;

        w = Double.doubleToLongBits(value);

        w1 = (int)((w & 0xffffffff00000000L) >>> 32);

        w0 =  (int) (w & 0x00000000ffffffffL);

        state.setCP1Register(bDecode.fd+1, (int)w1);

        state.setCP1Register(bDecode.fd, (int)w0);
        } 
        break;

      case OP_DIV_F:
        {
        long w1 = state.iGetCP1Register(bDecode.fs+1);

        long w0 = state.iGetCP1Register(bDecode.fs);

        long w = w1 << 32 | (w0 & 0xffffffffL);

        fs = Double.longBitsToDouble(w);

        w1 = state.iGetCP1Register(bDecode.ft+1);

        w0 = state.iGetCP1Register(bDecode.ft);

        w = w1 << 32 | (w0 & 0xffffffffL);

        ft = Double.longBitsToDouble(w);

        // A zero divisor, of either sign, leaves the fd pair unchanged and makes iExecute return
        // -8.
        if (ft == 0)
          {
          iExecuteResult = ERR_FP_EXCEPTION;

          break;
          }

        double value = fs/ft;

        w = Double.doubleToLongBits(value);

        w1 = (int)((w & 0xffffffff00000000L) >>> 32);

        w0 =  (int) (w & 0x00000000ffffffffL);

        state.setCP1Register(bDecode.fd+1, (int)w1);

        state.setCP1Register(bDecode.fd, (int)w0);
        } 
        break;

      case OP_ABS_F:
        {
        long w1 = state.iGetCP1Register(bDecode.fs+1);

        long w0 = state.iGetCP1Register(bDecode.fs);

        long w = w1 << 32 | (w0 & 0xffffffffL);

        fs = Double.longBitsToDouble(w);

        fs = Math.abs(fs);

        w = Double.doubleToLongBits(fs);

        w1 = (int)((w & 0xffffffff00000000L) >>> 32);

        w0 =  (int) (w & 0x00000000ffffffffL);

        state.setCP1Register(bDecode.fd+1, (int)w1);

        state.setCP1Register(bDecode.fd, (int)w0);
        } 
        break;

      case OP_MOV_F:
        {
        // This copies both words of the pair without decoding them, so any bit pattern, including
        // NaN payloads, is moved unchanged.
        int w1 = state.iGetCP1Register(bDecode.fs);

        int w0 = state.iGetCP1Register(bDecode.fs+1);

        state.setCP1Register(bDecode.fd, w1);

        state.setCP1Register(bDecode.fd+1, w0);
        }
        break;

      case OP_NEG_F:
        {
        long w1 = state.iGetCP1Register(bDecode.fs+1);

        long w0 = state.iGetCP1Register(bDecode.fs);

        long w = w1 << 32 | (w0 & 0xffffffffL);

        fs = Double.longBitsToDouble(w);

        fs = -fs;

        w = Double.doubleToLongBits(fs);

        w1 = (int)((w & 0xffffffff00000000L) >>> 32);

        w0 =  (int) (w & 0x00000000ffffffffL);

        state.setCP1Register(bDecode.fd+1, (int)w1);

        state.setCP1Register(bDecode.fd, (int)w0);
        } 
        break;

      case OP_CVT_S_F:
        {
        long w1 = state.iGetCP1Register(bDecode.fs+1);

        long w0 = state.iGetCP1Register(bDecode.fs);

        long w = w1 << 32 | (w0 & 0xffffffffL);

        fs = Double.longBitsToDouble(w);

        // Narrowing to float rounds to the nearest single-precision value, and values beyond the
        // float range become infinity. The result is written to the single register fd only.
        state.setCP1Register(bDecode.fd, Float.floatToIntBits((float)fs));
        } 
        break;

      case OP_CVT_D_F:
        {
        // The int from general register fs converts to double exactly, because every 32-bit int
        // fits in a double's 53-bit mantissa.
        fs = state.iGetRegister(bDecode.fs);

        long w = Double.doubleToLongBits(fs);

        int w1 = (int)((w & 0xffffffff00000000L) >>> 32);

        int w0 =  (int) (w & 0x00000000ffffffffL);

        state.setCP1Register(bDecode.fd+1, w1);

        state.setCP1Register(bDecode.fd, w0);
        }
        break;

      case OP_CVT_W_F:
        {
        long w1 = state.iGetCP1Register(bDecode.fs+1);

        long w0 = state.iGetCP1Register(bDecode.fs);

        long w = w1 << 32 | (w0 & 0xffffffffL);

        fs = Double.longBitsToDouble(w);

        // The cast truncates toward zero, and NaN and out-of-range values are clamped as in the
        // single-precision case. The result goes to general register fd.
        int i = (int)fs;

        state.setRegister(bDecode.fd, i);
        } 
        break;

      case OP_C_EQ_F:
        {
        long w1 = state.iGetCP1Register(bDecode.fs+1);

        long w0 = state.iGetCP1Register(bDecode.fs);

        long w = w1 << 32 | (w0 & 0xffffffffL);

        fs = Double.longBitsToDouble(w);

        w1 = state.iGetCP1Register(bDecode.ft+1);

        w0 = state.iGetCP1Register(bDecode.ft);

        w = w1 << 32 | (w0 & 0xffffffffL);

        ft = Double.longBitsToDouble(w);

        int fcr = state.iGetCP1Register(State.FP_CONTROL_REGISTER);

        // The double compares below write their outcome to bit 23 of the control register, just as
        // the single-precision ones do. Any NaN operand makes this comparison false.
        boolean cc = false; if (ft == fs) cc = true;

        int newFCR = Utility.iSetBit(fcr, 23, cc);

        state.setCP1Register(State.FP_CONTROL_REGISTER, newFCR);
        } 
        break;

      case OP_C_LT_F:
        {
        long w1 = state.iGetCP1Register(bDecode.fs+1);

        long w0 = state.iGetCP1Register(bDecode.fs);

        long w = w1 << 32 | (w0 & 0xffffffffL);

        fs = Double.longBitsToDouble(w);

        w1 = state.iGetCP1Register(bDecode.ft+1);

        w0 = state.iGetCP1Register(bDecode.ft);

        w = w1 << 32 | (w0 & 0xffffffffL);

        ft = Double.longBitsToDouble(w);

        int fcr = state.iGetCP1Register(State.FP_CONTROL_REGISTER);

        boolean cc = false; if (fs < ft) cc = true;

        int newFCR = Utility.iSetBit(fcr, 23, cc);

        state.setCP1Register(State.FP_CONTROL_REGISTER, newFCR);
        } 
        break;

      case OP_C_LE_F:
        {
        long w1 = state.iGetCP1Register(bDecode.fs+1);

        long w0 = state.iGetCP1Register(bDecode.fs);

        long w = w1 << 32 | (w0 & 0xffffffffL);

        fs = Double.longBitsToDouble(w);

        w1 = state.iGetCP1Register(bDecode.ft+1);

        w0 = state.iGetCP1Register(bDecode.ft);

        w = w1 << 32 | (w0 & 0xffffffffL);

        ft = Double.longBitsToDouble(w);

        int fcr = state.iGetCP1Register(State.FP_CONTROL_REGISTER);

        boolean cc = false; if (fs <= ft) cc = true;

        int newFCR = Utility.iSetBit(fcr, 23, cc);

        state.setCP1Register(State.FP_CONTROL_REGISTER, newFCR);
        } 
        break;

      default:
        {
        unknownOpcode();
        }
        break;
      }
    }
  /** performSystemCall executes a system call
	*/
  private void performSystemCall(int si)
    {    
    // ERR_SYSCALL is set first, so each recognised call returns -5 from iExecute. The raised flag
    // tells the caller which service to carry out.
    iExecuteResult = ERR_SYSCALL;

    // Each case only raises a State flag. No registers or memory are touched here.
    switch (si)
      {
      case SC_PRINT_INT:
        {
        state.setFlag(State.FLAG_SC_PRINT_INT,true);
        } 
        break;

      case SC_PRINT_FLOAT:
        {
        state.setFlag(State.FLAG_SC_PRINT_FLOAT, true);
        } 
        break;

      case SC_PRINT_DOUBLE:
        {
        state.setFlag(State.FLAG_SC_PRINT_DOUBLE, true);
        } 
        break;

      case SC_PRINT_STRING:
        {
        state.setFlag(State.FLAG_SC_PRINT_STRING, true);
        } 
        break;

      case SC_READ_INT:
        {
        state.setFlag(State.FLAG_SC_READ_INT, true);
        } 
        break;

      case SC_READ_FLOAT:
        {
        state.setFlag(State.FLAG_SC_READ_FLOAT, true);
        } 
        break;

      case SC_READ_DOUBLE:
        {
        state.setFlag(State.FLAG_SC_READ_DOUBLE, true);
        } 
        break;

      case SC_READ_STRING:
        {
        state.setFlag(State.FLAG_SC_READ_STRING, true);
        } 
        break;

      case SC_EXIT:
        {
        state.setFlag(State.FLAG_SC_EXIT, true);
        }
        break;

      // A number with no case here, 9 among them, replaces ERR_SYSCALL with ERR_INVALID_OPCODE, so
      // iExecute returns -2 and no flag is raised.
      default:
        {
        unknownOpcode();
        }
        break;
      }
    }
}

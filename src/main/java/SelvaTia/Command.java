package SelvaTia;

/**
 * Base for all console commands; subclasses read their arguments from the shared tokenizer and
 * write response lines into a CommandResultBuffer.
 */
public class Command {
  protected java.util.StringTokenizer stSource;

  // Constants
  protected static final String RESPONSE = "*";
  /**
   * Every command ends its response with a line "* <NAME> DONE", even after reporting an error
   * line.
   */
  protected static final String DONE = "DONE";

  /**
   * Used when the command takes no arguments; stSource stays null, so nextToken then always
   * returns "".
   */
  public Command() {}

  public Command(java.util.StringTokenizer tSource) {
    stSource = tSource;
  }

  /**
   * Performs no operation, but throws an exception if called.
   * @throws InvalidCommandUseException
   */
  public void execute(CommandResultBuffer cb) throws InvalidCommandUseException {
    // Reached for an empty or unknown command name, which the processor turns into an EXCEPTION
    // response.
    throw new InvalidCommandUseException("Command not yet implemented.");
  }

  /**
   * Reads the first sequence of non-whitespace characters from an input buffer.
   * If no characters can be read, an empty string is returned.
   * @return String
   */
  public String nextToken() {
    String sNext = "";
    // Any failure, including a null tokenizer or no tokens left, yields "", so callers test for ""
    // rather than catching exceptions.
    try {
      sNext = stSource.nextToken();
    } catch (Exception e) {
      sNext = "";
    }
    return sNext;
  }

  /**
   * Parses a 32-bit signed integer from the given String.
   * Note: -2147483648 is the minimum value, 4294967295 is the maximum value.
   * @param sNumber String Numeric value to parse and translate into an integer type.
   * @exception NumberFormatException Throws if parse could not be performed.
   * @return int
   */
  protected static int iGetNumber(String sNumber) throws NumberFormatException {
    int iNumber = 0;
    sNumber = sNumber.toUpperCase();

    long lNumber = 0L;

    // Parsing goes through long so unsigned values up to 0xFFFFFFFF fit before narrowing.
    try {
      // Parse as hexadecimal when prefixed with 0x, otherwise as decimal
      if (sNumber.startsWith("0X")) {
        lNumber = Long.parseLong(sNumber.substring(2), 16);
      } else
        lNumber = Long.parseLong(sNumber);

      // Accepts the union of signed and unsigned 32-bit ranges; e.g. 0xFFFFFFFF (4294967295)
      // becomes -1 after the cast.
      if (lNumber > 4294967295L || lNumber < -2147483648L) {
        throw new NumberFormatException("Must specify at most a 32-bit number.");
      }
    } catch (Exception e) {
      throw new NumberFormatException("Invalid number specified.");
    }
    iNumber = (int) lNumber;
    return iNumber;
  }

  /**
   * Translates a register string into a valid register path ID.
   * Throws NumberFormatException if the register was not recognized.
   * Note: This method assumes a non-empty register name is provided.
   * @param sRegister String name of register to translate.
   * @param iBank int Bank that specified register belongs in.
   * @throws NumberFormatException If the numeric portion of register is invalid.
   * @return int
   */
  protected static int iGetRegisterIndex(String sRegister, int iBank) throws NumberFormatException {
    // -1 from a bank lookup means the name was not a known literal, so a numeric form is tried
    // next.
    int iRegisterIndex = -1;
    try {
      int iRegisterMaximum = -1;
      switch (iBank) {
      case 0:
        iRegisterIndex = RegisterFile.iRegLiteralToID(sRegister);
        // Maximum is exclusive: bank 0 allows 0..34, bank 1 0..31, bank 2 0..33.
        iRegisterMaximum = RegisterFile.NUM_REGS;
        break;
      case 1:
        iRegisterIndex = Coprocessor0.iRegLiteralToID(sRegister);
        iRegisterMaximum = Coprocessor0.NUM_REGS;
        break;
      case 2:
        iRegisterIndex = Coprocessor1.iRegLiteralToID(sRegister);
        iRegisterMaximum = Coprocessor1.NUM_REGS;
        break;      
      }

      if (iRegisterIndex == -1) {
        // An empty name throws here, and an unknown bank leaves the maximum at -1; both end up as
        // NumberFormatException.
        if (sRegister.charAt(0) == '$') {
          sRegister = sRegister.substring(1);
        }
        iRegisterIndex = Command.iGetNumber(sRegister);
      }

      if (iRegisterIndex < 0 || iRegisterIndex >= iRegisterMaximum) {
        throw new NumberFormatException("Invalid register number.");
      }

    } catch (Exception e) {
      throw new NumberFormatException("Invalid register specified.");
    }
    return iRegisterIndex;
  }

  /**
   * Translates a register range or value.
   * Example values might be $v0 or $f0.
   * @param sRegister String Register range or value string to translate into a numeric range.
   * @param iBank int Bank that specified register exists in.
   * @return int[] Array containing 2 entries: first entry corresponds to the first (or single) register; second entry corresponds to the last (or the same) register.
   */
  protected static int[] iaGetRegisterRangeOrValue(String sRegister, int iBank) {
    int[] iaRegisterRangeOrValue = new int[2];

    try {
      // Only the first dash splits the range, so a negative number cannot be given as a register.
      int iDash = sRegister.indexOf("-");
      // Translate register value if no dash is found, then use the value as the start/end register range.
      if (iDash == -1) {
        iaRegisterRangeOrValue[0] = iGetRegisterIndex(sRegister, iBank);
        iaRegisterRangeOrValue[1] = iaRegisterRangeOrValue[0];
      } else {
        String sStartRegister = sRegister.substring(0, iDash);
        String sEndRegister = sRegister.substring(iDash + 1);
        iaRegisterRangeOrValue[0] = iGetRegisterIndex(sStartRegister, iBank);
        iaRegisterRangeOrValue[1] = iGetRegisterIndex(sEndRegister, iBank);

        // Swap if in reverse order
        if (iaRegisterRangeOrValue[1] < iaRegisterRangeOrValue[0]) {
          int iTemporary = iaRegisterRangeOrValue[1];
          iaRegisterRangeOrValue[1] = iaRegisterRangeOrValue[0];
          iaRegisterRangeOrValue[0] = iTemporary;
        }
      }

    } catch (Exception e) {
      // Null, never an exception, signals an invalid register or range to the caller.
      iaRegisterRangeOrValue = null;
    }

    return iaRegisterRangeOrValue;
  }

  /**
   * Returns a memory address range or value.
   * Example values might be 8192, 0x2000.
   * Example ranges might be 8192-8256, 0x1000-0x1003.
   * @param sMemory String Range or value to translate
   * @return int[] Array containing 2 entries: first entry corresponds to the first (or single) memory address; second entry corresponds to the last (or the same) memory address.
   */
  protected static int[] iaGetMemoryRangeOrValue(String sMemory) {
    int[] iaMemoryRangeOrValue = new int[2];

    try {
      // A leading "-" splits into an empty start, which fails, so negative addresses only work
      // without a range.
      int iDash = sMemory.indexOf("-");
      // Translate the memory address if no dash is found, then use the value as the start/end memory range.
      if (iDash == -1) {
        iaMemoryRangeOrValue[0] = iGetNumber(sMemory);
        iaMemoryRangeOrValue[1] = iaMemoryRangeOrValue[0];
      } else {
        String sStartMemory = sMemory.substring(0, iDash);
        String sEndMemory = sMemory.substring(iDash + 1);
        iaMemoryRangeOrValue[0] = iGetNumber(sStartMemory);
        // Unlike registers, memory ranges are not reordered; a reversed range is returned as
        // given.
        iaMemoryRangeOrValue[1] = iGetNumber(sEndMemory);
      }

    } catch (Exception e) {
      iaMemoryRangeOrValue = null;
    }

    return iaMemoryRangeOrValue;
  }
}

/*
 * Answers GET with hex lines of the form "* GET MEMORY address bytes…" or "* GET REGISTER bank
 * index value". For MEMORY, a missing second word or one starting with M dumps every address the
 * state reports as modified; any other word is read as an address or range. For REGISTER, it reads
 * a bank name (GPR, CP0 or CP1) and an optional index or range. The catch around execute turns
 * every exception into an ERR_CRITICAL line, including the command's own
 * InvalidCommandUseException, and a done line is always appended last.
 */
package SelvaTia;

import java.util.Enumeration;
import java.util.Vector;

public class CommandGet extends Command {
  public static final String ERR_CRITICAL = "ERR_CRITICAL";
  private Simulator simulator;
  public CommandGet(java.util.StringTokenizer tSource, Simulator s) {
    super(tSource);
    simulator=s;
  }
  public void execute(CommandResultBuffer cbResult) throws InvalidCommandUseException {
    String sToken;
    State state;
    state=simulator.getState();
    try {
      sToken = nextToken();
      if(sToken.startsWith("M")) {
        sToken=nextToken();
      if(sToken.equals("")||sToken.startsWith("M")) {
        Vector modifiedAddrs=state.vGetModifiedAddresses();
        if(modifiedAddrs!=null && modifiedAddrs.size()>0) {
          // Groups the modified addresses into runs of consecutive values, in the vector's order.
          // Entries 0x100, 0x101, 0x104 give one line headed by 0x100 with two bytes and one line
          // headed by 0x104 with one byte.
          Enumeration e=modifiedAddrs.elements();
          int addr=((Integer)e.nextElement()).intValue();
          StringBuffer built = new StringBuffer(RESPONSE + " GET MEMORY " + Utility.sAsHexPadded(addr,8) + " ");
          while(true) {

            byte b=state.loadByte(addr);
            built.append(Utility.sAsHexPadded(b,2) + " ");
            if(!e.hasMoreElements()) {
              cbResult.append(built.toString());
              break;
            }
            addr++;
            int itemp=((Integer)e.nextElement()).intValue();
            // A gap ends the current line, which is appended, and starts a new header at the next
            // listed address.
            if(itemp!=addr) {
              cbResult.append(built.toString());
              addr=itemp;
              built=new StringBuffer(RESPONSE + " GET MEMORY " + Utility.sAsHexPadded(addr,8) + " ");
            }
          }
        }
      }
      else {
        String result;
        result=sGetMemory(sToken, state);
        // This throw is caught by the catch at the end of execute, so the caller sees an
        // ERR_CRITICAL line rather than an EXCEPTION response.
        if(result.trim().equals(""))
          throw new InvalidCommandUseException("Invalid memory range or value specified.");
        cbResult.append(result);
      }
    }
      else if(sToken.startsWith("R")) {
      String result;
       result=sGetRegister(stSource, state);
       if(result.trim().equals(""))
         throw new InvalidCommandUseException("Invalid register range or value specified.");
        cbResult.append(result);
      }
      else {
        throw new InvalidCommandUseException("Invalid use of GET command.");
      }
    }
    catch(Exception e) {
      cbResult.append(RESPONSE + " GET ERR "  + ERR_CRITICAL + " " + e);
    }
    cbResult.append(RESPONSE + " GET " + DONE);
  }

  /**
   * Returns a memory range and contents.
   * @param sMemory String Memory range or value in string format.
   * @return String
   */
  private String sGetMemory(String sMemory, State state) {
    String sMemoryString = "";

    // Retrieve memory range or value
    int[] iMemory = null;
    if(sMemory.trim().equals("")) {
      // With no range, 41 bytes are shown from the PC (10 words plus one byte, inclusive end).
      iMemory = new int[2];
      iMemory[0] = state.iGetRegister(State.PROGRAM_COUNTER);
      iMemory[1] = iMemory[0] + 10 * 4;
    }
    else {
    iMemory = iaGetMemoryRangeOrValue(sMemory);
      if (iMemory == null)
        return "";
      }
    StringBuffer sbMemoryString = new StringBuffer();
    // Masking to unsigned longs lets a range cross 0x80000000. For 0x7FFFFFFF-0x80000000 it yields
    // two bytes, whereas signed ints would make the end negative and the loop would not run. A
    // reversed memory range is not swapped, so it prints only the header.
    long start=iMemory[0]&0xFFFFFFFFL;
    long end=iMemory[1]&0xFFFFFFFFL;
    sbMemoryString.append(RESPONSE + " GET MEMORY " + Utility.sAsHexPadded(start,8) + " ");
    // Inclusive retrieval of memory
    for (long i = start; i <= end ; i++) {
      byte mem = state.loadByte((int)i);
      sbMemoryString.append(Utility.sAsHexPadded(mem,2) + " ");
    }

    sMemoryString = sbMemoryString.toString();
    return sMemoryString;
  }

  /**
   * Returns a string containing ASCII representation of constructed response.
   * @param stRequest StringTokenizer Request stream to parse.
   * @return String
   */
  private String sGetRegister(java.util.StringTokenizer stRequest, State state) {
    String sRegisterResponse = "";
    // Both words come from the command's own tokenizer. A missing word is the empty string, which
    // selects the bank's full default range.
    String sRegisterType = nextToken();
    String sRegisterValueOrRange = nextToken();
    int[] iRegisterValueOrRange = null;

    // General purpose registers
    if(sRegisterType.equals("GPR")
    ) {      
      if(sRegisterValueOrRange.trim().equals("")) {
        iRegisterValueOrRange = new int[2];
        iRegisterValueOrRange[0] = 0;
        // The default GPR range is 0 through 34 inclusive, giving 35 lines.
        iRegisterValueOrRange[1] = 34;
      }
      else {
      // A reversed range is swapped into ascending order, and each end must be a valid bank 0
      // register. Any parse failure yields null and therefore an empty reply.
      iRegisterValueOrRange = iaGetRegisterRangeOrValue(sRegisterValueOrRange, 0);
      if (iRegisterValueOrRange == null) {
        return "";
      }
     }
      // Retrieve register value
      for (int i = iRegisterValueOrRange[0]; i <= iRegisterValueOrRange[1]; i++) {
        int iRegisterValue = state.iGetRegister(i);
        sRegisterResponse = sRegisterResponse + RESPONSE + " GET REGISTER GPR " + Utility.sAsHexPadded(i,2) + " " + Utility.sAsHexPadded(iRegisterValue,8);
        // Append new line if not end of range
        if (i < iRegisterValueOrRange[1]) {
          sRegisterResponse = sRegisterResponse + "\n";
        }
      }
      return sRegisterResponse;
    }
    // Coprocessor 0 registers
    else if(sRegisterType.equals("CP0")
    ) {
      if(sRegisterValueOrRange.trim().equals("")) {
        iRegisterValueOrRange = new int[2];
        iRegisterValueOrRange[0] = 0;
        // CP0 defaults to indices 0 through 31.
        iRegisterValueOrRange[1] = 31;
      }
      else {
        iRegisterValueOrRange = iaGetRegisterRangeOrValue(sRegisterValueOrRange, 1);
        if (iRegisterValueOrRange == null) {
          return "";
        }
      }
      for (int i = iRegisterValueOrRange[0]; i <= iRegisterValueOrRange[1]; i++) {
        int iRegisterValue = state.iGetCP0Register(i);
        sRegisterResponse = sRegisterResponse + RESPONSE + " GET REGISTER CP0 " + Utility.sAsHexPadded(i,2) + " " + Utility.sAsHexPadded(iRegisterValue,8);
        if (i < iRegisterValueOrRange[1])
          sRegisterResponse = sRegisterResponse + "\n";
      }
      return sRegisterResponse;
    }
    // Coprocessor 1 registers
    else if (sRegisterType.equals("CP1")
    ) {

      if(sRegisterValueOrRange.trim().equals("")) {
        iRegisterValueOrRange = new int[2];
        iRegisterValueOrRange[0] = 0;
        // CP1 defaults to indices 0 through 33.
        iRegisterValueOrRange[1] = 33;
      }
      else {
      iRegisterValueOrRange = iaGetRegisterRangeOrValue(sRegisterValueOrRange, 2);
      if (iRegisterValueOrRange == null) {
        return "";
        }
      }

      for (int i = iRegisterValueOrRange[0]; i <= iRegisterValueOrRange[1]; i++) {
        int iRegisterValue = state.iGetCP1Register(i);
        sRegisterResponse = sRegisterResponse + RESPONSE + " GET REGISTER CP1 " + Utility.sAsHexPadded(i,2) + " " + Utility.sAsHexPadded(iRegisterValue,8);
        if (i < iRegisterValueOrRange[1])
          sRegisterResponse = sRegisterResponse + "\n";
      }
      return sRegisterResponse;
    }

    // An unrecognised bank name reaches here with the empty string, which execute turns into an
    // error.
    return sRegisterResponse;
  }
}

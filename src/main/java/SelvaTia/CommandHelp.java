/*
 * Appends a fixed usage line for each command, then a done line. It reads no arguments and never
 * throws.
 */
package SelvaTia;

public class CommandHelp extends Command {
  public CommandHelp() {
    super();
  }

  public void execute(CommandResultBuffer cbResult) throws InvalidCommandUseException {
    // A trailing * means any word starting with that letter is accepted, matching the startsWith
    // checks in ADD and GET; square brackets mark an optional argument.
    cbResult.append(RESPONSE + " HELP ADD ((B* address) | (G* expression))");
    cbResult.append(RESPONSE + " HELP EXIT");    
    cbResult.append(RESPONSE + " HELP CHECKPOINT");        
    cbResult.append(RESPONSE + " HELP GET (M* [range|value]) | (R* (GPR|CP0|CP1) [range|value])");
    cbResult.append(RESPONSE + " HELP HELP");
    cbResult.append(RESPONSE + " HELP LIST (BREAKPOINT | GUARD)");
    cbResult.append(RESPONSE + " HELP LOAD (S filename) | (T x1 x2 ... xN Ly) | (D x1 x2 ... xN)");
    cbResult.append(RESPONSE + " HELP REMOVE (BREAKPOINT | GUARD) index");
    cbResult.append(RESPONSE + " HELP RESET");
    cbResult.append(RESPONSE + " HELP RUN");
    cbResult.append(RESPONSE + " HELP SET (MEMORY | REGISTER) (range | x) value");
    cbResult.append(RESPONSE + " HELP STEP n");
    cbResult.append(RESPONSE + " HELP UNDO n");
    cbResult.append(RESPONSE + " HELP HISTORY (VIEW | CLEAR | WRITE)");
    cbResult.append(RESPONSE + " HELP STATUS");
    cbResult.append(RESPONSE + " HELP INPUT \"string\"");
    cbResult.append(RESPONSE + " HELP OUTPUT");        
    
    // As in every command, the done line is appended last, closing the listing.
    cbResult.append(RESPONSE + " HELP " + DONE);
  }
}

/*
 * Has the simulator make a checkpoint, reading no arguments, then appends a done line.
 */
package SelvaTia;

public class CommandCheckpoint extends Command {
  private Simulator simulator;
  public CommandCheckpoint(Simulator s) {
    simulator = s;
  }
  public void execute(CommandResultBuffer crb) throws InvalidCommandUseException {
    simulator.makeCheckpoint();
    crb.append(RESPONSE + " CHECKPOINT " + DONE);
  }
}

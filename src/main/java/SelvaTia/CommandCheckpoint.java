package SelvaTia;

public class CommandCheckpoint extends Command {
  private Simulator s;
  public CommandCheckpoint(Simulator startup) {
    s = startup;
  }
  /**
   * Takes no arguments; records a checkpoint on the simulator and reports DONE.
   */
  public void execute(CommandResultBuffer crb) throws InvalidCommandUseException {
    s.makeCheckpoint();
    crb.append(RESPONSE + " CHECKPOINT " + DONE);
  }
}

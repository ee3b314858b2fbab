package SelvaTia;

import java.util.StringTokenizer;

/**
 * Reports memory usage and simulator status.
 *
 * Each query is output as "* STATUS $name $value".
 *
 *      JAVA_MEM_TOTAL: total memory available to Java
 *      JAVA_MEM_FREE: free memory available to Java
 *      NUM_CHECKPOINTS: number of checkpoints in memory
 *      CURRENT_CYCLE: current program cycle on the simulator
 *      NUM_STATE_CHANGES: number of state changes in memory
 *      STATE_HISTORY_SIZE_EST: estimate of state history size
 *      NEXT_CHECKPOINT_SIZE_EST: estimate of checkpoint size
 */
public class CommandStatus extends Command
{
    private Simulator simulator;
    
    public CommandStatus(StringTokenizer st, Simulator simulator)
    {
        super(st);
        this.simulator = simulator;
    }
    
    /**
     * Runs garbage collection first so the free and total figures below reflect reclaimable memory
     * as far as the runtime allows.
     */
    public void execute(CommandResultBuffer output) throws InvalidCommandUseException
    {
        // Try and reclaim as much memory as possible.
        System.gc();
        
        // Retrieve status variables from system.
        output.append("* STATUS JAVA_MEM_TOTAL " + Runtime.getRuntime().totalMemory());		    //long
        output.append("* STATUS JAVA_MEM_FREE " + Runtime.getRuntime().freeMemory());
        output.append("* STATUS NUM_CHECKPOINTS " + simulator.iGetNumCheckpoints());
        output.append("* STATUS NUM_STATE_CHANGES " + simulator.iGetNumStateChanges());
        output.append("* STATUS NEXT_CHECKPOINT_SIZE_EST " + simulator.iGetNextCheckpointByteSize());
        output.append("* STATUS STATE_HISTORY_SIZE_EST " + simulator.iGetStateHistoryByteSize());
        output.append("* STATUS CURRENT_CYCLE " + simulator.lGetCycleIndex());
        output.append("* STATUS DONE");
    }
}

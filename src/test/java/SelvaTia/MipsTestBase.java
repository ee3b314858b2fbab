/*
 * Test helpers that assemble source in two Assembler passes through a temporary file, load the
 * result into a fresh CommandProcessor, and drive it with text commands, answering syscall
 * exceptions until the exit call.
 */
package SelvaTia;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

/**
 * Assembles and loads programs the way the main window does: phase 1 writes the .modified file,
 * phase 2 turns it into the .code text, and every T and D line is sent with LOAD.
 */
abstract class MipsTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    String assemble(String source) throws Exception {
        String modified = new File(folder.getRoot(), "prog.modified").getPath();
        Assembler phase1 = new Assembler(modified);
        feed(phase1, Collections.enumeration(Arrays.asList(source.split("\n"))));
        Assembler phase2 = new Assembler();
        // Phase 2 reads the file that phase 1 wrote, so the two passes must run in this order.
        feed(phase2, Utility.vLoadFileAsVector(modified).elements());
        return phase2.sbGetMachineCode("prog").toString();
    }

    private static void feed(Assembler assembler, Enumeration lines) throws Exception {
        int lineNumber = 0;
        // Line numbers start at 1 because the counter is pre-incremented before each call.
        while (lines.hasMoreElements())
            assembler.iProcessLine((String) lines.nextElement(), ++lineNumber);
    }

    CommandProcessor load(String source) throws Exception {
        CommandProcessor cp = new CommandProcessor();
        send(cp, "RESET");
        // The PC starts at 0x00400000, the address the exception test overwrites as the first
        // instruction; only T and D lines are sent, and other machine-code lines are skipped.
        send(cp, "SET REGISTER GPR $PC 0x00400000");
        for (String line : assemble(source).split("\n"))
            if (line.startsWith("T ") || line.startsWith("D "))
                assertEquals("* LOAD DONE\n", send(cp, "LOAD " + line));
        return cp;
    }

    static String send(CommandProcessor cp, String command) {
        return cp.processCommand(command).toString();
    }

    /** Steps to the exit call, answering OUTPUT and INPUT; returns the printed text. */
    static String run(CommandProcessor cp, String... inputs) {
        StringBuffer printed = new StringBuffer();
        int next = 0;
        // The 10000-step cap turns a program that never exits into a failure; codes 4, 5 and 6 are
        // the output, input and exit requests handled below.
        for (int i = 0; i < 10000; i++) {
            String reply = send(cp, "STEP");
            if (reply.startsWith("* STEP EXCEPTION 4")) {
                assertEquals("* OUTPUT OK\n* OUTPUT DONE\n", send(cp, "OUTPUT"));
                printed.append(((CommandOutput) cp.getLastCommand()).sbGetOutput());
            } else if (reply.startsWith("* STEP EXCEPTION 5")) {
                // Each input request consumes the next argument; a program that asks for more
                // inputs than were given fails with an array index error.
                assertEquals("* INPUT DONE\n", send(cp, "INPUT \"" + inputs[next++] + "\""));
            } else if (reply.startsWith("* STEP EXCEPTION 6")) {
                return printed.toString();
            } else {
                assertEquals("* STEP DONE\n", reply);
            }
        }
        throw new AssertionError("no exit call");
    }

    static String register(CommandProcessor cp, String bank, String register) {
        // The eight hex digits sit at a fixed offset in the reply, so this depends on the reply
        // format.
        return send(cp, "GET REGISTER " + bank + " " + register).substring(22, 30);
    }
}

/*
 * Drives the simulator end to end through its text command protocol: each test assembles a small
 * program with the inherited load helper, sends command strings through send, and compares the
 * exact reply lines. A reply is a run of "* NAME ..." lines closed by "* NAME DONE"; a failure
 * shows either as an ERR line before DONE or as a single EXCEPTION or UNKNOWN_COMMAND line. The
 * two programs below carry their instruction addresses in comments, so every PC, breakpoint and
 * UNDO expectation can be traced by counting steps.
 */
package SelvaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

public class CommandTest extends MipsTestBase {
    // 0x400000 li, 0x400004 loop: addi, 0x400008 lui $at, 0x40000c sw, 0x400010 bne,
    // 0x400014 li, 0x400018 syscall
    static final String COUNTDOWN =
          ".data\n"
        + "buf: .word 0\n"
        + ".text\n"
        + "main: li $t0, 5\n"
        + "loop: addi $t0, $t0, -1\n"
        + "sw $t0, buf\n"
        + "bne $t0, $zero, loop\n"
        + "li $v0, 10\n"
        + "syscall\n";

    // 0x400000 li, 0x400004 loop: move, 0x400008 li, 0x40000c syscall, 0x400010 lui $at,
    // 0x400014 sw, 0x400018 addi, 0x40001c bne, 0x400020 li, 0x400024 syscall
    static final String PRINTING =
          ".data\n"
        + "buf: .word 0\n"
        + ".text\n"
        + "li $t0, 3\n"
        + "loop: move $a0, $t0\n"
        + "li $v0, 1\n"
        + "syscall\n"
        + "sw $t0, buf\n"
        + "addi $t0, $t0, -1\n"
        + "bne $t0, $zero, loop\n"
        + "li $v0, 10\n"
        + "syscall\n";

    @Test
    public void stepsAndRunsToTheExit() throws Exception {
        // STEP 2 runs li and addi, so the PC sits on the lui at 0x400008 and $t0 has gone from 5
        // to 4.
        CommandProcessor cp = load(COUNTDOWN);
        assertEquals("* STEP DONE\n", send(cp, "STEP 2"));
        assertEquals("00400008", register(cp, "GPR", "$pc"));
        assertEquals("00000004", register(cp, "GPR", "$t0"));
        assertTrue(send(cp, "STEP x").startsWith("EXCEPTION Unable to translate"));
        assertTrue(send(cp, "STEP 0").startsWith("EXCEPTION Value of n"));
        // RUN loops until $t0 reaches 0 and stops on the exit syscall at 0x400018, leaving the PC
        // one word past it at 0x40001c.
        assertEquals("* RUN EXCEPTION 6\n* RUN DONE\n", send(cp, "RUN"));
        assertEquals("00000000", register(cp, "GPR", "$t0"));
        assertEquals("0040001c", register(cp, "GPR", "$pc"));
    }

    @Test
    public void breakpointStopsStepAndRun() throws Exception {
        CommandProcessor cp = load(COUNTDOWN);
        send(cp, "ADD BREAKPOINT 0x00400010");
        // Four steps (li, addi, lui, sw) reach the bne at 0x400010; the breakpoint stops execution
        // before it and is reported by its index 0.
        assertEquals("* STEP BREAKPOINT 0\n* STEP DONE\n", send(cp, "STEP 10"));
        assertEquals("00400010", register(cp, "GPR", "$pc"));
        // RUN from the breakpoint address executes the bne instead of stopping at once, goes round
        // the loop once more ($t0 3) and stops on the same bne.
        assertEquals("* RUN BREAKPOINT 0\n* RUN DONE\n", send(cp, "RUN"));
        assertEquals("00400010", register(cp, "GPR", "$pc"));
        assertEquals("00000003", register(cp, "GPR", "$t0"));
    }

    @Test
    public void undoesThroughTheHistoryAndPastACheckpoint() throws Exception {
        CommandProcessor cp = load(PRINTING);
        assertEquals("* UNDO ERR ERR_NO_STATE_CHANGE\n* UNDO DONE\n", send(cp, "UNDO"));
        // li, move, li and the print-integer syscall; the step count ends on the syscall, which is
        // reported as an exception until OUTPUT takes its text.
        assertTrue(send(cp, "STEP 4").startsWith("* STEP EXCEPTION 4"));
        send(cp, "OUTPUT");
        // lui, sw and addi: buf now holds 3 and $t0 is 2.
        assertEquals("* STEP DONE\n", send(cp, "STEP 3"));
        assertEquals("00000002", register(cp, "GPR", "$t0"));
        assertEquals("* GET MEMORY 10000000 00 00 00 03 \n* GET DONE\n", send(cp, "GET M 0x10000000-0x10000003"));

        // Undoing addi and sw restores $t0 to 3, buf to zero and the PC to the sw at 0x400014.
        assertEquals("* UNDO OK\n* UNDO DONE\n", send(cp, "UNDO 2"));
        assertEquals("00000003", register(cp, "GPR", "$t0"));
        assertEquals("00400014", register(cp, "GPR", "$pc"));
        assertEquals("* GET MEMORY 10000000 00 00 00 00 \n* GET DONE\n", send(cp, "GET M 0x10000000-0x10000003"));

        assertEquals("* CHECKPOINT DONE\n", send(cp, "CHECKPOINT"));
        send(cp, "STEP 2");
        // Back past the checkpoint: replayed from the first one, printing again on the way.
        assertEquals("* UNDO OK\n* UNDO OUTPUT\n* UNDO DONE\n", send(cp, "UNDO 3"));
        assertEquals("3", ((CommandUndo) cp.getLastCommand()).sbGetOutput().toString());
        assertEquals("00400010", register(cp, "GPR", "$pc"));
        assertEquals("00000003", register(cp, "GPR", "$a0"));
        assertTrue(send(cp, "UNDO x").startsWith("EXCEPTION"));
    }

    @Test
    public void readsAndPrintsEachKindOfValue() throws Exception {
        // Syscalls 5, 6 and 7 read an integer, float and double; 1, 2 and 3 print them; 8 reads a
        // string into str with length 6; 4 prints it; 10 exits.
        CommandProcessor cp = load(
              ".data\n"
            + "str: .asciiz \"zzzzzzzzzzzzzzz\"\n"
            + ".text\n"
            + "li $v0, 5\nsyscall\nmove $a0, $v0\nli $v0, 1\nsyscall\n"
            + "li $v0, 6\nsyscall\nmfc1 $t0, $f0\nmtc1 $t0, $f12\nli $v0, 2\nsyscall\n"
            + "li $v0, 7\nsyscall\nmfc1 $t0, $f0\nmtc1 $t0, $f12\nmfc1 $t0, $f1\nmtc1 $t0, $f13\n"
            + "li $v0, 3\nsyscall\n"
            + "la $a0, str\nli $a1, 6\nli $v0, 8\nsyscall\nli $v0, 4\nsyscall\n"
            + "li $v0, 10\nsyscall\n");
        assertEquals("* OUTPUT ERR ERR_NOTHING_TO_OUTPUT\n* OUTPUT DONE\n", send(cp, "OUTPUT"));
        assertEquals("* INPUT ERR ERR_NO_INPUT_EXPECTED\n* INPUT DONE\n", send(cp, "INPUT \"1\""));
        // li and syscall 5 leave the program waiting for input, so INPUT is expected from here on.
        assertTrue(send(cp, "STEP 2").startsWith("* STEP EXCEPTION 5"));
        assertEquals("* INPUT ERR ERR_BAD_INPUT_FORMAT\n* INPUT DONE\n", send(cp, "INPUT \"x\""));
        assertTrue(send(cp, "INPUT").startsWith("EXCEPTION"));
        // The string input's \t and \" escapes are decoded to a tab and a quote, and with a length
        // of 6 only five characters are kept; no z from the filled buffer follows them, so a
        // terminator is written after those five.
        assertEquals("-7" + "2.5" + "-0.125" + "a\tb\"c", run(cp, "-7", "2.5", "-0.125", "a\\tb\\\"cde"));
    }

    @Test
    public void getsAndSetsMemoryAndRegisters() throws Exception {
        CommandProcessor cp = load(COUNTDOWN);
        // A byte range is inclusive and each byte gets the value, so 0x10000000 to 0x10000002 all
        // read 7f.
        assertEquals("* SET DONE\n", send(cp, "SET MEMORY 0x10000000-0x10000002 0x7f"));
        assertEquals("* SET DONE\n", send(cp, "SET MEMORY 0x10000003 -1"));
        assertEquals("* GET MEMORY 10000000 7f 7f 7f ff 00 \n* GET DONE\n", send(cp, "GET MEMORY 0x10000000-0x10000004"));
        assertTrue(send(cp, "GET M M").contains("* GET MEMORY 10000000 7f 7f 7f ff \n"));
        assertTrue(send(cp, "SET MEMORY 0x10000000 256").startsWith("EXCEPTION Memory value must be 8-bit"));
        assertTrue(send(cp, "SET MEMORY x 1").startsWith("EXCEPTION Invalid range"));

        assertEquals("* SET DONE\n", send(cp, "SET REGISTER GPR $t0-$t1 -1"));
        // Range ends may mix numbers and names in any case: $8 and $T1 cover registers 8 and 9.
        assertEquals("* GET REGISTER GPR 08 ffffffff\n* GET REGISTER GPR 09 ffffffff\n* GET DONE\n",
            send(cp, "GET REGISTER GPR $8-$T1"));
        assertEquals("* SET DONE\n", send(cp, "SET REGISTER GPR $hi 0x12"));
        // $hi is row 33 of the general-purpose bank, so it can also be read back by its number.
        assertEquals("00000012", register(cp, "GPR", "33"));
        assertEquals("* SET DONE\n", send(cp, "SET REGISTER CP0 $epc 0x400"));
        assertEquals("00000400", register(cp, "CP0", "$14"));
        assertEquals("* SET DONE\n", send(cp, "SET REGISTER CP1 $f2 0x3fc00000"));
        assertEquals("3fc00000", register(cp, "CP1", "$FP2"));
        assertEquals("* SET DONE\n", send(cp, "SET REGISTER CP1 $33 1"));
        // Coprocessor 1 has rows 32 and 33, so $33 is valid there but $32 is not valid for CP0.
        assertEquals("00000001", register(cp, "CP1", "$33"));

        assertTrue(send(cp, "SET REGISTER GPR $t10 1").startsWith("EXCEPTION"));
        // The general-purpose bank has 35 rows, 0 to 34, so $35 is out of range.
        assertTrue(send(cp, "SET REGISTER GPR $35 1").startsWith("EXCEPTION"));
        assertTrue(send(cp, "SET REGISTER CP0 $32 1").startsWith("EXCEPTION"));
        assertTrue(send(cp, "SET REGISTER GPR $t0 0x100000000").startsWith("EXCEPTION"));
        assertTrue(send(cp, "SET REGISTER FPR $t0 1").startsWith("EXCEPTION"));
        // An unknown register in GET comes back as an ERR line before DONE, not as an EXCEPTION.
        assertEquals("* GET ERR ERR_CRITICAL Invalid register range or value specified.\n* GET DONE\n",
            send(cp, "GET REGISTER CP1 $f34"));
        assertTrue(send(cp, "GET X").startsWith("* GET ERR"));
    }

    @Test
    public void addsListsAndRemovesBreakpointsAndGuards() throws Exception {
        CommandProcessor cp = load(COUNTDOWN);
        assertEquals("* LIST BREAKPOINT NONE\n* LIST DONE\n", send(cp, "LIST BREAKPOINT"));
        assertEquals("* ADD DONE\n", send(cp, "ADD BREAKPOINT 0x00400010"));
        assertEquals("EXCEPTION Breakpoint already exists at that address.\n", send(cp, "ADD B 0x00400010"));
        assertEquals("EXCEPTION Invalid address specified for breakpoint.\n", send(cp, "ADD B x"));
        // The address may be decimal: 4194308 is 0x00400004.
        send(cp, "ADD B 4194308");
        send(cp, "ADD B 0x00400000");
        assertEquals("* REMOVE DONE\n", send(cp, "REMOVE B 0"));
        // Breakpoints are numbered by position, so removing index 0 shifts the other two down to 0
        // and 1.
        assertEquals("* LIST BREAKPOINT 0 00400004\n* LIST BREAKPOINT 1 00400000\n* LIST DONE\n",
            send(cp, "LIST B"));
        assertEquals("EXCEPTION Invalid breakpoint index.\n", send(cp, "REMOVE B 2"));

        assertEquals("* LIST GUARD NONE\n* LIST DONE\n", send(cp, "LIST GUARD"));
        assertEquals("* ADD DONE\n", send(cp, "ADD GUARD $t0==3"));
        send(cp, "ADD G $t0==1");
        assertEquals("EXCEPTION Invalid guard index.\n", send(cp, "REMOVE G 2"));
        // A negative index is rejected just as an index past the end is.
        assertEquals("EXCEPTION Invalid guard index.\n", send(cp, "REMOVE G -1"));
        assertEquals("* REMOVE DONE\n", send(cp, "REMOVE G 0"));
        // Guards are listed upper-cased and renumbered after a removal.
        assertEquals("* LIST GUARD 0 $T0==1\n* LIST DONE\n", send(cp, "LIST G"));
        assertEquals("EXCEPTION Incorrect use of ADD command.\n", send(cp, "ADD X 1"));
        assertEquals("EXCEPTION Incorrect use of LIST command.\n", send(cp, "LIST"));
        assertEquals("EXCEPTION Incorrect use of REMOVE command.\n", send(cp, "REMOVE"));
    }

    @Test
    public void viewsClearsAndWritesTheHistory() throws Exception {
        CommandProcessor cp = load(COUNTDOWN);
        send(cp, "STEP 2");
        assertEquals("* HISTORY OK\n* HISTORY DONE\n", send(cp, "HISTORY VIEW"));
        String log = ((CommandHistory) cp.getLastCommand()).sbGetHistoryLog().toString();
        // The log opens with the cycle 0 checkpoint holding PC 00400000.
        assertTrue(log, log.startsWith("CP@0\nR 32=00400000 \n"));
        // Cycle 1 is the addi step, and its record holds the values from before it ran: PC
        // 00400004 and $t0 (register 8) 5.
        assertTrue(log, log.endsWith("C 1\nR 32 00400004\nR 8 00000005\n"));

        // HISTORY WRITE puts the same text as HISTORY VIEW into _HISTORY in the working directory;
        // the finally block deletes it even when an assertion fails.
        File file = new File("_HISTORY");
        try {
            assertEquals("* HISTORY OK\n* HISTORY DONE\n", send(cp, "HISTORY WRITE"));
            assertEquals(log, new String(java.nio.file.Files.readAllBytes(file.toPath())));
        } finally {
            file.delete();
        }
        assertEquals("* HISTORY OK\n* HISTORY DONE\n", send(cp, "HISTORY CLEAR"));
        // After CLEAR there is nothing left for UNDO to reverse.
        assertEquals("* UNDO ERR ERR_NO_STATE_CHANGE\n* UNDO DONE\n", send(cp, "UNDO"));
        assertTrue(send(cp, "HISTORY").startsWith("EXCEPTION You must specify"));
    }

    @Test
    public void reportsStatusAndTakesCheckpoints() throws Exception {
        CommandProcessor cp = load(COUNTDOWN);
        send(cp, "STEP 3");
        String status = send(cp, "STATUS");
        // Three steps leave the cycle at 3 with one checkpoint and two recorded state changes.
        assertTrue(status, status.contains("* STATUS NUM_CHECKPOINTS 1\n* STATUS NUM_STATE_CHANGES 2\n"));
        assertTrue(status, status.endsWith("* STATUS CURRENT_CYCLE 3\n* STATUS DONE\n"));
        send(cp, "CHECKPOINT");
        status = send(cp, "STATUS");
        // A new checkpoint raises the count to 2 and starts with no state changes after it.
        assertTrue(status, status.contains("* STATUS NUM_CHECKPOINTS 2\n* STATUS NUM_STATE_CHANGES 0\n"));
    }

    @Test
    public void resetsHelpsExitsAndRefusesUnknownCommands() throws Exception {
        CommandProcessor cp = load(COUNTDOWN);
        send(cp, "STEP 3");
        assertEquals("* RESET OK\n* RESET DONE\n", send(cp, "RESET"));
        assertEquals("00000000", register(cp, "GPR", "$pc"));
        // RESET clears the PC and memory, so the loaded code at 0x00400000 reads as zeros.
        assertEquals("* GET MEMORY 00400000 00 00 00 00 \n* GET DONE\n", send(cp, "GET M 0x00400000-0x00400003"));

        String help = send(cp, "HELP");
        assertTrue(help, help.startsWith("* HELP ADD ((B* address) | (G* expression))\n"));
        assertTrue(help, help.contains("* HELP LOAD (S filename) | (T x1 x2 ... xN Ly) | (D x1 x2 ... xN)\n"));
        assertTrue(help, help.endsWith("* HELP OUTPUT\n* HELP DONE\n"));

        // An unknown record type gives code -1 and unreadable T data gives -2; each ERR line is
        // still followed by DONE.
        assertEquals("* LOAD ERR -1\n* LOAD DONE\n", send(cp, "LOAD X 00400000 01"));
        assertEquals("* LOAD ERR -2\n* LOAD DONE\n", send(cp, "LOAD T zz"));
        assertTrue(send(cp, "FROB 1").startsWith("UNKNOWN_COMMAND FROB"));
        assertTrue(send(cp, "").startsWith("EXCEPTION Command not yet implemented."));

        assertEquals("* EXIT DONE\n", send(cp, "EXIT"));
        // EXIT releases the simulator, which bSimulatorAllocated then reports as false.
        assertFalse(cp.bSimulatorAllocated());
    }
}

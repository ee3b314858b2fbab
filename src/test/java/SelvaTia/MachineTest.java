/*
 * Checks the simulated memory, the state's modified-address list and register name lookups
 * directly, then runs small assembled programs through the base class helpers and checks printed
 * syscall output, registers and exception replies.
 */
package SelvaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MachineTest extends MipsTestBase {
    @Test
    public void memoryKeepsBytesAcrossTheFourAddressLevels() {
        MainMemory memory = new MainMemory();
        // Each address puts 0xff in a different byte position; the stored value is the index plus
        // one, so 0x000000ff gets 4.
        int[] addresses = {0xff000000, 0x00ff0000, 0x0000ff00, 0x000000ff};
        for (int i = 0; i < addresses.length; i++)
            memory.storeByte(addresses[i], (byte)(i + 1));
        // The word is stored most significant byte first across fffe to 10001, as the dump shows,
        // so the half-word at 0x00010000 is 0x3344.
        memory.storeWord(0x0000fffe, 0x11223344);
        for (int i = 0; i < addresses.length; i++)
            assertEquals(i + 1, memory.loadByte(addresses[i]));
        assertEquals(0, memory.loadByte(0x000000fe));
        assertEquals(0x11223344, memory.loadWord(0x0000fffe));
        assertEquals(0x3344, memory.loadHalfWord(0x00010000));
        // The list is in ascending unsigned order, so 0xff000000, which is -16777216 as an int,
        // comes last.
        assertEquals("[255, 65280, 65534, 65535, 65536, 65537, 16711680, -16777216]",
                     memory.vGetModifiedAddresses().toString());
        assertTrue(memory.sbGetMemoryDump("$").toString().startsWith(
            "$000000ff 04\n$0000ff00 03\n$0000fffe 11\n$0000ffff 22\n$00010000 33\n"));
        memory.reset();
        assertEquals(0, memory.loadWord(0x0000fffe));
        assertEquals(0, memory.vGetModifiedAddresses().size());
    }

    @Test
    public void stateListsModifiedAddressesInOrderOnce() {
        State state = new State();
        state.storeByte(0x20, (byte)1);
        state.storeByte(0x10, (byte)2);
        state.storeByte(0x20, (byte)3);
        // Repeated addresses appear once and the list is sorted; the zero word at 0x18 is expected
        // to add no entry.
        state.storeWord(0x18, 0);
        assertEquals("[16, 32]", state.vGetModifiedAddresses().toString());
        assertEquals(2, state.iModifiedMemoryCount);
    }

    @Test
    public void looksUpRegisterLiteralsInAllThreeBanks() {
        // Lookups trim spaces and ignore case; unknown names give -1 rather than throwing.
        assertEquals(8, RegisterFile.iRegLiteralToID(" $t0 "));
        assertEquals(30, RegisterFile.iRegLiteralToID("$fp"));
        assertEquals(31, RegisterFile.iRegLiteralToID("$F31"));
        assertEquals(34, RegisterFile.iRegLiteralToID("$lo"));
        assertEquals(-1, RegisterFile.iRegLiteralToID("$t10"));
        assertEquals(12, Coprocessor0.iRegLiteralToID("$sr"));
        assertEquals(-1, Coprocessor0.iRegLiteralToID("$32"));
        // This bank accepts $FPn, $fn and numbers past 31, but not $fp, which the general bank
        // maps to 30.
        assertEquals(3, Coprocessor1.iRegLiteralToID("$FP3"));
        assertEquals(3, Coprocessor1.iRegLiteralToID("$f3"));
        assertEquals(33, Coprocessor1.iRegLiteralToID("$33"));
        assertEquals(-1, Coprocessor1.iRegLiteralToID("$fp"));
    }

    @Test
    public void movesConvertsAndBranchesOnFloatingPoint() throws Exception {
        CommandProcessor cp = load(
              ".data\n"
            + "a: .float 1.5\n"
            + "b: .float 2.5\n"
            + "c: .double 2.75\n"
            + ".text\n"
            + "li $v0, 6\nsyscall\n"                            // $f0 = 0.25
            + "l.s $f2, a\nmov.s $f12, $f2\nli $v0, 2\nsyscall\n"
            + "l.d $f0, c\nmov.d $f12, $f0\nli $v0, 3\nsyscall\n"
            + "cvt.d.s $f12, $f2\nsyscall\n"
            + "cvt.w.d $f8, $f0\nmove $a0, $t0\nli $v0, 1\nsyscall\n"   // into $t0
            + "li $t1, 7\ncvt.d.w $f12, $f9\nli $v0, 3\nsyscall\n"      // from $t1
            + "l.s $f0, a\n"
            + "l.s $f2, b\n"
            + "li $t0, 0\n"
            + "c.lt.s $f0, $f2\n"
            + "bc1f skip1\n"
            + "addi $t0, $t0, 1\n"        // not taken: 1.5 < 2.5
            + "skip1: c.lt.s $f2, $f0\n"
            + "bc1t skip2\n"
            + "addi $t0, $t0, 2\n"        // not taken: 2.5 < 1.5 is false
            + "skip2: c.eq.s $f0, $f0\n"
            + "bc1t skip3\n"
            + "addi $t0, $t0, 4\n"        // skipped
            + "skip3: c.le.s $f2, $f0\n"
            + "bc1f skip4\n"
            + "addi $t0, $t0, 8\n"        // skipped
            + "skip4: li $v0, 10\n"
            + "syscall\n");
        // The 0.25 that is read is never printed; cvt.w.d truncates 2.75 to 2 and puts it in $t0,
        // the general register numbered like $f8, and cvt.d.w likewise reads 7 from $t1 for $f9.
        assertEquals("1.5" + "2.75" + "1.5" + "2" + "7.0", run(cp, "0.25"));
        // The two taken branches skip the 4 and the 8, so $t0 is 1 + 2 = 3.
        assertEquals("00000003", register(cp, "GPR", "$t0"));
    }

    @Test
    public void executesImmediatesAndHalfwordLoads() throws Exception {
        CommandProcessor cp = load(
              ".data\n"
            + "w: .word 0x11223344\n"
            + "h: .half -2\n"
            + ".text\n"
            + "li $t0, 40000\n"
            + "li $t1, 0x1234abcd\n"
            + "lh $t2, h\n"
            + "lhu $t3, h\n"
            + "la $t5, w\n"
            + "lwr $t6, 0($t5)\n"    // from an aligned address: the whole word
            + "li $v0, 10\n"
            + "syscall\n");
        run(cp);
        // 40000 is 0x9c40; lh sign-extends the halfword -2 to fffffffe, and lhu zero-extends it to
        // 0000fffe.
        assertEquals("00009c40", register(cp, "GPR", "$t0"));
        assertEquals("1234abcd", register(cp, "GPR", "$t1"));
        assertEquals("fffffffe", register(cp, "GPR", "$t2"));
        assertEquals("0000fffe", register(cp, "GPR", "$t3"));
        assertEquals("44332211", register(cp, "GPR", "$t6"));
    }

    @Test
    public void eachExceptionReplacesTheCauseCode() throws Exception {
        // break 1 sits at 0x80000180, the MIPS exception vector, and the second step runs it.
        CommandProcessor cp = load(".text\nnop\n.text 0x80000180\nbreak 1\n");
        send(cp, "SET MEMORY 0x00400000 0xfc");    // a reserved opcode
        assertTrue(send(cp, "STEP").startsWith("* STEP EXCEPTION 7"));
        // Cause keeps the exception code in bits 2 to 6: 0x28 is code 10, reserved instruction,
        // which is later replaced by 0x24, code 9, breakpoint.
        assertEquals("00000028", register(cp, "CP0", "$13"));
        assertTrue(send(cp, "STEP").startsWith("* STEP EXCEPTION 9"));
        assertEquals("00000024", register(cp, "CP0", "$13"));
    }
}

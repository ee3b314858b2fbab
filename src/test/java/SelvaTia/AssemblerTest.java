package SelvaTia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;

import org.junit.Test;

public class AssemblerTest extends MipsTestBase {
    /** The data bytes of each T or D line, in order, with their addresses. */
    private String words(String source) throws Exception {
        StringBuffer sb = new StringBuffer();
        for (String line : assemble(source).split("\n"))
            if (!line.startsWith("S "))
                sb.append(line.replaceAll(" +L[0-9]+$", "").trim()).append("\n");
        return sb.toString();
    }

    @Test
    public void encodesEachInstructionForm() throws Exception {
        // Text starts at 0x00400000. Branch offsets here count words from the branch's own
        // address: beq at 0x400014 to 0x400000 gives -5, or ff fb. jal to 0x04000000 puts
        // 0x04000000 >> 2 into the target field, giving 0d 00 00 00.
        assertEquals(
              "T 00400000 01 2a 40 20\n"     // R: add
            + "T 00400004 21 28 ff fc\n"     // I: addi with a negative immediate
            + "T 00400008 00 09 40 c0\n"     // shift amount
            + "T 0040000c 00 00 01 cd\n"     // break code
            + "T 00400010 08 10 00 00\n"     // J
            + "T 00400014 11 00 ff fb\n"     // branch to a backward label
            + "T 00400018 46 06 20 80\n"     // add.s
            + "T 0040001c 46 24 10 32\n"     // c.eq.d
            + "T 00400020 44 08 10 00\n"     // mfc1
            + "T 00400024 40 88 60 00\n"     // mtc0
            + "T 00400028 0d 00 00 00\n"     // jal to 0x04000000
            + "T 04000000 08 10 00 00\n",    // j back
            words(".text\n"
                + "start: add $t0, $t1, $t2\n"
                + "addi $t0, $t1, -4\n"
                + "sll $t0, $t1, 3\n"
                + "break 7\n"
                + "j start\n"
                + "beq $t0, $zero, start\n"
                + "add.s $f2, $f4, $f6\n"
                + "c.eq.d $f2, $f4\n"
                + "mfc1 $t0, $f2\n"
                + "mtc0 $t0, $12\n"
                + "jal high\n"
                + ".text 0x04000000\n"
                + "high: j start\n"));
    }

    @Test
    public void expandsPseudoInstructionsThroughAt() throws Exception {
        // x sits at 0x10000004 after the first word, so la loads 0x1000 with lui and ORs in
        // 0x0004. The bne at 0x40001c reaches top with -7 (ff f9).
        assertEquals(
              "T 00400000 3c 01 10 00\n"     // la: lui $at, hi16
            + "T 00400004 34 24 00 04\n"     //     ori $a0, $at, lo16
            + "T 00400008 3c 01 10 00\n"     // lw from a label: lui $at
            + "T 0040000c 8c 28 00 04\n"     //     lw $t0, lo16($at)
            + "T 00400010 3c 08 12 34\n"     // li of 32 bits: lui
            + "T 00400014 35 08 ab cd\n"     //     ori
            + "T 00400018 34 01 00 05\n"     // bne with an immediate: ori $at
            + "T 0040001c 14 28 ff f9\n"     //     bne $at, $t0
            + "T 00400020 00 00 00 00\n"     // a second .text goes on after the first
            + "D 10000000 00 00 00 01\n"
            + "D 10000004 00 00 00 02\n"
            + "D 10000008 00 00 00 03\n",
            words(".data\n"
                + ".word 1\n"
                + "x: .word 2\n"
                + ".text\n"
                + "top: la $a0, x\n"
                + "lw $t0, x\n"
                + "li $t0, 0x1234abcd\n"
                + "bne $t0, 5, top\n"
                + ".data\n"
                + ".word 3\n"
                + ".text\n"
                + "nop\n"));
        // The Source window shows the .modified lines: lui takes the upper 16 bits.
        assemble(".text\nli $t1, -100000\n");
        // -100000 is 0xfffe7960, so the lui half is 0xfffe, written as 65534.
        assertTrue(Utility.vLoadFileAsVector(new File(folder.getRoot(), "prog.modified").getPath())
            .contains("\tlui $t1, 65534\t# li $t1, -100000"));
    }

    @Test
    public void assemblesDataDirectives() throws Exception {
        // .ascii adds no terminator, and .asciiz ends each string with 00. .word x stores its own
        // address. .double 1.0 writes the low word first, then 3ff00000. Nothing is aligned, so
        // the last .byte lands at 0x1000001f.
        assertEquals(
              "D 10000000 61 0a\n"
            + "D 10000002 62 00 63 00\n"
            + "D 10000006 01 ff\n"
            + "D 10000008 00 01 00 02\n"
            + "D 1000000c 10 00 00 0c\n"
            + "D 10000010 3f c0 00 00\n"
            + "D 10000014 00 00 00 00 3f f0 00 00\n"
            + "D 1000001c 00 00 00\n"
            + "D 1000001f 05\n",          // a second .data goes on after the first
            words(".data\n"
                + ".ascii \"a\\n\"\n"
                + ".asciiz \"b\" \"c\"\n"
                + ".byte 1, -1\n"
                + ".half 1, 2\n"
                + "x: .word x\n"
                + ".float 1.5\n"
                + ".double 1.0\n"
                + ".space 3\n"
                + ".data\n"
                + ".byte 5\n"));
    }

    @Test
    public void reportsABadLineWithItsNumber() throws Exception {
        // The message starts with the source line number on its own line.
        try {
            assemble(".text\nnop\nfrob $t0\n");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Line 3\nUnsupported opcode: FROB"));
        }
        try {
            assemble(".text\nnop\nadd $t0, $t9x, $t1\n");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Invalid general-purpose register: $t9x"));
        }
        try {
            assemble(".text\nnop\nj nowhere\n");
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Line 3\nUndefined label or invalid value: nowhere"));
        }
    }
}

/*
 * Runs a complete program end to end: it prints a prompt, reads n, and adds the product of the two
 * words n times before printing the sum through a subroutine.
 */
package SelvaTia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ProgramTest extends MipsTestBase {
    /**
     * Source lines may carry labels, comments after #, and indented directives, and all of them
     * are fed to the assembler as they stand.
     */
    static final String PROGRAM =
          "# sum of squares\n"
        + "        .data\n"
        + "prompt: .asciiz \"n? \"\n"
        + "result: .asciiz \"sum = \"\n"
        + "vals:   .word 3, 4\n"
        + "        .text\n"
        + "main:   la $a0, prompt\n"
        + "        li $v0, 4\n"
        + "        syscall\n"
        + "        li $v0, 5\n"
        + "        syscall\n"
        + "        move $t5, $v0\n"
        + "        la $t0, vals\n"
        + "        lw $t1, 0($t0)\n"
        + "        lw $t2, 4($t0)\n"
        + "        mult $t1, $t2\n"
        + "        mflo $t3            # 12\n"
        + "        li $t4, 0\n"
        + "loop:   add $t4, $t4, $t3\n"
        + "        addi $t5, $t5, -1\n"
        + "        bne $t5, $zero, loop\n"
        + "        jal show\n"
        + "        li $v0, 10\n"
        + "        syscall\n"
        + "show:   la $a0, result\n"
        + "        li $v0, 4\n"
        + "        syscall\n"
        + "        move $a0, $t4\n"
        + "        li $v0, 1\n"
        + "        syscall\n"
        + "        jr $ra\n";

    @Test
    public void assemblesLoadsAndRunsAProgram() throws Exception {
        CommandProcessor cp = load(PROGRAM);
        // With n = 3 the loop adds 3 * 4 = 12 three times, giving 36, which is printed after both
        // prompts and held in $t4 as 0x24.
        assertEquals("n? sum = 36", run(cp, "3"));
        assertEquals("00000024", register(cp, "GPR", "$t4"));
    }
}

/*
 * Turns one line of MIPS assembly text into TextEntry records for the Assembler's text segment,
 * expanding pseudo-instructions and operand forms that have no single encoding into sequences of
 * real instructions. processInstruction splits the line into a mnemonic and operands and hands
 * them to iEncodeInstruction. That method either fills one TextEntry with a bit-field layout and
 * appends it, or calls processInstruction again with rewritten text, directly or through
 * iProcessAsPseudoInstruction. The recursion ends once every rewritten line reaches a form that is
 * encoded directly, and each such line is echoed to ModifiedSource, so the modified listing shows
 * what was really assembled. Expansions that borrow $at wrap their work in storeAT and restoreAT,
 * which share a depth counter and the static $at warning flags in DirectiveProcessor, so these two
 * calls must stay paired.
 */
package SelvaTia;

import java.util.StringTokenizer;

/**
 * Besides the Assembler reference, the only state is the $at nesting counter, so one instance can
 * process a whole program line by line. Every entry goes to the Assembler given at construction,
 * in the order the calls happen.
 */
public class InstructionEncoder {
    /**
     * Receives every TextEntry through addToTextVector. The order of those calls is the order of
     * instructions in the text segment, so each expansion below must emit its steps in execution
     * order.
     */
    private Assembler assembler;

    /**
     * How many storeAT calls are waiting for their restoreAT.
     */
    private int iStoreATDepth = 0;

    /**
     * Creates a new InstructionEncoder associated with an Assembler object,
     * which this will use to add encoded instructions to the text segment.
     * 
     * @param _assembler Assembler that receives the encoded entries.
     */
    public InstructionEncoder(final Assembler _assembler) {
        // Only keeps the reference; nothing is emitted until processInstruction is called.
        assembler = _assembler;
    }

    /**
     * Encodes a SPIM assembly language instruction that has no raw source line.
     * 
     * @param _input The instruction text.
     * @param _lineNumber Line number.
     * @throws java.lang.Exception Upon error.
     */
    public void processInstruction(final String _input, final int _lineNumber) throws Exception {
        // An empty raw source has no colon and no pound sign, so no label is echoed and no
        // trailing comment is copied. The follow-up steps of an expansion rely on this, so that
        // only the first step of a rewrite carries the original text.
        processInstruction("", _input, _lineNumber);
    }

    /**
     * Encodes a SPIM assembly language instruction. Pseudo-instructions are
     * expanded into a series of real instructions. The modified source is
     * generated as well.
     * 
     * @param _sRawSource The raw source.
     * @param _sTrimmedSource The source trimmed.
     * @param _lineNumber Line number.
     * @throws java.lang.Exception Upon error.
     */
    public void processInstruction(final String _sRawSource,
        final String _sTrimmedSource, final int _lineNumber)
        throws Exception {
        // Requires at least one token: a blank or empty string makes nextToken throw
        // NoSuchElementException, so such lines must not reach this method.
        StringTokenizer st = new StringTokenizer(_sTrimmedSource);
        String opName = st.nextToken();
        // The operand text is cut off by the mnemonic's length rather than by further tokenizing,
        // so it keeps its inner spacing for saGetParams to split. This assumes the trimmed source
        // starts right at the mnemonic; with leading blanks the cut would land inside it.
        String options = _sTrimmedSource.substring(opName.length()).trim();
        String[] params = Assembler.saGetParams(options);
        // iEncodeInstruction compares against this upper-case form, so add, ADD and Add reach the
        // same branch. The operands keep their original case.
        String canonicalOpName = opName.toUpperCase();

        // Echo a label that precedes any comment.
        int indexOfColon = _sRawSource.indexOf(':');
        // Index 0 is excluded, so a colon as the very first character echoes nothing. Example: raw
        // 'loop: add $t0, $t1, $t2 # sum' has its colon at index 4 and the pound after it, so
        // 'loop:' is appended.
        if (indexOfColon > 0) {
            int indexOfPound = _sRawSource.indexOf('#');
            // A colon that comes after a pound sign belongs to a comment. Expansion steps get the
            // raw source '# ' plus the original line, which puts the pound at index 0, so a label
            // in the original line is not echoed a second time.
            if ((indexOfPound == -1) || (indexOfPound > indexOfColon)) {
                ModifiedSource.append(_sRawSource.substring(0, indexOfColon) + ":");
            }
        }

        // By the time this returns, entries are already in the text segment. A non-zero count
        // means the text here was rewritten and the nested calls echoed their own lines, so
        // echoing this text as well would list an instruction that was never encoded.
        if (iEncodeInstruction(_sRawSource, canonicalOpName, params, _lineNumber) == 0) {
            // Only instructions encoded directly are echoed to the modified
            // source, together with any trailing comment of the raw source.
            String comment = "";
            // For the first step of an expansion, the raw source is '# ' plus the original line,
            // so the pound is at index 0 and the whole original line becomes the trailing comment
            // of the first real instruction in the listing.
            int commentIndex = _sRawSource.indexOf('#');

            if (commentIndex >= 0) {
                comment = _sRawSource.substring(commentIndex);
            }

            // Tabs separate the instruction from the label column and from the comment. The label,
            // if any, was appended by its own call above.
            ModifiedSource.append("\t" + _sTrimmedSource + "\t" + comment);
        }
    }

    /**
     * Encodes a SPIM assembly language instruction. Pseudo-instructions and
     * operand forms without a native encoding are expanded into real
     * instructions.
     * 
     * @param _sSource The raw source.
     * @param opName Upper-case instruction name.
     * @param _sParams Operands.
     * @param _lineNumber Line number.
     * @return Number of instructions emitted through expansion; 0 if encoded directly.
     * @throws java.lang.Exception Upon error.
     */
    private int iEncodeInstruction(final String _sSource, final String opName, final String[] _sParams, final int _lineNumber)
        throws Exception {
        // Counts the processInstruction calls made at this level. Each nested call adds one,
        // however many entries that call expands into itself. It stays 0 only when this method
        // encodes newInstruction itself, which processInstruction reads as the signal to echo the
        // line.
        int lineOffset = 0;
        // A fresh entry is made on every call, even when the instruction ends up rewritten. In
        // that case it is never handed to the Assembler and only reaches validateRegisterUse at
        // the end.
        TextEntry newInstruction = new TextEntry(_lineNumber);
        // The name is stored in the upper-case form produced by processInstruction.
        newInstruction.op = opName;

        // Each branch either fills newInstruction and appends it, or rewrites the text and calls
        // processInstruction. format and formatLen are parallel dash-separated lists: each width
        // in formatLen belongs to the field at the same position, and the widths add up to 32 in
        // every layout here. Fixed fields are hexadecimal, as 1A and 2B show. Named fields such as
        // rs, rt, rd, imm, offset, branch, target, code and shamt refer to operands set on
        // newInstruction.
        if (opName.equals("MFHI")) {
            // The count is checked before any field is set, so a wrong count throws without adding
            // anything to the text segment.
            if (_sParams.length != 1) {
                throw new Exception("Line " + _lineNumber + "\n" + "Invalid number of operands.");
            }

            // Only the destination register varies. The opcode, the zero fields and the final 10
            // make up the other 27 bits (6 + 10 + 5 + 6).
            newInstruction.format = "00-00-rd-00-10";
            newInstruction.formatLen = "6-10-5-5-6";
            newInstruction.rd = _sParams[0];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("MFLO")) {
            if (_sParams.length != 1) {
                throw new Exception("Line " + _lineNumber + "\n" + "Invalid number of operands.");
            }

            // Same layout as MFHI; only the last field differs, 12 instead of 10.
            newInstruction.format = "00-00-rd-00-12";
            newInstruction.formatLen = "6-10-5-5-6";
            newInstruction.rd = _sParams[0];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("MTHI")) {
            if (_sParams.length != 1) {
                throw new Exception("Line " + _lineNumber + "\n" + "Invalid number of operands.");
            }

            // The move-to forms put their single register in rs, right after the opcode, and zero
            // the 15-bit middle field. The move-from forms above use rd instead.
            newInstruction.format = "00-rs-00-11";
            newInstruction.formatLen = "6-5-15-6";
            newInstruction.rs = _sParams[0];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("MTLO")) {
            if (_sParams.length != 1) {
                throw new Exception("Line " + _lineNumber + "\n" + "Invalid number of operands.");
            }

            // Same layout as MTHI, with 13 in the final field.
            newInstruction.format = "00-rs-00-13";
            newInstruction.formatLen = "6-5-15-6";
            newInstruction.rs = _sParams[0];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("RFE")) {
            if (_sParams.length != 0) {
                throw new Exception("Line " + _lineNumber + "\n" + "Invalid number of operands.");
            }

            // Takes no operands. Apart from the opcode, only the 1-bit field and the final 6-bit
            // field are non-zero.
            newInstruction.format = "10-01-00-10";
            newInstruction.formatLen = "6-1-19-6";
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SYSCALL")) {
            if (_sParams.length != 0) {
                throw new Exception("Line " + _lineNumber + "\n" + "Invalid number of operands.");
            }

            // A 20-bit zero field between the opcode and the final 0C fills the 32 bits.
            newInstruction.format = "00-00-0C";
            newInstruction.formatLen = "6-20-6";
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BREAK")) {
            if (_sParams.length != 1) {
                throw new Exception("Line " + _lineNumber + "\n" + "Invalid number of operands.");
            }

            // The operand goes as written into the 20-bit code field. The expansions further down
            // emit break 6 and break 7 as traps.
            newInstruction.format = "00-code-0D";
            newInstruction.formatLen = "6-20-6";
            newInstruction.code = _sParams[0];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("J")) {
            // Only the first operand is read. The target, a label or a number, is stored as
            // written for the 26-bit field.
            newInstruction.format = "02-target";
            newInstruction.formatLen = "6-26";
            newInstruction.target = _sParams[0];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("JAL")) {
            // Same as J, with opcode 03 instead of 02.
            newInstruction.format = "03-target";
            newInstruction.formatLen = "6-26";
            newInstruction.target = _sParams[0];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("JR")) {
            // A register name contains '$'. Any operand without '$' is taken as a label.
            String addrReg = _sParams[0];

            // A label operand is assembled as a plain jump.
            if (addrReg.indexOf('$') < 0) {
                // The rewrite goes through processInstruction, so the j is encoded and echoed like
                // a hand-written jump, and the '# ' prefix makes the original line its trailing
                // comment. Example: jr done becomes j done.
                processInstruction("# " + _sSource, "j " + addrReg, _lineNumber);
                // One rewritten instruction. The non-zero count keeps processInstruction from also
                // echoing 'jr done'.
                lineOffset++;
            } else {
                // Example: jr $ra puts $ra in rs. The 15 bits after it are zero, and the final
                // field is 08.
                newInstruction.format = "00-rs-00-08";
                newInstruction.formatLen = "6-5-15-6";
                newInstruction.rs = _sParams[0];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("DIV")) {
            // The three-operand version is a pseudo-instruction.
            if (_sParams.length == 3) {
                // iProcessAsPseudoInstruction checks the count again. For a register divisor it
                // emits the nine-step checked sequence, for an immediate the three-step one. Its
                // count is added here so the caller knows the line was rewritten.
                lineOffset += iProcessAsPseudoInstruction(_sSource, opName, _sParams, _lineNumber);
            } else if (_sParams.length == 2) {
                // The two-operand form is the hardware divide, which leaves its results in HI and
                // LO. It is also what the three-operand expansion finally emits; that nested call
                // has two operands, so the recursion stops here.
                newInstruction.format = "00-rs-rt-00-1A";
                newInstruction.formatLen = "6-5-5-10-6";
                newInstruction.rs = _sParams[0];
                newInstruction.rt = _sParams[1];
                assembler.addToTextVector(newInstruction);
            } else {
                // One operand, or four or more, ends up here.
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }
        } else if (opName.equals("DIVU")) {
            // The three-operand version is a pseudo-instruction.
            if (_sParams.length == 3) {
                // Same split as DIV: three operands are expanded, two are encoded directly.
                lineOffset += iProcessAsPseudoInstruction(_sSource, opName, _sParams, _lineNumber);
            } else if (_sParams.length == 2) {
                // Unsigned divide. Its layout matches DIV except for the final 1B.
                newInstruction.format = "00-rs-rt-00-1B";
                newInstruction.formatLen = "6-5-5-10-6";
                newInstruction.rs = _sParams[0];
                newInstruction.rt = _sParams[1];
                assembler.addToTextVector(newInstruction);
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }
        } else if (opName.equals("MULT")) {
            // No three-operand form here. The mul, mulo and mulou expansions emit mult and multu
            // with exactly two operands.
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // rs and rt take the two factors in order. The 64-bit product goes to HI and LO, which
            // are read back with mfhi and mflo.
            newInstruction.format = "00-rs-rt-00-18";
            newInstruction.formatLen = "6-5-5-10-6";
            newInstruction.rs = _sParams[0];
            newInstruction.rt = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("MULTU")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Unsigned multiply, with 19 instead of 18 in the final field.
            newInstruction.format = "00-rs-rt-00-19";
            newInstruction.formatLen = "6-5-5-10-6";
            newInstruction.rs = _sParams[0];
            newInstruction.rt = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("ADDI")) {
            // In the immediate forms, receptor goes into rt and source into rs, unlike the
            // register-register forms further down, which put the destination in rd.
            String receptor;
            String source;
            String imm16;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                // Example: addi $t0, 4 is read as addi $t0, $t0, 4.
                receptor = _sParams[0];
                source = _sParams[0];
                imm16 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                imm16 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // The immediate text is stored in addr_imm exactly as written. The add rewrite below
            // lands here with the third operand of a non-register add, and sub lands here with its
            // negated constant.
            newInstruction.format = "08-rs-rt-imm";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rt = receptor;
            newInstruction.rs = source;
            newInstruction.addr_imm = imm16;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("ADDIU")) {
            String receptor;
            String source;
            String imm16;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                imm16 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                imm16 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Same operand handling as ADDI, with opcode 09. The immediate rewrites of addu and
            // subu land here, and so does li for values from -32768 to -1.
            newInstruction.format = "09-rs-rt-imm";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rt = receptor;
            newInstruction.rs = source;
            newInstruction.addr_imm = imm16;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("ANDI")) {
            String receptor;
            String source;
            String imm16;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                imm16 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                imm16 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Opcode 0C. An and whose third operand is not a register is rewritten into this form.
            newInstruction.format = "0C-rs-rt-imm";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rt = receptor;
            newInstruction.rs = source;
            newInstruction.addr_imm = imm16;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("ORI")) {
            String receptor;
            String source;
            String imm16;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                // The two-operand form is what li emits for the low half of a large constant, so
                // ori $t0, 22136 is read as ori $t0, $t0, 22136.
                receptor = _sParams[0];
                source = _sParams[0];
                imm16 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                imm16 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // The immediate may be an expression such as lo16(msg), which la emits. It is stored
            // as written. li, seqi, snei, sgt, the beq and bne rewrites, and the immediate div
            // expansion all load constants through this form.
            newInstruction.format = "0D-rs-rt-imm";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rt = receptor;
            newInstruction.rs = source;
            newInstruction.addr_imm = imm16;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("XORI")) {
            String receptor;
            String source;
            String imm16;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                imm16 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                imm16 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // An xori with immediate 1 is what sge, sgeu, sle and sleu emit to flip a 0 or 1
            // comparison result.
            newInstruction.format = "0E-rs-rt-imm";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rt = receptor;
            newInstruction.rs = source;
            newInstruction.addr_imm = imm16;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("LUI")) {
            // Exactly two operands. There is no source register, so the rs slot is fixed at 00.
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n" + "Invalid number of operands.");
            }

            newInstruction.format = "0F-00-rt-imm";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rt = _sParams[0];
            // The immediate may be hi16(label) or a number. li emits the upper half of a 32-bit
            // constant this way; for 0x12345678 it emits lui $t0, 4660.
            newInstruction.addr_imm = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SLTI")) {
            String receptor;
            String source;
            String imm16;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                imm16 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                imm16 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Opcode 0A, with the same operand handling as ADDI.
            newInstruction.format = "0A-rs-rt-imm";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rt = receptor;
            newInstruction.rs = source;
            newInstruction.addr_imm = imm16;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SLTIU")) {
            String receptor;
            String source;
            String imm16;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                imm16 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                imm16 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Unsigned variant with opcode 0B. The immediate is stored as written, like the other
            // immediate forms.
            newInstruction.format = "0B-rs-rt-imm";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rt = receptor;
            newInstruction.rs = source;
            newInstruction.addr_imm = imm16;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BC0T")) {
            // These four branches take only a target. The fixed opcode 10 or 11 and the 1 or 0 in
            // the third field tell them apart: BC0T is 10-8-1, BC1T 11-8-1, BC0F 10-8-0 and BC1F
            // 11-8-0. The 16-bit branch field gets the operand.
            newInstruction.format = "10-8-1-branch";
            newInstruction.formatLen = "6-5-5-16";
            // Only the first operand is read, and it is stored as the branch target.
            newInstruction.addr_imm = _sParams[0];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BC1T")) {
            newInstruction.format = "11-8-1-branch";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.addr_imm = _sParams[0];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BC0F")) {
            newInstruction.format = "10-8-0-branch";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.addr_imm = _sParams[0];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BC1F")) {
            newInstruction.format = "11-8-0-branch";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.addr_imm = _sParams[0];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BEQ")) {
            // Two comparands and a target are required.
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // An immediate second operand is first loaded into $at.
            if (_sParams[1].indexOf('$') < 0) {
                // Example: beq $t0, 5, loop becomes ori $at, $zero, 5 followed by beq $at, $t0,
                // loop. Swapping the comparands is harmless because equality does not depend on
                // their order.
                String scratchReg = "$at";
                // Raises the nesting depth and turns off $at warnings, so the ori and beq
                // generated here, which name $at on purpose, are not reported as uses of $at by
                // the user.
                storeAT();
                processInstruction("# " + _sSource, "ori " + scratchReg + ", $zero, "
                    + _sParams[1], _lineNumber);
                processInstruction("beq " + scratchReg + ", " + _sParams[0] + ", "
                    + _sParams[2], _lineNumber);
                // Passes the user's first comparand, so restoreAT warns if that register is $at:
                // the ori overwrites $at before the compare reads it. The warning can appear only
                // once the outermost restore has put back the saved setting, and only if that
                // setting was on.
                restoreAT(_sParams[0], _lineNumber);
                // Two rewritten instructions, so the caller does not echo the original beq.
                lineOffset += 2;
            } else {
                // Both comparands are registers: rs takes the first, rt the second, and the target
                // goes into the 16-bit branch field.
                newInstruction.format = "04-rs-rt-branch";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = _sParams[0];
                newInstruction.rt = _sParams[1];
                newInstruction.addr_imm = _sParams[2];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("BGEZ")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // bgez, bgezal, bltzal and bltz share opcode 01 and differ only in the fixed value in
            // the rt slot: 01, 11, 10 and 00.
            newInstruction.format = "01-rs-01-branch";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rs = _sParams[0];
            newInstruction.addr_imm = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BGEZAL")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            newInstruction.format = "01-rs-11-branch";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rs = _sParams[0];
            newInstruction.addr_imm = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BGTZ")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // BGTZ and BLEZ have their own opcodes, 07 and 06, with zero in the rt slot and the
            // register in rs.
            newInstruction.format = "07-rs-00-branch";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rs = _sParams[0];
            newInstruction.addr_imm = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BLEZ")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            newInstruction.format = "06-rs-00-branch";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rs = _sParams[0];
            newInstruction.addr_imm = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BLTZAL")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            newInstruction.format = "01-rs-10-branch";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rs = _sParams[0];
            newInstruction.addr_imm = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BLTZ")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            newInstruction.format = "01-rs-00-branch";
            newInstruction.formatLen = "6-5-5-16";
            newInstruction.rs = _sParams[0];
            newInstruction.addr_imm = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("BNE")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // An immediate second operand is first loaded into $at.
            if (_sParams[1].indexOf('$') < 0) {
                // Same rewrite as BEQ: bne $t0, 5, loop becomes ori $at, $zero, 5 followed by bne
                // $at, $t0, loop. Inequality, like equality, does not depend on operand order.
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "ori " + scratchReg + ", $zero, "
                    + _sParams[1], _lineNumber);
                processInstruction("bne " + scratchReg + ", " + _sParams[0] + ", "
                    + _sParams[2], _lineNumber);
                // The same $at check as BEQ, applied to the user's first comparand.
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                newInstruction.format = "05-rs-rt-branch";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = _sParams[0];
                newInstruction.rt = _sParams[1];
                newInstruction.addr_imm = _sParams[2];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("LB")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Example: '4($sp)' splits into base $sp and offset 4. A bare label such as 'buffer'
            // splits into an empty base and the label.
            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                // Example: lb $t0, buffer becomes lui $at, hi16(buffer) followed by lb $t0,
                // lo16(buffer)($at). The nested lb has base $at, so it takes the direct branch and
                // the recursion stops.
                String loByte = addrParams[1];
                String scratchReg = "$at";
                // Warnings stay off while the two steps run, because both name $at on purpose.
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("lb " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                // For a load, the first operand is the destination, so this warns if the user
                // loads into $at, the register the expansion uses for the address.
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // rs is the base register and rt the loaded register. The offset text goes into
                // the 16-bit field as written, including expressions such as lo16(buffer).
                newInstruction.format = "20-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("LBU")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("lbu " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as lb, with opcode 24. Only the mnemonic in the rewrite and the
                // opcode differ.
                newInstruction.format = "24-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("LH")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("lh " + _sParams[0] + ", lo16(" + loByte
                    + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as lb, with opcode 21 for the halfword load.
                newInstruction.format = "21-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("LHU")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("lhu " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as lb, with opcode 25 for the unsigned halfword load.
                newInstruction.format = "25-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("LW")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("lw " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as lb, with opcode 23. The nested 'lw r, lo16(label)($at)' always
                // finds the base $at, so it lands in this direct branch.
                newInstruction.format = "23-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("LWC0")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("lwc0 " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as lb, with opcode 30. The loaded register is stored in the
                // general rt field.
                newInstruction.format = "30-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("LWC1")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("lwc1 " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as lb, with opcode 31. The l.s and l.d expansions emit lwc1 with a
                // lo16 offset and base $at, so they end up in this direct branch.
                newInstruction.format = "31-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("LWL")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("lwl " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as lb, with opcode 22.
                newInstruction.format = "22-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("LWR")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("lwr " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as lb, with opcode 26.
                newInstruction.format = "26-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("SB")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("sb " + _sParams[0] + ", lo16(" + loByte
                    + ")(" + scratchReg + ")", _lineNumber);
                // For a store, the first operand is the value written to memory, and the lui has
                // already overwritten $at by the time the store reads it, so a stored $at is worth
                // the warning.
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // For stores, rt names the register whose value goes to memory, not a destination.
                // rs is the base, and the offset is stored as written.
                newInstruction.format = "28-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("SH")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("sh " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as sb, with opcode 29 for halfwords.
                newInstruction.format = "29-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("SW")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("sw " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as sb, with opcode 2B for words.
                newInstruction.format = "2B-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("SWC0")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("swc0 " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as sb, with opcode 38.
                newInstruction.format = "38-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("SWC1")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("swc1 " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as sb, with opcode 39. The s.s and s.d expansions emit swc1 with
                // base $at, so they end up here.
                newInstruction.format = "39-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("SWL")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("swl " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as sb, with opcode 2A.
                newInstruction.format = "2A-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("SWR")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String[] addrParams = saProcessAddress(_sParams[1]);

            // Without a base register the address is built in $at from the
            // upper and lower halves of the label.
            if (addrParams[0].equals("")) {
                String loByte = addrParams[1];
                String scratchReg = "$at";
                storeAT();
                processInstruction("# " + _sSource, "lui " + scratchReg
                    + ", hi16(" + loByte + ")", _lineNumber);
                processInstruction("swr " + _sParams[0] + ", lo16("
                    + loByte + ")(" + scratchReg + ")", _lineNumber);
                restoreAT(_sParams[0], _lineNumber);
                lineOffset += 2;
            } else {
                // Same handling as sb, with opcode 2E.
                newInstruction.format = "2E-rs-rt-offset";
                newInstruction.formatLen = "6-5-5-16";
                newInstruction.rs = addrParams[0];
                newInstruction.rt = _sParams[0];
                newInstruction.addr_imm = addrParams[1];
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("MFC0")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // The general register goes in rt and the coprocessor register in rd, both in operand
            // order. The 00 in the second field marks move-from; MTC0 and MTC1 use 04 there.
            newInstruction.format = "10-00-rt-rd-00";
            newInstruction.formatLen = "6-5-5-5-11";
            newInstruction.rt = _sParams[0];
            newInstruction.rd = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("MFC1")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Same as MFC0, with opcode 11.
            newInstruction.format = "11-00-rt-rd-00";
            newInstruction.formatLen = "6-5-5-5-11";
            newInstruction.rt = _sParams[0];
            newInstruction.rd = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("MTC0")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Same layout as MFC0, with 04 in the second field. The first operand still goes to
            // rt.
            newInstruction.format = "10-04-rt-rd-00";
            newInstruction.formatLen = "6-5-5-5-11";
            newInstruction.rt = _sParams[0];
            newInstruction.rd = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("MTC1")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            newInstruction.format = "11-04-rt-rd-00";
            newInstruction.formatLen = "6-5-5-5-11";
            newInstruction.rt = _sParams[0];
            newInstruction.rd = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("C.EQ.D")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Compares have no destination: fs takes the first operand and ft the second. The last
            // 4-bit field picks the test, 02 for eq, 0E for le and 0C for lt. The field after the
            // opcode is 11 for the .D forms and 10 for the .S forms.
            newInstruction.format = "11-11-ft-fs-00-3-02";
            newInstruction.formatLen = "6-5-5-5-5-2-4";
            newInstruction.fs = _sParams[0];
            newInstruction.ft = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("C.EQ.S")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            newInstruction.format = "11-10-ft-fs-00-3-02";
            newInstruction.formatLen = "6-5-5-5-5-2-4";
            newInstruction.fs = _sParams[0];
            newInstruction.ft = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("C.LE.D")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            newInstruction.format = "11-11-ft-fs-00-3-0E";
            newInstruction.formatLen = "6-5-5-5-5-2-4";
            newInstruction.fs = _sParams[0];
            newInstruction.ft = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("C.LE.S")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            newInstruction.format = "11-10-ft-fs-00-3-0E";
            newInstruction.formatLen = "6-5-5-5-5-2-4";
            newInstruction.fs = _sParams[0];
            newInstruction.ft = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("C.LT.D")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            newInstruction.format = "11-11-ft-fs-00-3-0C";
            newInstruction.formatLen = "6-5-5-5-5-2-4";
            newInstruction.fs = _sParams[0];
            newInstruction.ft = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("C.LT.S")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            newInstruction.format = "11-10-ft-fs-00-3-0C";
            newInstruction.formatLen = "6-5-5-5-5-2-4";
            newInstruction.fs = _sParams[0];
            newInstruction.ft = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("ADD")) {
            // In register form, receptor goes to rd, source to rs and the second source to rt.
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // A non-register third operand is assembled with the immediate form.
            if (src2.indexOf('$') < 0) {
                // Example: add $t0, $t1, 4 becomes addi $t0, $t1, 4, and the two-operand add $t0,
                // 4 becomes addi $t0, $t0, 4.
                processInstruction("# " + _sSource, "addi " + receptor + ", " + source
                    + ", " + src2, _lineNumber);
                lineOffset++;
            } else {
                // Register add with final field 20. The la expansion for an address with a base
                // register emits 'add r, base,$at', which reaches this branch because $at contains
                // '$'.
                newInstruction.format = "00-rs-rt-rd-00-20";
                newInstruction.formatLen = "6-5-5-5-5-6";
                newInstruction.rd = receptor;
                newInstruction.rs = source;
                newInstruction.rt = src2;
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("ADDU")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // A non-register third operand is assembled with the immediate form.
            if (src2.indexOf('$') < 0) {
                // Same as the add rewrite, but with addiu. Example: addu $t0, $t1, 8 becomes addiu
                // $t0, $t1, 8.
                processInstruction("# " + _sSource, "addiu " + receptor + ", " + source
                    + ", " + src2, _lineNumber);
                lineOffset++;
            } else {
                newInstruction.format = "00-rs-rt-rd-00-21";
                newInstruction.formatLen = "6-5-5-5-5-6";
                newInstruction.rd = receptor;
                newInstruction.rs = source;
                newInstruction.rt = src2;
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("AND")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // A non-register third operand is assembled with the immediate form.
            if (src2.indexOf('$') < 0) {
                // Example: and $t0, $t1, 15 becomes andi $t0,$t1,15. This rewrite joins the
                // operands with commas and no spaces.
                processInstruction("# " + _sSource, "andi " + receptor + ","
                    + source + "," + src2, _lineNumber);
                lineOffset++;
            } else {
                newInstruction.format = "00-rs-rt-rd-00-24";
                newInstruction.formatLen = "6-5-5-5-5-6";
                newInstruction.rd = receptor;
                newInstruction.rs = source;
                newInstruction.rt = src2;
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("NOR")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // NOR, OR, XOR, SLT and SLTU have no immediate rewrite, so a non-register third
            // operand stays in rt and is checked by validateRegisterUse. The not expansion emits
            // nor with $zero as rt.
            newInstruction.format = "00-rs-rt-rd-00-27";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rd = receptor;
            newInstruction.rs = source;
            newInstruction.rt = src2;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("OR")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Register or, final field 25. The rol and ror expansions emit it to merge the two
            // shifted halves.
            newInstruction.format = "00-rs-rt-rd-00-25";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rd = receptor;
            newInstruction.rs = source;
            newInstruction.rt = src2;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SLL")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Constant shift: the value to shift goes to rt and the amount to the 5-bit shamt
            // field, with the rs slot fixed at 00. Example: sll $t0, $t1, 2 gives rd $t0, rt $t1,
            // shamt 2.
            newInstruction.format = "00-00-rt-rd-shamt-00";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rd = receptor;
            newInstruction.rt = source;
            newInstruction.shamt = src2;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SLLV")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Variable shift: the amount comes from a register placed in rs, so src2 goes to rs
            // and the shifted value to rt. Example: sllv $t0, $t1, $t2 gives rd $t0, rt $t1, rs
            // $t2. rol and ror emit this form.
            newInstruction.format = "00-rs-rt-rd-00-04";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rd = receptor;
            newInstruction.rs = src2;
            newInstruction.rt = source;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SRA")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Arithmetic right shift by a constant. mulo emits 'sra r, r,31' to spread the sign
            // bit of the low word of the product across the whole register.
            newInstruction.format = "00-00-rt-rd-shamt-03";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rd = receptor;
            newInstruction.rt = source;
            newInstruction.shamt = src2;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SRAV")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Variable arithmetic shift, with the same operand placement as sllv and final field
            // 07.
            newInstruction.format = "00-rs-rt-rd-00-07";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rd = receptor;
            newInstruction.rs = src2;
            newInstruction.rt = source;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SRL")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Logical right shift by a constant, laid out like sll with final field 02.
            newInstruction.format = "00-00-rt-rd-shamt-02";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rd = receptor;
            newInstruction.rt = source;
            newInstruction.shamt = src2;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SRLV")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Variable logical shift, with the same operand placement as sllv. rol emits it for
            // the bits that wrap around, ror for the main shift.
            newInstruction.format = "00-rs-rt-rd-00-06";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rd = receptor;
            newInstruction.rs = src2;
            newInstruction.rt = source;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SUB")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // A non-register third operand is assembled as adding its negation.
            if (src2.indexOf('$') < 0) {
                // Example: sub $t0, $t1, 5 becomes addi $t0, $t1, -5. The literal is parsed by
                // Utility.IntegerLiteralToLong and negated as a long, so the rewritten text
                // carries a plain decimal number.
                long imm = Utility.IntegerLiteralToLong(src2);
                processInstruction("# " + _sSource, "addi " + receptor + ", " + source
                    + ", " + -imm, _lineNumber);
                lineOffset++;
            } else {
                // Register subtract with final field 22. The neg and abs expansions emit it with
                // $zero as rs.
                newInstruction.format = "00-rs-rt-rd-00-22";
                newInstruction.formatLen = "6-5-5-5-5-6";
                newInstruction.rd = receptor;
                newInstruction.rs = source;
                newInstruction.rt = src2;
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("SUBU")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // A non-register third operand is assembled as adding its negation.
            if (src2.indexOf('$') < 0) {
                // Same as the sub rewrite, but with addiu. Example: subu $t0, $t1, 3 becomes addiu
                // $t0, $t1, -3.
                long imm = Utility.IntegerLiteralToLong(src2);
                processInstruction("# " + _sSource, "addiu " + receptor + ", " + source
                    + ", " + -imm, _lineNumber);
                lineOffset++;
            } else {
                newInstruction.format = "00-rs-rt-rd-00-23";
                newInstruction.formatLen = "6-5-5-5-5-6";
                newInstruction.rd = receptor;
                newInstruction.rs = source;
                newInstruction.rt = src2;
                assembler.addToTextVector(newInstruction);
            }
        } else if (opName.equals("XOR")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            newInstruction.format = "00-rs-rt-rd-00-26";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rd = receptor;
            newInstruction.rs = source;
            newInstruction.rt = src2;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SLT")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else if (_sParams.length == 3) {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            } else {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // sge, sgt, sle, bge, bgt, ble and blt all build on slt. Some emit it with the
            // comparands swapped.
            newInstruction.format = "00-rs-rt-rd-00-2A";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rd = receptor;
            newInstruction.rs = source;
            newInstruction.rt = src2;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SLTU")) {
            String receptor;
            String source;
            String src2;

            // The two-operand form uses the destination as the source.
            if (_sParams.length == 2) {
                // With two operands the destination is also the first comparand.
                receptor = _sParams[0];
                source = _sParams[0];
                src2 = _sParams[1];
            } else {
                receptor = _sParams[0];
                source = _sParams[1];
                src2 = _sParams[2];
            }

            // Unsigned compare, final field 2B, used by sgeu, sgtu, sleu and the unsigned branch
            // expansions.
            newInstruction.format = "00-rs-rt-rd-00-2B";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rd = receptor;
            newInstruction.rs = source;
            newInstruction.rt = src2;
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("JALR")) {
            // rs holds the address to jump to, and the return address is written to rd.
            newInstruction.format = "00-rs-00-rd-00-09";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.rs = _sParams[0];

            // In case the dst. register is not specified, use the default one.
            if (_sParams.length == 1) {
                // $31 is the register jal links to, so a one-operand jalr behaves like jal through
                // a register.
                newInstruction.rd = "$31";
            } else {
                newInstruction.rd = _sParams[1];
            }

            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("NOP")) {
            // All six fields are zero, so the encoded word is 0.
            newInstruction.format = "00-00-00-00-00-00";
            newInstruction.formatLen = "6-5-5-5-5-6";
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("ABS.D")) {
            // The floating-point operations share opcode 11. For the abs, add, div, mov, mul, neg
            // and sub pairs, the second field is 11 for .D and 10 for .S, and the last field
            // selects the operation.
            newInstruction.format = "11-11-00-fs-fd-05";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("ABS.S")) {
            newInstruction.format = "11-10-00-fs-fd-05";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("ADD.D")) {
            // fd is the destination, fs the first source and ft the second, in operand order.
            newInstruction.format = "11-11-ft-fs-fd-00";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            newInstruction.ft = _sParams[2];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("ADD.S")) {
            newInstruction.format = "11-10-ft-fs-fd-00";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            newInstruction.ft = _sParams[2];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("CVT.D.S")) {
            // The conversions set only fd and fs. The last field is 21 for a .D result, 20 for .S
            // and 24 for .W.
            newInstruction.format = "11-10-00-fs-fd-21";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("CVT.D.W")) {
            newInstruction.format = "11-11-00-fs-fd-21";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("CVT.S.D")) {
            newInstruction.format = "11-11-00-fs-fd-20";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("CVT.S.W")) {
            newInstruction.format = "11-10-00-fs-fd-20";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("CVT.W.D")) {
            newInstruction.format = "11-11-00-fs-fd-24";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("CVT.W.S")) {
            newInstruction.format = "11-10-00-fs-fd-24";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("DIV.D")) {
            newInstruction.format = "11-11-ft-fs-fd-03";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            newInstruction.ft = _sParams[2];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("DIV.S")) {
            newInstruction.format = "11-10-ft-fs-fd-03";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            newInstruction.ft = _sParams[2];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("MOV.D")) {
            // One-source operations such as mov, abs and neg leave the ft slot at 00.
            newInstruction.format = "11-11-00-fs-fd-06";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("MOV.S")) {
            newInstruction.format = "11-10-00-fs-fd-06";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("MUL.D")) {
            // Same operand placement as add.d, with final field 02.
            newInstruction.format = "11-11-ft-fs-fd-02";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            newInstruction.ft = _sParams[2];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("MUL.S")) {
            newInstruction.format = "11-10-ft-fs-fd-02";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            newInstruction.ft = _sParams[2];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("NEG.D")) {
            newInstruction.format = "11-11-00-fs-fd-07";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("NEG.S")) {
            newInstruction.format = "11-10-00-fs-fd-07";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SUB.D")) {
            newInstruction.format = "11-11-ft-fs-fd-01";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            newInstruction.ft = _sParams[2];
            assembler.addToTextVector(newInstruction);
        } else if (opName.equals("SUB.S")) {
            newInstruction.format = "11-10-ft-fs-fd-01";
            newInstruction.formatLen = "6-5-5-5-5-6";
            newInstruction.fd = _sParams[0];
            newInstruction.fs = _sParams[1];
            newInstruction.ft = _sParams[2];
            assembler.addToTextVector(newInstruction);
        } else {
            // Anything else is treated as a pseudo-instruction.
            lineOffset += iProcessAsPseudoInstruction(_sSource, opName, _sParams, _lineNumber);
        }

        // Reject operands that are not valid registers.
        validateRegisterUse(newInstruction, _sSource, _lineNumber);

        // Zero means newInstruction was appended and processInstruction should echo the line. Any
        // other value means the rewrites have already been echoed.
        return lineOffset;
    }

    /**
     * Expands a pseudo-instruction into a series of real instructions. $at is
     * used as a scratch register; warnings about its use are suppressed while
     * the expansion runs.
     * 
     * @param _sSource The raw source.
     * @param opName Upper-case instruction name.
     * @param _sParams Operands.
     * @param _lineNumber Line number.
     * @return Number of instructions emitted.
     * @throws java.lang.Exception Upon error.
     */
    private int iProcessAsPseudoInstruction(final String _sSource, final String opName,
        final String[] _sParams, final int _lineNumber)
        throws Exception {
        // As in iEncodeInstruction, each nested processInstruction call counts once.
        int lineOffset = 0;

        // Every expansion in this method that needs a scratch register uses $at, so any value the
        // user kept there is overwritten.
        String scratchReg = "$at";
        // Called once for the whole expansion, before the mnemonic is even matched, and paired
        // with the single restoreAT at the end. Nested expansions that reach storeAT again only
        // raise the depth.
        storeAT();

        // Only the li branch parses its operand into this value.
        long imm;

        // iEncodeInstruction sends DIV here only with three operands, so the count check below
        // does not fire on that path.
        if (opName.equals("DIV")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String imm16 = _sParams[2];

            // Example: div $t0, $t1, 4 becomes ori $at, $zero, 4, then div $t1, $at, then mflo
            // $t0. No break trap is emitted on this path.
            if (imm16.indexOf('$') < 0) {
                processInstruction("# " + _sSource, "ori " + scratchReg + ", $zero, "
                    + imm16, _lineNumber);
                // This nested div has two operands, so iEncodeInstruction encodes it directly
                // instead of coming back here.
                processInstruction("div " + source + ", " + scratchReg, _lineNumber);
                processInstruction("mflo " + receptor, _lineNumber);
                lineOffset += 3;
            } else {
                // Traps on division by zero and on overflow.
                processInstruction("# " + _sSource, "div " + source + "," + imm16,
                    _lineNumber);
                // With divisor d and dividend n: after the divide, if d is non-zero the bne skips
                // break 7. li loads -1, and unless d equals -1 the next bne skips the overflow
                // test. lui puts 0x8000 in the upper half, which gives the most negative 32-bit
                // value, and unless n equals it the last bne skips break 6. mflo then copies the
                // quotient.
                processInstruction("bne " + imm16 + ",$zero,8", _lineNumber);
                processInstruction("break 7", _lineNumber);
                // -1 is within li's -32768 to -1 range, so it becomes a single addiu. That keeps
                // the fixed distances 8 and 16 matched to the steps they jump over.
                processInstruction("li " + scratchReg + ", -1", _lineNumber);
                processInstruction("bne " + imm16 + ", " + scratchReg + ", 16",
                    _lineNumber);
                processInstruction("lui " + scratchReg + ", 0x8000", _lineNumber);
                processInstruction("bne " + source + ", " + scratchReg + ", 8",
                    _lineNumber);
                processInstruction("break 6", _lineNumber);
                processInstruction("mflo " + receptor, _lineNumber);
                // Nine nested calls: div, bne, break, li, bne, lui, bne, break and mflo.
                lineOffset += 9;
            }
        } else if (opName.equals("DIVU")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // Traps on division by zero.
            processInstruction("# " + _sSource, "divu " + source + ", " + src2,
                _lineNumber);
            // Unsigned division has no overflow case, so only the zero-divisor trap is emitted.
            // Example: divu $t0, $t1, $t2 becomes divu $t1, $t2, then bne $t2, $zero, 8, then
            // break 7, then mflo $t0.
            processInstruction("bne " + src2 + ", $zero, 8", _lineNumber);
            processInstruction("break 7", _lineNumber);
            processInstruction("mflo " + receptor, _lineNumber);
            lineOffset += 4;
        } else if (opName.equals("ABS")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];

            // The value is copied first, then bgez skips the negation when source is zero or
            // positive. Example: source -7 is copied as -7, bgez falls through, and sub stores 0 -
            // (-7) = 7. This also works when receptor and source are the same register.
            processInstruction("# " + _sSource, "addu " + receptor + ", $zero, "
                + source, _lineNumber);
            processInstruction("bgez " + source + ", 8", 0);
            processInstruction("sub " + receptor + ", $zero, " + source, 0);
            lineOffset += 3;
        } else if (opName.equals("MUL")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // mul keeps only the low 32 bits: mult fills HI and LO, and mflo copies LO.
            processInstruction("# " + _sSource, "mult " + source + ", " + src2,
                _lineNumber);
            processInstruction("mflo " + receptor, 0);
            lineOffset += 2;
        } else if (opName.equals("MULO")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // Traps when the high word is not the sign extension of the low word.
            processInstruction("# " + _sSource, "mult " + source + ", " + src2,
                _lineNumber);
            // LO is read twice. The first copy is shifted right arithmetically by 31, which leaves
            // 0 or -1 for the sign of the low word, and is compared with HI from $at. The final
            // mflo restores the product, because the shift destroyed it. Example: 3 * 4 gives HI 0
            // and LO 12; the shift gives 0, beq skips the break, and the result is 12.
            processInstruction("mflo " + receptor, 0);
            processInstruction("sra " + receptor + ", " + receptor + ",31", 0);
            processInstruction("mfhi " + scratchReg, 0);
            processInstruction("beq " + receptor + ", " + scratchReg + ", 8", 0);
            processInstruction("break 6", 0);
            processInstruction("mflo " + receptor, 0);
            lineOffset += 7;
        } else if (opName.equals("MULOU")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // Traps when the high word is not zero.
            processInstruction("# " + _sSource, "multu " + source + ", " + src2,
                _lineNumber);
            // HI goes to $at and LO to receptor before the test, so receptor holds the low word
            // whether or not the trap fires. Example: 65536 * 65536 leaves HI at 1, so beq falls
            // through to break 6.
            processInstruction("mfhi " + scratchReg, 0);
            processInstruction("mflo " + receptor, 0);
            processInstruction("beq " + scratchReg + ", $zero, 8", 0);
            processInstruction("break 6", 0);
            lineOffset += 5;
        } else if (opName.equals("NEG")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String negatedReg = _sParams[1];

            // Example: neg $t0, $t1 becomes sub $t0, $zero, $t1. negu below uses subu instead,
            // which does not trap on overflow.
            processInstruction("# " + _sSource, "sub " + receptor + ", $zero, "
                + negatedReg, _lineNumber);
            lineOffset++;
        } else if (opName.equals("NEGU")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String negatedReg = _sParams[1];

            // Example: negu $t0, $t1 becomes subu $t0, $zero, $t1.
            processInstruction("# " + _sSource, "subu " + receptor + ", $zero, "
                + negatedReg, _lineNumber);
            lineOffset++;
        } else if (opName.equals("NOT")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];

            // A nor with $zero inverts every bit, since x nor 0 equals not x. Example: 0 becomes
            // -1.
            processInstruction("# " + _sSource, "nor " + receptor + ", " + source
                + ", $zero", _lineNumber);
            lineOffset++;
        } else if (opName.equals("ROL")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // Rotate left by n, with n in a register: $at gets -n, and variable shifts read only
            // the low five bits, which for -n equal 32 - n when n is 1 to 31. Example with n = 8:
            // srlv shifts source right by 24 into $at, sllv shifts it left by 8 into receptor, and
            // or joins them. srlv runs first, so source is read before receptor, which may be the
            // same register, is written.
            processInstruction("# " + _sSource, "negu " + scratchReg + ", " + src2,
                _lineNumber);
            processInstruction("srlv " + scratchReg + ", " + source + "," + scratchReg,
                0);
            processInstruction("sllv " + receptor + ", " + source + ", " + src2, 0);
            processInstruction("or " + receptor + ", " + receptor + ", " + scratchReg,
                0);
            lineOffset += 4;
        } else if (opName.equals("ROR")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // Mirror of rol: the wrapped bits are shifted left by 32 - n into $at, the main part
            // is shifted right by n, and or joins them. Example: ror by 4 shifts left by 28 and
            // right by 4.
            processInstruction("# " + _sSource, "negu " + scratchReg + ", " + src2,
                _lineNumber);
            processInstruction("sllv " + scratchReg + ", " + source + "," + scratchReg,
                0);
            processInstruction("srlv " + receptor + ", " + source + ", " + src2, 0);
            processInstruction("or " + receptor + ", " + receptor + ", " + scratchReg,
                0);
            lineOffset += 4;
        } else if (opName.equals("LI")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String src16 = _sParams[1];

            // Parsed once here. The one-step forms pass the original text on, while the two-step
            // form passes the computed decimal halves.
            imm = Utility.IntegerLiteralToLong(src16);

            // Values that fit in 16 bits need a single instruction.
            if ((imm >= 0) && (imm <= 65535)) {
                // Example: li $t0, 100 becomes ori $t0, $zero, 100. ori zero-extends its
                // immediate, which is why the upper bound is 65535.
                processInstruction("# " + _sSource, "ori " + receptor + ", $zero, "
                    + src16, _lineNumber);
                lineOffset++;
            } else if ((imm < 0) && (imm >= -32768)) {
                // addiu sign-extends its immediate, so negative values down to -32768 also need
                // only one step. Example: li $t0, -5 becomes addiu $t0, $zero, -5.
                processInstruction("# " + _sSource, "addiu " + receptor + ", $zero, "
                    + src16, _lineNumber);
                lineOffset++;
            } else {
                // Otherwise load the upper and lower halves separately.
                processInstruction("# " + _sSource, "lui " + receptor + ", "
                    + (((imm & 0xffff0000L) >>> 16)), _lineNumber);
                // Example: 0x12345678 gives lui $t0, 4660 and then ori $t0, 22136, the two-operand
                // ori that uses $t0 as its own source. For -40000 the upper half masks to 65535
                // and the lower to 25536, since -40000 + 65536 = 25536.
                processInstruction("ori " + receptor + ", " + (imm & 0xffff), 0);
                lineOffset += 2;
            }
        } else if (opName.equals("SEQ")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // An immediate goes to seqi, which comes back into this method through
            // iEncodeInstruction's final else and raises the $at depth to two.
            if (src2.indexOf('$') < 0) {
                processInstruction("# " + _sSource, "seqi " + receptor + ", "
                    + source + ", " + src2, _lineNumber);
                lineOffset++;
            } else {
                // Equal values branch over the next two steps to the ori that sets 1. Otherwise
                // ori sets 0, and the beq on $zero, which is always taken, jumps past the final
                // ori. The distances 12 and 8 depend on each of these four steps being one
                // instruction.
                processInstruction("# " + _sSource, "beq " + src2 + ", " + source
                    + ", 12", _lineNumber);
                processInstruction("ori " + receptor + ", $zero, 0", 0);
                processInstruction("beq $zero, $zero, 8", 0);
                processInstruction("ori " + receptor + ", $zero, 1", 0);
                lineOffset += 4;
            }
        } else if (opName.equals("SEQI")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // The constant is loaded into $at first, then the same four-step pattern as seq
            // compares $at with source. Example: seqi $t0, $t1, 3 sets $t0 to 1 exactly when $t1
            // holds 3.
            processInstruction("# " + _sSource, "ori " + scratchReg + ", $zero, "
                + src2, _lineNumber);
            processInstruction("beq " + scratchReg + ", " + source + ", 12", 0);
            processInstruction("ori " + receptor + ", $zero, 0", 0);
            processInstruction("beq $zero, $zero, 8", 0);
            processInstruction("ori " + receptor + ", $zero, 1", 0);
            lineOffset += 5;
        } else if (opName.equals("SGE")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // a >= b is computed as not (a < b): slt gives 1 or 0, and xori with 1 flips it.
            // Example: 5 >= 3 gives slt 0, then 1.
            processInstruction("# " + _sSource, "slt " + receptor + ", " + source
                + ", " + src2, _lineNumber);
            processInstruction("xori " + receptor + ", " + receptor + ", 1", 0);
            lineOffset += 2;
        } else if (opName.equals("SGEU")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // Unsigned variant of sge: sltu followed by the same xori flip.
            processInstruction("# " + _sSource, "sltu " + receptor + ", " + source
                + ", " + src2, _lineNumber);
            processInstruction("xori " + receptor + ", " + receptor + ", 1", 0);
            lineOffset += 2;
        } else if (opName.equals("SGT")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // An immediate third operand is first loaded into $at.
            if (src2.indexOf('$') < 0) {
                // Swapping the operands turns > into <. Example: sgt $t0, $t1, 7 becomes ori $at,
                // $zero, 7 followed by slt $t0, $at, $t1, which is 1 when 7 < $t1.
                processInstruction("# " + _sSource, "ori " + scratchReg + ", $zero, "
                    + src2, _lineNumber);
                processInstruction("slt " + receptor + ", " + scratchReg + ", "
                    + source, _lineNumber);
                lineOffset += 2;
            } else {
                // A register second operand needs no $at: slt receptor, src2, source.
                processInstruction("# " + _sSource, "slt " + receptor + ", " + src2
                    + ", " + source, _lineNumber);
                lineOffset++;
            }
        } else if (opName.equals("SGTU")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // Unsigned variant with the same swap. There is no immediate case, so src2 reaches
            // sltu as written.
            processInstruction("# " + _sSource, "sltu " + receptor + ", " + src2
                + ", " + source, _lineNumber);
            lineOffset++;
        } else if (opName.equals("SLE")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // a <= b is computed as not (b < a): the operands are swapped, and the result is
            // flipped with xori. Example: 3 <= 3 gives slt 0, then 1.
            processInstruction("# " + _sSource, "slt " + receptor + "," + src2 + ","
                + source, _lineNumber);
            processInstruction("xori " + receptor + "," + receptor + ",1", 0);
            lineOffset += 2;
        } else if (opName.equals("SLEU")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // Unsigned variant of sle: swapped sltu followed by the xori flip.
            processInstruction("# " + _sSource, "sltu " + receptor + ", " + src2
                + ", " + source, _lineNumber);
            processInstruction("xori " + receptor + ", " + receptor + ", 1", 0);
            lineOffset += 2;
        } else if (opName.equals("SNE")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // Mirror of seq with the 1 and the 0 swapped. An immediate goes through snei, which
            // re-enters this method.
            if (src2.indexOf('$') < 0) {
                processInstruction("# " + _sSource, "snei " + receptor + ", "
                    + source + ", " + src2, _lineNumber);
                lineOffset++;
            } else {
                processInstruction("# " + _sSource, "beq " + src2 + ", " + source
                    + ", 12", _lineNumber);
                processInstruction("ori " + receptor + ", $zero, 1", 0);
                processInstruction("beq $zero, $zero, 8", 0);
                processInstruction("ori " + receptor + ", $zero, 0", 0);
                lineOffset += 4;
            }
        } else if (opName.equals("SNEI")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            String source = _sParams[1];
            String src2 = _sParams[2];

            // Same as seqi with the 1 and the 0 swapped, so $t0 ends up 1 exactly when source
            // differs from the constant.
            processInstruction("# " + _sSource, "ori " + scratchReg + ", $zero, "
                + src2, _lineNumber);
            processInstruction("beq " + scratchReg + ", " + source + ", 12", 0);
            processInstruction("ori " + receptor + ", $zero, 1", 0);
            processInstruction("beq $zero, $zero, 8", 0);
            processInstruction("ori " + receptor + ", $zero, 0", 0);
            lineOffset += 5;
        } else if (opName.equals("B")) {
            if (_sParams.length != 1) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String distance = _sParams[0];
            // $zero always equals itself, so this beq is always taken. The '$zero' operand
            // contains '$', so it is encoded directly.
            processInstruction("# " + _sSource, "beq $zero, $zero, " + distance,
                _lineNumber);
            lineOffset++;
        } else if (opName.equals("BEQZ")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String source = _sParams[0];
            String distance = _sParams[1];
            // Compares source with $zero. The second operand contains '$', so the beq is encoded
            // directly.
            processInstruction("# " + _sSource, "beq " + source + ", $zero, "
                + distance, _lineNumber);
            lineOffset++;
        } else if (opName.equals("BGE")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String source = _sParams[0];
            String src2 = _sParams[1];
            String distance = _sParams[2];
            // Branches when a < b is false: slt leaves 0 in $at exactly when a >= b, and beq
            // against $zero then takes the branch.
            processInstruction("# " + _sSource, "slt " + scratchReg + ", " + source
                + ", " + src2, _lineNumber);
            processInstruction("beq " + scratchReg + ", $zero, " + distance, 0);
            lineOffset += 2;
        } else if (opName.equals("BGEU")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String source = _sParams[0];
            String src2 = _sParams[1];
            String distance = _sParams[2];
            // Unsigned variant of bge, using sltu.
            processInstruction("# " + _sSource, "sltu " + scratchReg + ", " + source
                + ", " + src2, _lineNumber);
            processInstruction("beq " + scratchReg + ", $zero, " + distance, 0);
            lineOffset += 2;
        } else if (opName.equals("BGT")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String source = _sParams[0];
            String src2 = _sParams[1];
            String distance = _sParams[2];
            // a > b is the same as b < a: slt with the operands swapped, and bne branches when $at
            // is 1.
            processInstruction("# " + _sSource, "slt " + scratchReg + ", " + src2
                + ", " + source, _lineNumber);
            processInstruction("bne " + scratchReg + ", $zero, " + distance,
                _lineNumber);
            lineOffset += 2;
        } else if (opName.equals("BGTU")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String source = _sParams[0];
            String src2 = _sParams[1];
            String distance = _sParams[2];
            // Unsigned variant of bgt, using sltu with the operands swapped.
            processInstruction("# " + _sSource, "sltu " + scratchReg + ", " + src2
                + ", " + source, _lineNumber);
            processInstruction("bne " + scratchReg + ", $zero, " + distance, 0);
            lineOffset += 2;
        } else if (opName.equals("BLE")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String source = _sParams[0];
            String src2 = _sParams[1];
            String distance = _sParams[2];
            // a <= b is not (b < a): swapped slt, and beq branches when $at is 0.
            processInstruction("# " + _sSource, "slt " + scratchReg + ", " + src2
                + ", " + source, _lineNumber);
            processInstruction("beq " + scratchReg + ", $zero, " + distance, 0);
            lineOffset += 2;
        } else if (opName.equals("BLEU")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String source = _sParams[0];
            String src2 = _sParams[1];
            String distance = _sParams[2];
            // Unsigned variant of ble, using sltu with the operands swapped.
            processInstruction("# " + _sSource, "sltu " + scratchReg + ", " + src2
                + ", " + source, _lineNumber);
            processInstruction("beq " + scratchReg + ", $zero, " + distance, 0);
            lineOffset += 2;
        } else if (opName.equals("BLT")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String source = _sParams[0];
            String src2 = _sParams[1];
            String distance = _sParams[2];
            // slt a, b puts 1 in $at when a < b, and bne takes the branch.
            processInstruction("# " + _sSource, "slt " + scratchReg + ", " + source
                + ", " + src2, _lineNumber);
            processInstruction("bne " + scratchReg + ", $zero, " + distance, 0);
            lineOffset += 2;
        } else if (opName.equals("BLTU")) {
            if (_sParams.length != 3) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String source = _sParams[0];
            String src2 = _sParams[1];
            String distance = _sParams[2];
            // Unsigned variant of blt, using sltu.
            processInstruction("# " + _sSource, "sltu " + scratchReg + ", " + source
                + ", " + src2, _lineNumber);
            processInstruction("bne " + scratchReg + ", $zero, " + distance, 0);
            lineOffset += 2;
        } else if (opName.equals("BNEZ")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String source = _sParams[0];
            String distance = _sParams[1];
            // Branches when source is not zero. The $zero operand contains '$', so bne is encoded
            // directly.
            processInstruction("# " + _sSource, "bne " + source + ", $zero, "
                + distance, _lineNumber);
            lineOffset++;
        } else if (opName.equals("LA")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            String receptor = _sParams[0];
            // Trimmed before splitting, so surrounding blanks do not end up in the register or
            // label text.
            String dataLabel = _sParams[1].trim();

            String[] addrParams = saProcessAddress(dataLabel);

            // Without a base register the address is built from the upper
            // and lower halves of the label.
            if (addrParams[0].equals("")) {
                // Example: la $a0, msg becomes lui $at, hi16(msg) followed by ori $a0, $at,
                // lo16(msg). Only the second step writes the destination.
                processInstruction("# " + _sSource, "lui " + scratchReg + ", hi16("
                    + dataLabel + ")", _lineNumber);
                processInstruction("ori " + receptor + ", " + scratchReg
                    + ", lo16(" + dataLabel + ")", 0);
                lineOffset += 2;
            } else {
                // Otherwise the offset is built in $at and added to the base register.
                processInstruction("# " + _sSource, "lui " + scratchReg + ", hi16("
                    + addrParams[1] + ")", _lineNumber);
                // Example: la $t0, 8($sp) builds 8 in $at from hi16(8) and lo16(8), then adds $sp
                // to it into $t0.
                processInstruction("ori " + scratchReg + ", " + scratchReg
                    + ", lo16(" + addrParams[1] + ")", 0);
                // Its third operand, $at, contains '$', so the nested add is encoded as a register
                // add and not rewritten to addi.
                processInstruction("add " + receptor + ", " + addrParams[0] + ","
                    + scratchReg, 0);
                lineOffset += 3;
            }
        } else if (opName.equals("MOVE")) {
            // Only this error message also carries the trimmed source line.
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.\n\n" + _sSource.trim());
            }

            String receptor = _sParams[0];
            String source = _sParams[1];

            // Example: move $t0, $t1 becomes addu $t0, $zero, $t1, a copy that cannot trap on
            // overflow.
            processInstruction("# " + _sSource, "addu " + receptor + ", $zero, "
                    + source, _lineNumber);
            lineOffset++;
        } else if (opName.equals("L.D")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Used only to name the second register: for a first register whose number is n, the
            // second word goes to the register written as '$' followed by n + 1.
            int receptorNumber = Coprocessor1.iRegLiteralToID(_sParams[0]);

            // The second word goes into the next floating-point register.
            processInstruction("# " + _sSource, "lui " + scratchReg + ", hi16("
                + _sParams[1] + ")", _lineNumber);
            // Each word has its own lui and lwc1 pair. The second pair wraps the address operand
            // with the +4| prefix inside hi16 and lo16, and the four calls count as four
            // instructions.
            processInstruction("lwc1 " + _sParams[0] + ", lo16(" + _sParams[1]
                + ")(" + scratchReg + ")", 0);
            processInstruction("lui " + scratchReg + ", hi16(+4|" + _sParams[1]
                + ")", _lineNumber);
            processInstruction("lwc1 $" + (receptorNumber + 1)
                + ", lo16(+4|" + _sParams[1] + ")(" + scratchReg + ")", 0);
            lineOffset += 4;
        } else if (opName.equals("L.S")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Single-word load from a label: lui $at, hi16(addr), then lwc1 through
            // lo16(addr)($at). The nested lwc1 has base $at, so it is encoded directly.
            processInstruction("# " + _sSource, "lui " + scratchReg + ", hi16("
                + _sParams[1] + ")", _lineNumber);
            processInstruction("lwc1 " + _sParams[0] + ", lo16(" + _sParams[1]
                + ")(" + scratchReg + ")", 0);
            lineOffset += 2;
        } else if (opName.equals("S.D")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Names the second register the same way as l.d: number n + 1 after the first, written
            // as '$' followed by the number.
            int receptorNumber = Coprocessor1.iRegLiteralToID(_sParams[0]);

            // The second word comes from the next floating-point register.
            processInstruction("# " + _sSource, "lui " + scratchReg + ", hi16("
                + _sParams[1] + ")", _lineNumber);
            // Mirror of l.d with swc1: two lui and swc1 pairs, the second wrapping the operand
            // with the +4| prefix.
            processInstruction("swc1 " + _sParams[0] + ", lo16(" + _sParams[1]
                + ")(" + scratchReg + ")", 0);
            processInstruction("lui " + scratchReg + ", hi16(+4|" + _sParams[1]
                + ")", _lineNumber);
            processInstruction("swc1 $" + (receptorNumber + 1) + ", lo16(+4|"
                + _sParams[1] + ")(" + scratchReg + ")", 0);
            lineOffset += 4;
        } else if (opName.equals("S.S")) {
            if (_sParams.length != 2) {
                throw new Exception("Line " + _lineNumber + "\n"
                    + "Invalid number of operands.");
            }

            // Single-word store: lui $at, hi16(addr), then swc1 through lo16(addr)($at).
            processInstruction("# " + _sSource, "lui " + scratchReg + ", hi16("
                + _sParams[1] + ")", _lineNumber);
            processInstruction("swc1 " + _sParams[0] + ", lo16(" + _sParams[1]
                + ")(" + scratchReg + ")", 0);
            lineOffset += 2;
        } else {
            // Reached when the mnemonic matches no real instruction in iEncodeInstruction and no
            // expansion here. Since iEncodeInstruction falls through to this method for every
            // unknown name, this is the only unsupported-opcode error.
            throw new Exception("Line " + _lineNumber + "\n"
                + "Unsupported opcode: " + opName);
        }

        // Restores the $at warning setting.
        restoreAT("", _lineNumber);

        // As in iEncodeInstruction, the count covers only the calls made at this level.
        return lineOffset;
    }

    ////////////////////////////////////////////////////////////////////
    // HELPER FUNCTIONS
    ////////////////////////////////////////////////////////////////////

    /**
     * Splits an address operand of the form offset(register). Used by la and
     * the load/store instructions.
     * 
     * @param _sOperandValue A MIPS address.
     * @return The base register at index 0 (empty if none) and the offset at index 1.
     */
    private String[] saProcessAddress(final String _sOperandValue) {
        // Index 0 holds the base register and index 1 the offset text. Both are always set.
        String[] params = new String[2];

        // lastIndexOf picks the last parenthesis pair, so an offset that itself contains
        // parentheses stays whole. Example: 'lo16(buf)($at)' gives base $at and offset lo16(buf);
        // '4($sp)' gives $sp and 4; 'buf' has no '(' and gives an empty base.
        int openParen = _sOperandValue.lastIndexOf("(");

        if (openParen >= 0) {
            // There is a base register.
            params[0] = _sOperandValue.substring(openParen + 1, _sOperandValue.lastIndexOf(")"));
            // Everything before the last '(' is the offset, so '($sp)' gives an empty offset text.
            params[1] = _sOperandValue.substring(0, openParen);
        } else {
            // There is no base register.
            params[0] = "";
            // Callers test for this empty base to decide whether to build the address in $at
            // first.
            params[1] = _sOperandValue;
        }

        return params;
    }

    /**
     * Restores the $at warning setting saved by storeAT, then warns if the
     * given operand is $at and warnings are enabled.
     * 
     * @param _sLabel Operand to check.
     * @param _lineNumber Line number.
     */
    private void restoreAT(final String _sLabel, final int _lineNumber) {
        // The saved value lives in one static field, not a stack, so only the outermost of
        // nested storeAT calls saves it and only its matching restoreAT puts it back.
        if (--iStoreATDepth == 0) {
            DirectiveProcessor.bWarnAboutAT = DirectiveProcessor.bOldWarnAboutAT;
        }

        // The check comes after the restore. While an outer expansion is still running, the flag
        // is still false from storeAT and nothing is reported; only the outermost restore can
        // warn, and only if the saved setting was on.
        if (DirectiveProcessor.bWarnAboutAT && Assembler.isAT(_sLabel)) {
            Assembler.warnAboutUseOfAT(_lineNumber);
        }
    }

    /**
     * Saves the $at warning setting and disables the warning.
     */
    private void storeAT() {
        // Post-increment: the copy is taken only when the depth was 0, so a nested call never
        // overwrites the saved setting with the flag it has already cleared.
        if (iStoreATDepth++ == 0) {
            DirectiveProcessor.bOldWarnAboutAT = DirectiveProcessor.bWarnAboutAT;
        }
        // Cleared on every call, nested ones included, so it stays off for the whole outermost
        // expansion.
        DirectiveProcessor.bWarnAboutAT = false;
    }

    /**
     * Ensures that the user isn't using registers that don't exist in the MIPS
     * architecture.
     * 
     * @param newInstruction Instruction to check for valid register usage.
     * @param _sSource Original source.
     * @param _lineNumber Line number.
     * @throws Exception Upon error.
     */
    private void validateRegisterUse(final TextEntry newInstruction,
        final String _sSource, final int _lineNumber)
        throws Exception {
        // Store names to avoid repeat dereferencing.
        String rs = newInstruction.rs;
        // Null fields are skipped, so each check applies only to registers that the branch which
        // ran placed in newInstruction. The caller runs this after every branch, whether it
        // encoded directly or rewrote.
        String rt = newInstruction.rt;
        String rd = newInstruction.rd;
        String fs = newInstruction.fs;
        String ft = newInstruction.ft;
        String fd = newInstruction.fd;

        // Perform validation of registers.
        if ((rs != null) && (RegisterFile.iRegLiteralToID(rs) == -1)) {
            // A -1 from RegisterFile.iRegLiteralToID marks a name it does not know. The message
            // adds the source line after a blank line.
            throw new Exception("Line " + _lineNumber + "\n"
                + "Invalid general-purpose register: " + rs + "\n\n" + _sSource);
        }

        if ((rt != null) && (RegisterFile.iRegLiteralToID(rt) == -1)) {
            throw new Exception("Line " + _lineNumber + "\n"
                + "Invalid general-purpose register: " + rt + "\n\n" + _sSource);
        }

        if ((rd != null) && (RegisterFile.iRegLiteralToID(rd) == -1)) {
            throw new Exception("Line " + _lineNumber + "\n"
                + "Invalid general-purpose register: " + rd + "\n\n" + _sSource);
        }

        // fs, ft and fd are looked up with the same RegisterFile method as the general registers;
        // only the message calls them floating-point.
        if ((fs != null) && (RegisterFile.iRegLiteralToID(fs) == -1)) {
            throw new Exception("Line " + _lineNumber + "\n"
                + "Invalid floating-point register: " + fs + "\n\n" + _sSource);
        }

        if ((ft != null) && (RegisterFile.iRegLiteralToID(ft) == -1)) {
            throw new Exception("Line " + _lineNumber + "\n"
                + "Invalid floating-point register: " + ft + "\n\n" + _sSource);
        }

        if ((fd != null) && (RegisterFile.iRegLiteralToID(fd) == -1)) {
            throw new Exception("Line " + _lineNumber + "\n"
                + "Invalid floating-point register: " + fd + "\n\n" + _sSource);
        }
    }
}

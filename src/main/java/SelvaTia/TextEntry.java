package SelvaTia;

import java.util.StringTokenizer;

/**
 * One instruction of a text section, as filled in by the InstructionEncoder.
 */
public class TextEntry {

	// Line of the source this instruction came from.
	public int iSourceLine;

	// Upper-case instruction name, and the "-"-separated fields and widths of its word.
	public String op, format, formatLen;

	// Operand texts; each is null unless the format names it.
	public String rs, rt, rd, fs, ft, fd, shamt, code, target, addr_imm;

	public TextEntry(int iSourceLine) {
		this.iSourceLine = iSourceLine;
	}

	/**
	 * Returns the 32-bit word as binary text, one field after another. Registers, break codes and
	 * literal (hex) fields are written out; shamt, target, imm, branch and offset are left as
	 * functions of their operand for the assembler to resolve.
	 *
	 * @return the unfinished instruction, its fields separated by spaces.
	 */
	public String sGetInstruction() {
		// formatLen must have as many "-" fields as format, or stLen.nextToken throws.
		StringTokenizer stField = new StringTokenizer(format, "-");
		StringTokenizer stLen = new StringTokenizer(formatLen, "-");
		StringBuffer sbInstruction = new StringBuffer();

		while (stField.hasMoreTokens()) {
			String sField = stField.nextToken();
			int iLen = Integer.parseInt(stLen.nextToken());
			String sRegister = sGetRegister(sField);

			if (sRegister != null) {
				// Floating-point operands also go through the general-purpose table, which accepts
				// $F0 to $F31.
				sbInstruction.append(Utility.sAsBinaryPadded(RegisterFile.iRegLiteralToID(sRegister), iLen));
			} else if (sField.equals("shamt")) {
				sbInstruction.append("shamt(" + shamt + ")");
			} else if (sField.equals("target")) {
				sbInstruction.append("target(" + target + ")");
			} else if (sField.equals("imm") || sField.equals("branch") || sField.equals("offset")) {
				sbInstruction.append(sField + "(" + addr_imm + ")");
			} else if (sField.equals("code")) {
				// The break code is written now; "break 7" fills its field with binary 111.
				sbInstruction.append(Utility.sAsBinaryPadded(Utility.IntegerLiteralToLong(code), iLen));
			} else {
				// Any other field is a fixed hex value. "20" with width 6 becomes 100000, and a
				// non-hex name throws NumberFormatException.
				sbInstruction.append(Utility.sAsBinaryPadded(Long.parseLong(sField, 16), iLen));
			}
			// The last field also gets a trailing space.
			sbInstruction.append(" ");
		}
		return sbInstruction.toString();
	}

	/**
	 * Returns the operand of a register field name, or null for any other field.
	 */
	private String sGetRegister(String sField) {
		// Field names match exactly and in lower case.
		if (sField.equals("rs")) return rs;
		if (sField.equals("rt")) return rt;
		if (sField.equals("rd")) return rd;
		if (sField.equals("fs")) return fs;
		if (sField.equals("ft")) return ft;
		if (sField.equals("fd")) return fd;
		return null;
	}

}

/*
 * Holds one raw instruction word and the fields InstructionDecoder splits from it.
 */
package SelvaTia;

public class InstructionDecodeBuffer {

	public int rawInstruction;
	public byte opcode;
	public byte rd, rs, rt;
	public byte shamt, funct;
	public int target;
	public int offset;
	public int imm;
	public int fcn2;
	public byte ft, fs, fd;

}

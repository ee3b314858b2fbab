package SelvaTia;

public class InstructionDecoder {

	public InstructionDecodeBuffer decode(int instruction) {
		InstructionDecodeBuffer idb = null;
		try {
			idb = new InstructionDecodeBuffer();

			idb.rawInstruction = instruction;

			// Standard MIPS fields: opcode is bits 31-26, rs 25-21, rt 20-16, rd 15-11, shamt
			// 10-6, and funct 5-0.
			idb.opcode = (byte)((instruction & 0xfc000000) >>> 26);

			idb.rs = (byte)((instruction & 0x03e00000) >>> 21);
			idb.rt = (byte)((instruction & 0x001f0000) >>> 16);
			idb.rd = (byte)((instruction & 0x0000f800) >>> 11);
			idb.shamt = (byte)((instruction & 0x000007c0) >>> 6);
			idb.funct = (byte)(instruction & 0x0000003f);

			idb.target = (instruction & 0x03ffffff);
			// The cast to short sign-extends the low 16 bits, so 0xFFFF becomes -1. imm keeps them
			// unsigned; the executer sign-extends it where an instruction needs that.
			idb.offset = (short)(instruction & 0x0000ffff);

			idb.imm = instruction & 0x0000ffff;

			// These coprocessor fields reuse the integer field positions: fcn2 is taken from rs,
			// ft from rt, fs from rd, and fd from shamt.
			idb.fcn2 = idb.rs;
			idb.ft = idb.rt;
			idb.fs = idb.rd;
			idb.fd = idb.shamt;
		} catch(Exception e) {
			idb = null;
		}

		return(idb);
	}

}

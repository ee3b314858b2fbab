/*
 * Handles one assembler directive line by switching the current section or emitting initialized
 * data. iProcessDirective takes the first token as the directive, hands the rest of the line to
 * Assembler.saGetParams, and dispatches on the upper-cased name. Section directives save
 * iCurrentAddress into the field for the mode being left, set the assembler's mode, then open a
 * new DataSection or TextSection at the resumed or given address. Data directives need data or
 * kdata mode, write their values as hex text into one DataEntry at iCurrentAddress, and advance it
 * by the bytes emitted. Mode, sections and indexes live in the shared Assembler, so lines must
 * arrive in source order.
 */
package SelvaTia;

import java.util.StringTokenizer;
import java.util.Vector;

//===========================================================================================================================================================
//DirectiveProcessor class
//
//Encapsulates information required for the data and text processing off of resource directives.
//===========================================================================================================================================================

public class DirectiveProcessor {

	//-------------------------------------------------------------------------------------------------------------------------------------------------------
	//MIPS assembly directive size constants
	public static final int SIZE_BYTE = 1;
	public static final int SIZE_HALF_WORD = 2;
	public static final int SIZE_WORD = 4;
	public static final int SIZE_FLOAT = 4;
	public static final int SIZE_DOUBLE = 8;

	//-------------------------------------------------------------------------------------------------------------------------------------------------------
	//Default text and data section specifications
	public static final int DEFAULT_TEXT_ADDRESS = 0x00400000;
	/**
	 * These defaults seed the iLast*Address fields in the constructor, so a section directive with
	 * no address, and no earlier section of its kind, starts here.
	 */
	public static final int DEFAULT_DATA_ADDRESS = 0x10000000;
	public static final int DEFAULT_KTEXT_ADDRESS = 0x80000080;
	public static final int DEFAULT_KDATA_ADDRESS = 0x90000000;

	//-------------------------------------------------------------------------------------------------------------------------------------------------------
	//These flags indicate whether or not modification of the specific reserved register is something the assembler should warn you about.
	public static boolean bOldWarnAboutAT = false;
	/**
	 * Static, so .set at and .set noat change it for every processor instance, and the setting
	 * holds for all later lines until another .set changes it.
	 */
	public static boolean bWarnAboutAT = true;

	//-------------------------------------------------------------------------------------------------------------------------------------------------------
	//Keep track of the most recently seen section-specific addresses in order to support seamless switching back and forth between section types
	//The purpose of this mechanism is to allow for the smooth resumption of adding directive resources at the same place where it left off
	//each time a directive putting the assembler into a new mode is encountered
	public int iLastTextAddress;
	public int iLastDataAddress;
	public int iLastKTextAddress;
	public int iLastKDataAddress;

	/**
	 * Next free address in the current section; the constructor leaves it at 0 until a section
	 * directive assigns it, and each data directive advances it by the bytes it emits.
	 */
	public int iCurrentAddress;

	//The assembler containing this directive processor
	private Assembler assembler;

	//-------------------------------------------------------------------------------------------------------------------------------------------------------
	//DirectiveProcessor constructor
	public DirectiveProcessor(Assembler assembler) {
		this.assembler = assembler;
		this.iLastTextAddress = DEFAULT_TEXT_ADDRESS;
		this.iLastDataAddress = DEFAULT_DATA_ADDRESS;
		this.iLastKTextAddress = DEFAULT_KTEXT_ADDRESS;
		this.iLastKDataAddress = DEFAULT_KDATA_ADDRESS;
	}

	//-------------------------------------------------------------------------------------------------------------------------------------------------------
	//Process a resource directive, including initialized data directives without labels (pseudo-data storage)
	//
	//Assembler modes: 1 = text, 2 = data, 3 = ktext, 4 = kdata
	//
	//Returns 0 if successful, < 0 otherwise
	//0: Directive was successfully processed
	//-1: Invalid directive context
	//-2: Invalid escape sequence
	//-3: Invalid directive
	public int iProcessDirective(String line, int iLine) {
		String sDirective, sNewDirective;
		String saParams[];

		StringTokenizer st = new StringTokenizer(line);
		// nextToken throws NoSuchElementException when the line has no token, so the line must
		// hold at least the directive.
		sDirective = st.nextToken();

		// The parameter text is whatever follows the first token, trimmed; for '.word 5, x' it is
		// '5, x'.
		sNewDirective = line.substring(sDirective.length()).trim();
		saParams = Assembler.saGetParams(sNewDirective);

		//Resource directives

		sNewDirective = sDirective.substring(1).toUpperCase();
		if(sNewDirective.equals("ALIGN")) {
			;
		} else if(sNewDirective.equals("ASCII") | sNewDirective.equals("ASCIIZ")) {
			// Data-emitting directives are only legal in data or kdata mode; anywhere else
			// they return -1 before any address changes.
			if(assembler.iCurrentMode != Assembler.MODE_DATA && assembler.iCurrentMode != Assembler.MODE_KDATA) return(-1);

			{
				boolean bZero;
				int iChar;
				char charValue;
				DataEntry de;
				boolean bBackslash;

				bZero = false;
				if(sNewDirective.equals("ASCIIZ")) bZero = true;

				// The entry is stamped with the address before any byte is counted, so it marks
				// where the directive's first byte goes.
				de = new DataEntry(iCurrentAddress);
				sDirective = "";

				for(int i = 0; i < saParams.length; i++) {
					bBackslash = false;
					//Skip the enclosing quotation marks
					for(iChar = 1; iChar < saParams[i].length() - 1; iChar++) {
						// For "hi" the loop reads indexes 1 and 2 only, emitting 68 69 and moving
						// the address by 2.
						charValue = saParams[i].charAt(iChar);

						// A character after a backslash is mapped to its byte; any unlisted one
						// makes the method return -2 at once, so this directive's DataEntry is
						// never added.
						if(bBackslash) {
							switch(charValue) {
								case 'n':
									charValue = '\n';
									bBackslash = false;
									break;
								case 'r':
									charValue = '\r';
									bBackslash = false;
									break;
								case 't':
									charValue = '\t';
									bBackslash = false;
									break;
								case '0':
									charValue = '\0';
									bBackslash = false;
									break;
								case '\\':
									charValue = '\\';
									bBackslash = false;
									break;
								case '"':
									charValue = '"';
									bBackslash = false;
									break;
								default:
									return(-2);
							}
						} else if(charValue == '\\') {
							// The backslash itself emits no byte: continue skips the append and
							// the address step, so an escaped n costs one byte.
							bBackslash = true;
							continue;
						}

						// Each character is one byte written as two hex digits; the address moves
						// by one per emitted character.
						sDirective = sDirective + Utility.sAsHexPadded(charValue, 2) + " ";
						iCurrentAddress += 1;
					}

					// The zero goes after every string parameter, not only the last; .asciiz
					// "a","b" gives 61 00 62 00 and advances by 4.
					if(bZero) {
						sDirective = sDirective + Utility.sAsHexPadded(0L, 2) + " ";
						iCurrentAddress += 1;
					}
				}

				de.sData = sDirective.trim();
				assembler.addToDataVector(de);
			}
		} else if(sNewDirective.equals("BYTE")) {
			if(assembler.iCurrentMode != Assembler.MODE_DATA && assembler.iCurrentMode != Assembler.MODE_KDATA) return(-1);

			{
				int iParam;
				byte byteValue;
				DataEntry de;

				de = new DataEntry(iCurrentAddress);
				sDirective = "";

				for(iParam = 0; iParam < saParams.length; iParam++) {
					// The literal is parsed as a long and cast to byte, keeping the low 8 bits;
					// 300 (0x12C) is stored as 0x2C.
					byteValue = (byte)Utility.IntegerLiteralToLong(saParams[iParam]);

					sDirective = sDirective + Utility.sAsHexPadded(byteValue, 2) + " ";
					iCurrentAddress += SIZE_BYTE;
				}

				de.sData = sDirective.trim();
				assembler.addToDataVector(de);
			}
		} else if(sNewDirective.equals("DATA")) {
			// Before leaving the current section, save its address so a later directive with no
			// address can resume there, in data as well.
			switch(assembler.iCurrentMode) {
				case Assembler.MODE_DATA:
					iLastDataAddress = iCurrentAddress;
					break;
				case Assembler.MODE_TEXT:
					iLastTextAddress = iCurrentAddress;
					break;
				case Assembler.MODE_KDATA:
					iLastKDataAddress = iCurrentAddress;
					break;
				case Assembler.MODE_KTEXT:
					iLastKTextAddress = iCurrentAddress;
					break;
			}

			assembler.iCurrentMode = Assembler.MODE_DATA;

			// With no argument the section resumes at its saved address; an explicit address is
			// used instead, and either way the saved field is updated only when this section is
			// left.
			if(saParams.length == 0) {
				iCurrentAddress = iLastDataAddress;
			} else {
				iCurrentAddress = (int)Utility.IntegerLiteralToLong(saParams[0]);
			}

			if(assembler.vDataSection == null) {
				assembler.vDataSection = new Vector<DataSection>();
			}
			// A new DataSection is opened on every .data, even when resuming, so one data area can
			// be split over several DataSection entries.
			assembler.currentDataSection = new DataSection(iCurrentAddress, DataSection.TYPE_DATA);
			assembler.vDataSection.add(assembler.currentDataSection);

			assembler.iCurrentDataSectionIndex++;
			assembler.iCurrentDataIndex = 0;

		} else if(sNewDirective.equals("DOUBLE")) {
			if(assembler.iCurrentMode != Assembler.MODE_DATA && assembler.iCurrentMode != Assembler.MODE_KDATA) return(-1);

			{
				int iParam;
				double doubleValue;
				long lBits;
				int iUpper, iLower;
				DataEntry de;

				de = new DataEntry(iCurrentAddress);
				sDirective = "";

				for(iParam = 0; iParam < saParams.length; iParam++) {
					doubleValue = Utility.FloatingPointLiteralToDouble(saParams[iParam]);
					// doubleToLongBits yields the IEEE 754 bit pattern, which is split into two
					// 32-bit halves.
					lBits = Double.doubleToLongBits(doubleValue);

					iUpper = (int)((lBits & 0xffffffff00000000l) >>> 32);
					iLower = (int)(lBits & 0x00000000ffffffffl);

					// The low word is written before the high word, so for 1.0 (bits
					// 0x3FF0000000000000) the zero half comes first.
					sDirective = sDirective + Utility.sAsHexPadded(iLower, 8) + Utility.sAsHexPadded(iUpper, 8);
					iCurrentAddress += SIZE_DOUBLE;
				}

				de.sData = sDirective.trim();
				assembler.addToDataVector(de);
			}
		} else if(sNewDirective.equals("FLOAT")) {
			if(assembler.iCurrentMode != Assembler.MODE_DATA && assembler.iCurrentMode != Assembler.MODE_KDATA) return(-1);

				{
					int iParam;
					float floatValue;
					DataEntry de;

					de = new DataEntry(iCurrentAddress);
					sDirective = "";

					for(iParam = 0; iParam < saParams.length; iParam++) {
						floatValue = Utility.FloatingPointLiteralToFloat(saParams[iParam]);

						sDirective = sDirective + Utility.sAsHexPadded(floatValue, 8) + " ";
						iCurrentAddress += SIZE_FLOAT;
					}

					de.sData = sDirective.trim();
					assembler.addToDataVector(de);
				}
		} else if(sNewDirective.equals("GLOBL")) {
			;
		} else if(sNewDirective.equals("HALF")) {
			if(assembler.iCurrentMode != Assembler.MODE_DATA && assembler.iCurrentMode != Assembler.MODE_KDATA) return(-1);

			{
				int iParam;
				short s;
				DataEntry de;

				de = new DataEntry(iCurrentAddress);
				sDirective = "";

				for(iParam = 0; iParam < saParams.length; iParam++) {
					// The cast keeps the low 16 bits, so 70000 is stored as 4464 (70000 - 65536).
					s = (short)Utility.IntegerLiteralToLong(saParams[iParam]);

					sDirective = sDirective + Utility.sAsHexPadded(s, 4) + " ";
					iCurrentAddress += SIZE_HALF_WORD;
				}

				de.sData = sDirective.trim();
				assembler.addToDataVector(de);
			}
		} else if(sNewDirective.equals("KDATA")) {
			switch(assembler.iCurrentMode) {
				case Assembler.MODE_DATA:
					iLastDataAddress = iCurrentAddress;
					break;
				case Assembler.MODE_TEXT:
					iLastTextAddress = iCurrentAddress;
					break;
				case Assembler.MODE_KDATA:
					iLastKDataAddress = iCurrentAddress;
					break;
				case Assembler.MODE_KTEXT:
					iLastKTextAddress = iCurrentAddress;
					break;
			}

			assembler.iCurrentMode = Assembler.MODE_KDATA;

			if(saParams.length == 0) {
				iCurrentAddress = iLastKDataAddress;
			} else {
				iCurrentAddress = (int)Utility.IntegerLiteralToLong(saParams[0]);
			}

			if(assembler.vDataSection == null) {
				assembler.vDataSection = new Vector<DataSection>();
			}
			// Kdata sections go into the same vDataSection list as data sections; only TYPE_KDATA
			// tells them apart.
			assembler.currentDataSection = new DataSection(iCurrentAddress, DataSection.TYPE_KDATA);
			assembler.vDataSection.add(assembler.currentDataSection);

			assembler.iCurrentDataSectionIndex++;
			assembler.iCurrentDataIndex = 0;
		} else if(sNewDirective.equals("KTEXT")) {
			switch(assembler.iCurrentMode) {
				case Assembler.MODE_DATA:
					iLastDataAddress = iCurrentAddress;
					break;
				case Assembler.MODE_TEXT:
					iLastTextAddress = iCurrentAddress;
					break;
				case Assembler.MODE_KDATA:
					iLastKDataAddress = iCurrentAddress;
					break;
				case Assembler.MODE_KTEXT:
					iLastKTextAddress = iCurrentAddress;
					break;
			}

			assembler.iCurrentMode = Assembler.MODE_KTEXT;

			if(saParams.length == 0) {
				iCurrentAddress = iLastKTextAddress;
			} else {
				iCurrentAddress = (int)Utility.IntegerLiteralToLong(saParams[0]);
			}

			if(assembler.vTextSection == null) {
				assembler.vTextSection = new Vector<TextSection>();
			}
			// Ktext sections share vTextSection with text sections and are marked by TYPE_KTEXT;
			// the text section and entry indexes advance as for .text.
			assembler.currentTextSection = new TextSection(iCurrentAddress, TextSection.TYPE_KTEXT);
			assembler.vTextSection.add(assembler.currentTextSection);

			assembler.iCurrentTextSectionIndex++;
			assembler.iCurrentTextIndex = 0;

		} else if(sNewDirective.equals("SET")) {
			// Only the first parameter is read, case-blind; an unknown value prints a warning with
			// the line number and the method still returns 0.
			if(saParams[0].toUpperCase().equals("NOAT")) {
				bWarnAboutAT = false;
			} else if(saParams[0].toUpperCase().equals("AT")) {
				bWarnAboutAT = true;
			} else System.err.println("WARNING: Invalid parameter for SET directive (L" + iLine + ")");
		} else if(sNewDirective.equals("SPACE")) {
			if(assembler.iCurrentMode != Assembler.MODE_DATA && assembler.iCurrentMode != Assembler.MODE_KDATA) return(-1);

			{
				int iCount;
				DataEntry de;

				de = new DataEntry(iCurrentAddress);
				sDirective = "";

				// Only the first parameter is read, as a byte count; .space 3 emits 00 00 00 and
				// advances by 3, and a count of 0 or less adds an entry with empty data.
				iCount = (int)Utility.IntegerLiteralToLong(saParams[0]);

				for(int i = 0; i < iCount; i++) {
					sDirective = sDirective + "00 ";
					iCurrentAddress += 1;
				}

				de.sData = sDirective.trim();
				assembler.addToDataVector(de);
			}
		} else if(sNewDirective.equals("TEXT")) {
			switch(assembler.iCurrentMode) {
				case Assembler.MODE_DATA:
					iLastDataAddress = iCurrentAddress;
					break;
				case Assembler.MODE_TEXT:
					iLastTextAddress = iCurrentAddress;
					break;
				case Assembler.MODE_KDATA:
					iLastKDataAddress = iCurrentAddress;
					break;
				case Assembler.MODE_KTEXT:
					iLastKTextAddress = iCurrentAddress;
					break;
			}

			assembler.iCurrentMode = Assembler.MODE_TEXT;

			if(saParams.length == 0) {
				iCurrentAddress = iLastTextAddress;
			} else {
				iCurrentAddress = (int)Utility.IntegerLiteralToLong(saParams[0]);
			}

			if(assembler.vTextSection == null) {
				assembler.vTextSection = new Vector<TextSection>();
			}
			assembler.currentTextSection = new TextSection(iCurrentAddress, TextSection.TYPE_TEXT);
			assembler.vTextSection.add(assembler.currentTextSection);

			assembler.iCurrentTextSectionIndex++;
			assembler.iCurrentTextIndex = 0;
		} else if(sNewDirective.equals("WORD")) {
			if(assembler.iCurrentMode != Assembler.MODE_DATA && assembler.iCurrentMode != Assembler.MODE_KDATA) return(-1);

			{
				int iParam;
				int i;
				DataEntry de;

				de = new DataEntry(iCurrentAddress);
				sDirective = "";

				for(iParam = 0; iParam < saParams.length; iParam++) {
					try {
						// For .word 7, loop the first parameter becomes the hex of 7 and the
						// second, which fails to parse, becomes addr(loop).
						i = (int)Utility.IntegerLiteralToLong(saParams[iParam]);

						sDirective = sDirective + Utility.sAsHexPadded(i, 8) + " ";
					} catch(NumberFormatException nfe) {
						//Not a numeric literal, so keep it as an address reference to resolve later
						sDirective = sDirective + "addr(" + saParams[iParam] + ") ";
					}

					// The address moves 4 bytes for literals and references alike, so each
					// reference reserves a full word for its later value.
					iCurrentAddress += SIZE_WORD;
				}

				de.sData = sDirective.trim();
				assembler.addToDataVector(de);
			}
		} else {
			// Any other name returns -3 without changing the mode, address or data.
			return(-3);
		}

		return(0);
	}

}

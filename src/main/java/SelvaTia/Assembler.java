package SelvaTia;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Two-phase assembler: iProcessLine records labels, text and data entries per line, then
 * sbGetMachineCode resolves label references and emits the listing.
 */
public class Assembler
{
    public static final char NEWLINE = '\n';

    public static final int MODE_TEXT = 1;
    public static final int MODE_DATA = 2;
    public static final int MODE_KTEXT = 3;
    public static final int MODE_KDATA = 4;
    public static final int MODE_NONE = 0;

    // labels can be in one of two sections
    public static final int TEXT_SECTION = 0;
    public static final int DATA_SECTION = 1;


    // Internal parser state info
    //
    public int iCurrentMode;
    /**
     * Index of the next entry within the current text section; labels in text mode capture it, so
     * it must be advanced only after an entry is added.
     */
    public int iCurrentTextIndex;
    public int iCurrentDataIndex;


    // The following vectors contain all parsed / preprocessed 
    // structures, and serve as input for phase 2.
    //
    public Vector vLabelVector;
    public Vector vTextSection;
    public TextSection currentTextSection;
    public int iCurrentTextSectionIndex;
    public Vector vDataSection;
    public DataSection currentDataSection;
    public int iCurrentDataSectionIndex;

    // Two processors; one for instructions and the other for directives
    //
    private InstructionEncoder instructionEncoder;
    private DirectiveProcessor directiveProcessor;

    /**
     * Static, so every Assembler instance shares the last line that used $at; -1 means none.
     */
    private static int iInvalidUseOfAT;

    private int iPhaseTwoErrors;

    /**
     * A null file name is passed through to ModifiedSource unchanged by the no-argument
     * constructor.
     */
    public Assembler(String sOutputFileName)
    {
        ModifiedSource.setOutputFile(sOutputFileName);
        reset();
    }

    public Assembler()
    {
        this(null);
    }

    /**
     * Clears all parsed state; sections stay null until a directive creates them, so code reading
     * vTextSection or vDataSection must handle null.
     */
    public void reset()
    {
        iCurrentMode = MODE_NONE;

        vLabelVector = new Vector();
        vTextSection = null;
        iCurrentTextSectionIndex = -1;
        vDataSection = null;
        iCurrentDataSectionIndex = -1;

        instructionEncoder = new InstructionEncoder(this);
        directiveProcessor = new DirectiveProcessor(this);

        // Reset here and again at the start of each line, so the value only reflects the most
        // recent line processed.
        iInvalidUseOfAT = -1;

        ModifiedSource.start();
    }

    public int iGetLastInvalidUseOfAT()
    {
        return iInvalidUseOfAT;
    }

    // This method returns zero on success; errors are thrown as exceptions.
    public int iProcessLine(String line, int iLineNumber)
        throws Exception
    {
        // Comments are removed from the line prior to processing it.
        //

        String sCleanLine;

        // Cleared before parsing so a caller reading iGetLastInvalidUseOfAT after this call sees
        // only a warning raised by this line.
        iInvalidUseOfAT = -1;

        sCleanLine = line.substring(0);
        if (sCleanLine.trim().equals(""))
            return 0;

        // check for comments outside of string literals; remove them
        //
        boolean bOutsideQuotes = true;
        for (int i = 0; i < sCleanLine.length(); i++)
        {
            char c = sCleanLine.charAt(i);
            if (c == '"')
                bOutsideQuotes = !bOutsideQuotes;
            else if (c == '\\' && !bOutsideQuotes)
                i++; // an escaped character inside a string, such as \"
            else if (c == '#' && bOutsideQuotes)
            {
                sCleanLine = sCleanLine.substring(0, i);
                break;
            }
        }

        // Then check for labels and parse / extract / append.
        //

        int iLabelIndex = -1;
        String sLabelName = "";
        // The first colon before any quote marks a label, so a colon inside a string literal is
        // never taken as one.
        for (int i = 0; i < sCleanLine.length(); i++)
        {
            char c = sCleanLine.charAt(i);

            if (c == ':')
            {
                iLabelIndex = i;
                break;
            }

            // if we see a quote before a colon, that's not a label.
            //
            if (c == '"')
                break;
        }

        // A colon at index zero would give an empty label name.
        if (iLabelIndex == 0)
        {
            throw new Exception("Line " + iLineNumber + NEWLINE +
                "Line cannot start with colon." + NEWLINE + NEWLINE +
                sCleanLine);
        }
        else if (iLabelIndex > 0)
        {
            sLabelName = sCleanLine.substring(0, iLabelIndex).trim();

            // verify that label is not defined:
            //
            if (iGetLabelIndex(sLabelName) != -1)
            {
                throw new Exception("Line " + iLineNumber + NEWLINE +
                        "Label already defined: " + sLabelName + NEWLINE +
                        NEWLINE + sCleanLine);
            }

            sCleanLine = sCleanLine.substring(iLabelIndex + 1).trim();

            // create and add a label structure:
            //
            LabelEntry newLabel = null;
            // The label stores section and entry indices rather than an address; the address is
            // computed only in phase two, once section addresses are known.
            switch (iCurrentMode)
            {
                case MODE_TEXT:
                case MODE_KTEXT:
                    newLabel = new LabelEntry(sLabelName, TEXT_SECTION, iCurrentTextSectionIndex, iCurrentTextIndex);
                    break;

                case MODE_DATA:
                case MODE_KDATA:
                    newLabel = new LabelEntry(sLabelName, DATA_SECTION, iCurrentDataSectionIndex, iCurrentDataIndex);
                    break;

                default:
                    throw new Exception("Line " + iLineNumber + NEWLINE +
                        "Invalid mode while adding label: " + sLabelName + NEWLINE + NEWLINE +
                        sCleanLine);
            }

            // Added before the rest of the line is processed, so an instruction on the same line
            // that refers to this label already finds it.
            vLabelVector.add(newLabel);
        }

        // strip off whitespace:
        //
        sCleanLine = sCleanLine.trim();

        // A line holding only a label is copied to the modified source unchanged and produces no
        // entry.
        if (sCleanLine.equals(""))
        {
            // label only
            ModifiedSource.append(line);
            return 0;
        }

        // A leading '.' selects the directive path; everything else must be an instruction and is
        // accepted only in a text mode.
        if (sCleanLine.charAt(0) == '.')
        {
            // assembler directive:
            //
            if (iProcessDirective(line, sCleanLine, iLineNumber) != 0)
            {
                throw new Exception("Line " + iLineNumber + NEWLINE +
                    "Generic directive error." + NEWLINE +
                    NEWLINE + sCleanLine);
            }
        }
        else
        {
            // instruction or pseudo instruction:
            //
            int status = 0;
            try
            {
                status = iProcessInstruction(line, sCleanLine,  iLineNumber);
            }
            catch (Exception e)
            {
                throw e;
            }
            if (status != 0)
            {
                throw new Exception("Line " + iLineNumber + NEWLINE +
                    "Generic text error." + NEWLINE +
                    NEWLINE + sCleanLine);
            }
        }


        return 0;
    }

    // Returns zero on success; errors are thrown as exceptions.
    private int iProcessInstruction(String line, String sInstruction, int iLineNumber)
        throws Exception
    {
        switch (iCurrentMode)
        {
            case MODE_TEXT:
            case MODE_KTEXT:
                try
                {
                    instructionEncoder.processInstruction(line, sInstruction, iLineNumber);
                }
                catch (Exception e)
                {
                    // propagate exception to GUI
                    //
                    throw e;
                }

                break;

            default:
                throw new Exception("Line " + iLineNumber + NEWLINE +
                    "Mode is not text." + NEWLINE + NEWLINE + sInstruction);
        }

        return 0;
    }

    /**
     * Converts processor failures into -1 or -2; the caller turns any nonzero result into a
     * generic error, so the original exception text is dropped.
     */
    private int iProcessDirective(String line, String sDirective, int iLineNumber)
    {
        try
        {
            if (directiveProcessor.iProcessDirective(sDirective, iLineNumber) != 0)
                return -1;

            // Only directives that succeed are appended to the modified source.
            ModifiedSource.append(line);
            return 0;
        }
        catch (Exception e)
        {
            return -2;
        }
    }
    

    // Builds the machine code listing: an optional "S" line with the source
    // file name, one "T" line per instruction and one "D" line per data entry.
    public StringBuffer sbGetMachineCode(String sSourceFileName)
        throws Exception
    {
        // Reset per call, so the count from iGetNumPhaseTwoErrors belongs to the last listing
        // built; the first error also aborts the listing by throwing.
        iPhaseTwoErrors = 0;

        StringBuffer sbMachineCode = new StringBuffer();

        TextSection textSection;
        DataSection dataSection;

        // output begins with "S " if a source file name is given
        //
        if (!sSourceFileName.equals(""))
            sbMachineCode.append("S " + sSourceFileName + '\n');

        if (vTextSection != null)
        {
            Enumeration eTextSection = vTextSection.elements();
            while (eTextSection.hasMoreElements())
            {
                textSection = (TextSection)eTextSection.nextElement();
                sbMachineCode.append(sbProcessTextSection(textSection));
            }
        }

        if (vDataSection != null)
        {
            Enumeration eDataSection = vDataSection.elements();
            while (eDataSection.hasMoreElements())
            {
                dataSection = (DataSection)eDataSection.nextElement();
                sbMachineCode.append(sbProcessDataSection(dataSection));
            }
        }
        else // vDataSection == null
        {
            return sbMachineCode; 
        }

        return sbMachineCode;
    }

    public int iGetNumPhaseTwoErrors()
    {
        return iPhaseTwoErrors;
    }

    private StringBuffer sbProcessTextSection(TextSection textSection)
        throws Exception
    {
        StringBuffer sbTextMachineCode = new StringBuffer();
        Enumeration eTextVector = textSection.vTextVector.elements();

        // Instruction addresses run contiguously from the section base in 4-byte steps; e.g. a
        // base of 0x00400000 gives the third entry 0x00400008.
        int iInstructionAddress = textSection.iAddress;
        while (eTextVector.hasMoreElements())
        {
            TextEntry textEntry = (TextEntry)eTextVector.nextElement();
            String sInstruction = sFinalizeInstruction(textEntry.sGetInstruction(), textEntry.iSourceLine, iInstructionAddress);
            sbTextMachineCode.append("T ");
            sbTextMachineCode.append(Utility.sAsHexPadded(iInstructionAddress, 8));
            sbTextMachineCode.append(" ");
            // The finalized instruction must reduce to a multiple of 8 bits after spaces are
            // removed, or sCompressBitSequence fails on the last group.
            sbTextMachineCode.append(sCompressBitSequence(sInstruction));
            sbTextMachineCode.append(" L" + textEntry.iSourceLine);
            sbTextMachineCode.append(NEWLINE);

            iInstructionAddress += 4;
        }

        return sbTextMachineCode;
    }

    private StringBuffer sbProcessDataSection(DataSection dataSection)
    {
        StringBuffer sbDataMachineCode = new StringBuffer();
        Enumeration eDataVector =  dataSection.vDataVector.elements();

        while (eDataVector.hasMoreElements())
        {
            DataEntry dataEntry = (DataEntry)eDataVector.nextElement();
            String sData = sFinalizeData(dataEntry.sData); // resolves addr() and formats the data bytes
            sbDataMachineCode.append("D ");
            sbDataMachineCode.append(Utility.sAsHexPadded(dataEntry.iAddress, 8));
            sbDataMachineCode.append(" ");
            sbDataMachineCode.append(sData);
            sbDataMachineCode.append(NEWLINE);
        }

        return sbDataMachineCode;
     }

    /**
     * Replaces every addr(label) with the label's 32-bit address in hex, like the data around it;
     * a token that is not a label is left as the bare token text.
     */
    private String sFinalizeData(String sUnfinishedData)
    {
        int iOperator;
        int iOpening;
        int iClosing;

        String sPrefix;
        String sSuffix;
        String sTokenValue;

        String sResult = sUnfinishedData;

        // Scan for constants to replace via the keyword "addr"
        //
        while (true)
        {
            iOperator = sResult.indexOf("addr(");
            if (iOperator < 0)
            {
                return sProcessedDataString(sResult);
            }

            // find opening parenthesis
            iOpening = iOperator + 4;

            // find closing parenthesis
            iClosing = iOpening + 1;
            // No bounds check: an addr( without a closing ')' runs off the string and throws
            // StringIndexOutOfBoundsException.
            while (sResult.charAt(iClosing) != ')')
            {
                iClosing++;
            }

            // copy prefix into result
            sPrefix = sResult.substring(0, iOperator);

            // grab token value and replace it with the label address if it is a label
            sTokenValue = sResult.substring(iOperator + 5, iClosing);
            if (bLabelDefined(sTokenValue))
            {
                sTokenValue = Utility.sAsHexPadded(iGetLabelAddress(sTokenValue), 8);
            }

            // copy suffix into result
            sSuffix = sResult.substring(iClosing + 1);

            sResult = sPrefix + sTokenValue + sSuffix;
        }

    }

    /**
     * Each function is replaced at most once per instruction, and target, imm and branch return at
     * once, so any later function in the same string is left unresolved.
     */
    private String sFinalizeInstruction(String sUnfinishedInstruction, int iSourceLine, int iInstructionAddress)
        throws Exception
    {
        // resolves the constant functions:
        //
        //  shamt   (5-bits)
        //  hi16 / lo16
        //  target  (26-bits)
        //  imm     (16-bits)
        //  branch  (16-bits, PC relative)
        //  offset  (16-bits)
        //

        int iOperator;
        int iOpening;
        int iClosing;

        String sPrefix;
        String sSuffix;
        String sTokenValue;

        int iImmediateValue;


        String sResult = sUnfinishedInstruction;

        // Scan for constants: shamt(xxxxx)
        // 
        iOperator = sResult.indexOf("shamt(");
        if (iOperator >= 0)
        {
            // first character after the opening parenthesis
            iOpening = iOperator + 6;

            // find closing parenthesis
            iClosing = iOpening;
            while (sResult.charAt(iClosing) != ')')
            {
                iClosing++;
            }

            // copy prefix into result
            sPrefix = sResult.substring(0, iOperator);

            // grab token value and replace it with constant
            sTokenValue = sResult.substring(iOperator + 6, iClosing);
            // Literal only, no label lookup; values wider than 5 bits are not masked here.
            sTokenValue = Utility.sAsBinaryPadded((int)Utility.IntegerLiteralToLong(sTokenValue), 5);

            // copy suffix into result
            sSuffix = sResult.substring(iClosing + 1);

            sResult = sPrefix + sTokenValue + sSuffix;
        }

        // Scan for constants: hi16(xxxxx)
        //
        iOperator = sResult.indexOf("hi16(");
        if (iOperator >= 0)
        {
            // first character after the opening parenthesis
            iOpening = iOperator + 5;

            // find closing parenthesis
            iClosing = iOpening;
            while (sResult.charAt(iClosing) != ')')
            {
                iClosing++;
            }

            // copy prefix into result
            sPrefix = sResult.substring(0, iOperator);

            // grab token value and replace it with constant
            sTokenValue = sResult.substring(iOperator + 5, iClosing);

            // hi16(+4|label) resolution:
            //
            int iOffset = 0;
            // The "+4|" prefix adds 4 to the resolved value before the split, used to address the
            // word after a label.
            if (sTokenValue.startsWith("+4|"))
            {
                sTokenValue = sTokenValue.substring(3);
                iOffset = 4;
            }

            int iValue;
            if (bLabelDefined(sTokenValue))
            {
                iValue = iGetLabelAddress(sTokenValue);
            }
            else
            {
                try
                {
                    iValue = (int)Utility.IntegerLiteralToLong(sTokenValue);
                }
                catch (Exception e)
                {
                    iPhaseTwoErrors++;
                    throw new Exception("Line " + iSourceLine + NEWLINE +
                            "Undefined label or invalid value: " + sTokenValue);
                }
            }

            iValue += iOffset;

            // Unsigned shift keeps the result in 0..65535; e.g. 0x10010004 gives 0x1001 = 4097,
            // emitted in decimal, not binary.
            iImmediateValue = (iValue & 0xffff0000) >>> 16; // get upper 16 bits

            sTokenValue = String.valueOf(iImmediateValue);

            // copy suffix into result
            sSuffix = sResult.substring(iClosing + 1);

            sResult = sPrefix + sTokenValue + sSuffix;
        }

        // Scan for constants: lo16(xxxxx)
        //
        iOperator = sResult.indexOf("lo16(");
        if (iOperator >= 0)
        {
            // first character after the opening parenthesis
            iOpening = iOperator + 5;

            // find closing parenthesis
            iClosing = iOpening;
            while (sResult.charAt(iClosing) != ')')
            {
                iClosing++;
            }

            // copy prefix into result
            sPrefix = sResult.substring(0, iOperator);

            // grab token value and replace it with constant
            sTokenValue = sResult.substring(iOperator + 5, iClosing);


            // lo16(+4|label) resolution:
            //
            int iOffset = 0;
            if (sTokenValue.startsWith("+4|"))
            {
                sTokenValue = sTokenValue.substring(3);
                iOffset = 4;
            }

            long lValue;
            if (bLabelDefined(sTokenValue))
            {
                lValue = iGetLabelAddress(sTokenValue);
            }
            else
            {
                try
                {
                    lValue = Utility.IntegerLiteralToLong(sTokenValue);
                }
                catch (Exception e)
                {
                    iPhaseTwoErrors ++;
                    throw new Exception("Line " + iSourceLine + NEWLINE +
                            "Undefined label or invalid value: " + sTokenValue);
                }
            }

            lValue += iOffset;

            // Kept as a long so large unsigned literals are masked before narrowing; e.g.
            // 0x10010004 gives 4.
            iImmediateValue = (int)(lValue & 0x0000ffff); // get lower 16 bits

            // hi16 and lo16 emit decimal text, so a later function in the same string, such as
            // imm, must convert it to binary.
            sTokenValue = String.valueOf(iImmediateValue);

            // copy suffix into result
            sSuffix = sResult.substring(iClosing + 1);

            sResult = sPrefix + sTokenValue + sSuffix;
        }

        // Scan for constants: target(....)
        // 
        iOperator = sResult.indexOf("target(");
        if (iOperator >= 0)
        {
            // find opening parenthesis
            iOpening = iOperator + 6;

            // find closing parenthesis
            iClosing = iOpening + 1;
            while (sResult.charAt(iClosing) != ')')
            {
                iClosing++;
            }

            // copy prefix into result
            sPrefix = sResult.substring(0, iOperator);

            // grab token value and replace it with constant
            sTokenValue = sResult.substring(iOperator + 7, iClosing);

            long lValue;
            if (bLabelDefined(sTokenValue))
            {
                lValue = iGetLabelAddress(sTokenValue);

            }
            else
            {
                try
                {
                    lValue = Utility.IntegerLiteralToLong(sTokenValue);
                }
                catch (Exception e)
                {
                    iPhaseTwoErrors++;
                    throw new Exception("Line " + iSourceLine + NEWLINE +
                            "Undefined label or invalid value: " + sTokenValue);
                }
                
            }

            // drop the lower two bits to get a word address
            lValue = lValue >> 2;

            // only use bottom 26 bits
            lValue = lValue & 0x03ffffff;

            sTokenValue = Utility.sAsBinaryPadded((int)lValue, 26);

            // copy suffix into result
            sSuffix = sResult.substring(iClosing + 1);

            return sPrefix + sTokenValue + sSuffix;
        }


        // Scan for constants: imm(....)
        // 
        iOperator = sResult.indexOf("imm(");
        if (iOperator >= 0)
        {
            // first character after the opening parenthesis
            iOpening = iOperator + 4;

            // find closing parenthesis
            iClosing = iOpening;
            while (sResult.charAt(iClosing) != ')')
            {
                iClosing++;
            }

            // copy prefix into result
            sPrefix = sResult.substring(0, iOperator);

            // grab token value and replace it with constant
            sTokenValue = sResult.substring(iOperator + 4, iClosing);

            // imm(+4|labelName) resolution:

            int iOffset = 0;
            if (sTokenValue.startsWith("+4|"))
            {
                sTokenValue = sTokenValue.substring(3);
                iOffset = 4;
            }

            long lValue;
            if (bLabelDefined(sTokenValue))
            {
                lValue = iGetLabelAddress(sTokenValue);
            }
            else
            {
                try
                {
                    lValue = Utility.IntegerLiteralToLong(sTokenValue);
                }
                catch (Exception e)
                {
                    iPhaseTwoErrors++;
                    throw new Exception("Line " + iSourceLine + NEWLINE +
                            "Undefined label or invalid value: " + sTokenValue);
                }
            }

            lValue += iOffset;

            // Truncated to 16 bits by sAsBinaryPadded; a negative or oversized value is not
            // range-checked.
            sTokenValue = Utility.sAsBinaryPadded((int)lValue, 16);

            // copy suffix into result
            sSuffix = sResult.substring(iClosing + 1);

            return sPrefix + sTokenValue + sSuffix;
        }

        // Scan for constants: branch(label)
        //
        iOperator = sResult.indexOf("branch(");
        if (iOperator >= 0)
        {
            // first character after the opening parenthesis
            iOpening = iOperator + 7;

            // find closing parenthesis
            iClosing = iOpening;
            while (sResult.charAt(iClosing) != ')')
            {
                iClosing++;
            }

            // copy prefix into result
            sPrefix = sResult.substring(0, iOperator);

            // grab token value and replace it with constant
            sTokenValue = sResult.substring(iOperator + 7, iClosing);

            // get address of label and generate a PC relative offset
            //
            int iOffset;
            if (bLabelDefined(sTokenValue))
            {
                // Relative to this instruction's own address, not the address after it; e.g. label
                // 0x00400010 from 0x00400004 gives 12 >> 2 = 3.
                iOffset = iGetLabelAddress(sTokenValue) - iInstructionAddress;

                // branch instructions in MIPS specify an offset number of instructions,
                // so shift value to the right (divide by 4) to get an instruction offset
                //
                iOffset = iOffset >> 2;
            }
            else
            {
                try
                {
                    iOffset = (int)Utility.IntegerLiteralToLong(sTokenValue);
                    // A literal is treated as a byte offset and divided by 4 with an arithmetic
                    // shift, so -8 becomes -2.
                    iOffset = iOffset >> 2;
                }
                catch (Exception e)
                {
                    iPhaseTwoErrors ++;
                    throw new Exception("Line " + iSourceLine + NEWLINE +
                            "Undefined label or invalid value: " + sTokenValue);
                }
            }

            // encode as binary, 16-bits
            //
            sTokenValue = Utility.sAsBinaryPadded(iOffset, 16);

            // copy suffix into result
            sSuffix = sResult.substring(iClosing + 1);

            return sPrefix + sTokenValue + sSuffix;
        }

        // Scan for constants: offset(label)
        //
        iOperator = sResult.indexOf("offset(");
        if (iOperator >= 0)
        {
            // find opening parenthesis
            iOpening = iOperator + 6;

            // find closing parenthesis
            iClosing = iOpening + 1;
            while (sResult.charAt(iClosing) != ')')
            {
                iClosing++;
            }

            // copy prefix into result
            sPrefix = sResult.substring(0, iOperator);

            // grab token value and replace it with constant
            sTokenValue = sResult.substring(iOperator + 7, iClosing);

            // get address of label, or the literal value
            //

            long lOffset;
            // An absolute label address, not PC-relative as in branch; only its low 16 bits
            // survive encoding.
            if (bLabelDefined(sTokenValue))
            {
                lOffset = iGetLabelAddress(sTokenValue);
            }
            else
            {
                try
                {
                    lOffset = Utility.IntegerLiteralToLong(sTokenValue);
                }
                catch (Exception e)
                {
                    iPhaseTwoErrors ++;
                    throw new Exception("Line " + iSourceLine + NEWLINE +
                            "Undefined label or invalid value: " + sTokenValue);
                }
            }

            // encode as binary, 16-bits
            //
            sTokenValue = Utility.sAsBinaryPadded((int)lOffset, 16);

            // copy suffix into result
            sSuffix = sResult.substring(iClosing + 1);

            sResult = sPrefix + sTokenValue + sSuffix;
        }

        return sResult;
    }


    public String toString()
    {
        StringBuffer sbReturn = new StringBuffer();

        if (vLabelVector != null)
        {
            sbReturn.append("\nLABEL:\n");
            Enumeration eLabelVector = vLabelVector.elements();
            while (eLabelVector.hasMoreElements())
            {
                LabelEntry labelEntry = (LabelEntry)eLabelVector.nextElement();
                sbReturn.append(labelEntry + "\n");
            }
        }

        if (vTextSection != null)
        {
            sbReturn.append("\nTEXT:\n");
            Enumeration eTextVector = vTextSection.elements();
            while (eTextVector.hasMoreElements())
            {
                TextSection textSection = (TextSection)eTextVector.nextElement();
                sbReturn.append(textSection + "\n");
            }
        }

        if (vDataSection != null)
        {
            sbReturn.append("\nDATA:\n");
            Enumeration eDataVector = vDataSection.elements();
            while (eDataVector.hasMoreElements())
            {
                DataSection dataSection = (DataSection)eDataVector.nextElement();
                sbReturn.append(dataSection + "\n");
            }
        }

        return sbReturn.toString();
    }


    // checks whether a label with the given name has been defined.
    public boolean bLabelDefined(String sLabelName)
    {
        boolean bDefined = false;
        Enumeration eLabelVector = vLabelVector.elements();

        while (eLabelVector.hasMoreElements())
        {
            LabelEntry currentLabel = (LabelEntry)eLabelVector.nextElement();
            if (currentLabel.sName.equals(sLabelName))
            {
                bDefined = true;
                break;
            }
        }
        return bDefined;
    }

    /**
     * Returns 0 for an unknown name, which cannot be told apart from a real address of 0;
     * bLabelDefined is checked first wherever that matters.
     */
    public int iGetLabelAddress(String sLabelName)
    {
        // returns 0 if label is not defined.
        int iAddress = 0;

        Enumeration eLabelVector = vLabelVector.elements();
        while (eLabelVector.hasMoreElements())
        {
            LabelEntry currentLabel = (LabelEntry)eLabelVector.nextElement();
            if (currentLabel.sName.equals(sLabelName))
            {
                if (currentLabel.iSection == TEXT_SECTION)
                {
                    // Text labels are computed from the section base plus 4 bytes per preceding
                    // instruction.
                    iAddress = ((TextSection)vTextSection.elementAt(currentLabel.iSectionIndex)).iAddress + (currentLabel.iIndex * 4);
                }
                else // (currentLabel.iSection == DATA_SECTION)
                {
                    // A data label takes the address of the entry at its recorded index, so that
                    // entry must exist by phase two.
                    iAddress = ((DataEntry)((DataSection)vDataSection.elementAt(currentLabel.iSectionIndex)).vDataVector.elementAt(currentLabel.iIndex)).iAddress;
                }

                break;
            }
        }

        return iAddress;
    }

    /**
     * Only the -1 versus not -1 result is relied on; i is never advanced, so any match returns 0.
     */
    private int iGetLabelIndex(String sLabelName)
    {
        // returns -1 if label is not defined, 0 otherwise.

        Enumeration eLabelVector = vLabelVector.elements();
        int i = 0;
        while (eLabelVector.hasMoreElements())
        {
            LabelEntry currentLabel = (LabelEntry)eLabelVector.nextElement();

            if (currentLabel.sName.equals(sLabelName))
                return i;
        }

        return -1;
    }

    public void addToDataVector(DataEntry entry)
    {
        currentDataSection.vDataVector.add(entry);
        iCurrentDataIndex++;
    }

    /**
     * The $at warning is raised only when DirectiveProcessor.bWarnAboutAT is set and rs, rt or rd
     * names register 1 in any accepted spelling.
     */
    public void addToTextVector(TextEntry entry)
    {
        if (DirectiveProcessor.bWarnAboutAT &&
          (isAT(entry.rs) || isAT(entry.rt) || isAT(entry.rd)))
        {
            warnAboutUseOfAT(entry.iSourceLine);
        }

        currentTextSection.vTextVector.add(entry);
        iCurrentTextIndex++;
        // keep the section's address current, so that a later .text resumes after this word
        directiveProcessor.iCurrentAddress += DirectiveProcessor.SIZE_WORD;
    }

    /**
     * Splits a hex string into two-character groups, e.g. "0a0b0c" becomes "0a 0b 0c"; an odd
     * length or empty input throws from substring.
     */
    private String sProcessedDataString(String sData)
    {
        String sOutput;
        String sDataByte;

        // first trim whitespace,  then remove any remaining spaces:
        sData = Utility.sRemoveChar(sData.trim(), ' ');
        sOutput = "";

        do
        {
            sDataByte = sData.substring(0,2);
            sOutput = sOutput + sDataByte + " ";
            sData = sData.substring(2);
        }
        while (!sData.equals(""));

        return sOutput.trim();
    }

    private String sCompressBitSequence(String sSpacedValue)
    {
        String sValue = Utility.sRemoveChar(sSpacedValue, ' ');

        // sValue is now in packed binary form as sequence of zero and ones.
        // convert every 8 bits of 'value' into a hex value and write it into 'sb'.
        //
        StringBuffer sb = new StringBuffer();
        int len = sValue.length();
        int iHexValue;

        // Assumes the bit string length is a multiple of 8; the output keeps a trailing space.
        for (int i=0; i<len; i+=8)
        {
            iHexValue = Integer.parseInt(sValue.substring(i, i+8), 2);
            sb.append(Utility.sAsHexPadded(iHexValue, 2) + " ");
        }

        return sb.toString();
    }


    public static void warnAboutUseOfAT(int iLineNumber)
    {
        iInvalidUseOfAT = iLineNumber;
    }

    /**
     * Case-insensitive; "$at", "at", "$1" and "1" all count, null does not.
     */
    public static boolean isAT(String sRegisterName)
    {
        if (sRegisterName == null)
            return false;

        sRegisterName = sRegisterName.toUpperCase();
        if (    sRegisterName.equals("$AT")
             || sRegisterName.equals("AT")
             || sRegisterName.equals("$1")
             || sRegisterName.equals("1"))
        {
            return true;
        }

        return false;
    }


    // splits a parameter list into its operands; returns null on syntax error
    //
    static public String[] saGetParams(String sCleanSource)
    {
        Vector svOutput = vGetParams(sCleanSource);
        if (svOutput == null)
            return null;

        String[] saOutput = new String[svOutput.size()];
        Enumeration e = svOutput.elements();

        int i = 0;
        while (e.hasMoreElements())
        {
            saOutput[i] = (String)e.nextElement();
            i++;
        }

        return saOutput;
    }

    /**
     * Operands are separated by spaces, tabs or commas; a comma seen between operands returns
     * null, so leading or doubled commas fail.
     */
    private static Vector vGetParams(String sLine)
    {
        Vector vOperands = new Vector();
        char[] caLine = sLine.toCharArray();

        // State #1:  between operands (after whitespace or at the start)
        // State #0:  inside a non string literal operand
        //
        int iState = -1;
        final int STATE_BETWEEN_OPERANDS = 1;
        final int STATE_IN_OPERAND = 0;

        int i = 0;
        char c;
        StringBuffer sbOperand = new StringBuffer();

        // This method does allow for spaces between a string literal
        // and other non string literal information.
        //
        // for example:
        //
        //      .asciiz "first operand"   "second operand"
        //
        iState = STATE_BETWEEN_OPERANDS;

        while (i < caLine.length)
        {
            c = caLine[i];

            if (  c == ' '
               || c == ','
               || c == '\t')
            {
                // white space:
                //
                if (iState == STATE_BETWEEN_OPERANDS)
                {
                    if (c == ',')
                    {
                        System.err.println("ERROR: Invalid use of comma (,).");
                        return null;
                    }
                }
                else // within a non-string operand ...
                {
                    if (sbOperand.length() > 0)
                    {
                        vOperands.add(sbOperand.toString());
                        sbOperand = new StringBuffer();
                    }

                    iState = STATE_BETWEEN_OPERANDS;
                }
            }
            else
            {
                // not whitespace:

                if (c == '"')
                {
                    // A quote directly after unseparated text is rejected, so text and a string
                    // literal in one operand is a syntax error.
                    if (sbOperand.length() > 0)
                    {
                        System.err.println("ERROR: Invalid content between string declarations.");
                        return null;
                    }

                    // hit start of string data for current operand
                    //
                    sbOperand.append(c);
                    while (true)
                    {
                        i++;
                        if (i >= caLine.length)
                        {
                            System.err.println("ERROR: String literal parameter not properly terminated.");
                            return null; // syntax error; missing double quote at end of string decl
                        }

                        c = caLine[i];
                        sbOperand.append(c);
                        // an escaped character, such as \", does not end the string
                        if (c == '\\' && i + 1 < caLine.length)
                            sbOperand.append(caLine[++i]);
                        else if (c == '"')
                            break;
                    }

                    // the entire string constant including quotes is one operand
                    //
                    vOperands.add(sbOperand.toString());

                    // State is left unchanged after a string, so a comma right after a closing
                    // quote is an error unless a space or other operand came first.
                    sbOperand = new StringBuffer();
                }
                else // not a quotation symbol:
                {
                    iState = STATE_IN_OPERAND;
                    sbOperand.append(c);
                }
            }

            i++;
        }

        if (sbOperand.length() > 0) // flush any remaining operand
            vOperands.add(sbOperand.toString());

        return vOperands;
    }
}

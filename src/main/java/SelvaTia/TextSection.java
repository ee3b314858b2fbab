package SelvaTia;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Represents a part of the textsegment.
 */
public class TextSection {
	
	/**
	 * Values used for iType to tell the two kinds of text section apart.
	 */
	public final static int TYPE_TEXT = 0;
	public final static int TYPE_KTEXT = 1;
		
	// Vector to hold the sourceEntries:
	public Vector vTextVector;
	
	// location in memory:
	public int iAddress;
	
	// Type of instructions.
	public int iType;
		
	/**
	 * The entry vector starts empty. Entries are appended by callers through the public field.
	 */
	public TextSection(int newTextAddress, int newTextType) {
		iAddress = newTextAddress;
		vTextVector = new Vector();
		iType = newTextType;
	}
	
	/**
	 * Return a textual representation of this section
	 * 
	 * @return a string description of this section
	 */
	public String toString() {
		StringBuffer sbFiledata = new StringBuffer();	
		
		// Put an identifier for section here
		sbFiledata.append( "--section " + Utility.sAsHexPadded(iAddress,8) + ", " + iType + "--" + "\n");
		
		// Only if the section holds an entry vector
		if (vTextVector != null) {
			for (Enumeration enumSectionList = vTextVector.elements();enumSectionList.hasMoreElements();) {
				TextEntry teEntry = (TextEntry) enumSectionList.nextElement();
				sbFiledata.append( teEntry + "\n");
			}
		}
		return sbFiledata.toString();
	}
	
}

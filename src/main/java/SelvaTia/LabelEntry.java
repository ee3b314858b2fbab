package SelvaTia;

public class LabelEntry {

	/**
	 * iSection, iSectionIndex and iIndex together locate the label inside a particular text or
	 * data section.
	 */
	public LabelEntry(String sName, int iSection, int iSectionIndex, int iIndex) {
		this.sName = sName;
		this.iSection = iSection;
		this.iSectionIndex = iSectionIndex;
		this.iIndex = iIndex;
	}

	public String sName;
	public int iSection;
	public int iSectionIndex;
	public int iIndex;					//Depending on the section type, this value represents either the index within the current text section or the current data section

	public String toString() {
		return("[" + sName + "," + iSection + "," + iSectionIndex + "," + iIndex + "]");
	}

}

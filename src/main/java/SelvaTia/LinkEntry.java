package SelvaTia;

public class LinkEntry {

	/**
	 * The address is kept as a long, and iLine records the source line where the label appeared.
	 */
	public LinkEntry(long l, int iLine) {
		this.lAddress = l;
		this.iLine = iLine;
	}

	long lAddress;
	int iLine;								//Number of line the label was found on

}

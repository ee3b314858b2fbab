package SelvaTia;

//===========================================================================================================================================================
//SimulatorException class (extends Exception)
//
//General purpose exception which can be raised by routines when an illegal parameter or operation is detected.
//===========================================================================================================================================================

public class SimulatorException extends Exception {

	//-------------------------------------------------------------------------------------------------------------------------------------------------------
	//SimulatorException constructor -- string is specified as message to super (Exception)
	public SimulatorException(String msg) {
		// The message passed in here becomes the whole string returned by toString.
		super(msg);
	}

	//-------------------------------------------------------------------------------------------------------------------------------------------------------
	//Returns the string the Exception was initialized with as a representative string
	public String toString() {
		// Returns only the message, without the class-name prefix that Exception.toString adds.
		return(getMessage());
	}

}

/*
 * Wraps a guard expression string; translateGuardExpression builds an instance holding the text
 * unchanged, and toString gives that text back.
 */
package SelvaTia;

public class GuardExpression {

	public GuardExpression(String exp) {
		this.sExpression = exp;
	}

	private String sExpression;

	public String toString() {
		return(this.sExpression);
	}

	public static boolean isSatisfied(GuardExpression guardExp) {
		boolean satisfied;

		satisfied = false;

		return(satisfied);
	}

	public static GuardExpression translateGuardExpression(String exp) {
		GuardExpression guardExpression;

		guardExpression = new GuardExpression(exp);

		return(guardExpression);
	}

}

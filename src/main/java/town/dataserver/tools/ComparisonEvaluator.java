/*
 * Compares a value against a threshold under an operator code and returns fail (0), pass (1) or
 * hit (2).
 */
package town.dataserver.tools;

public class ComparisonEvaluator
{
	private static final byte OP_NONE = 0;
	private static final byte OP_GE = 1;
	private static final byte OP_LE = 2;
	private static final byte OP_EQ = 3;
	private static final byte OP_EQUAL_HIT = 4;
	private static final byte OP_LESS_HIT = 5;
	private static final byte OP_GREATER_HIT = 6;
	private static final byte OP_NEVER = 16;
	public static final byte RESULT_FAIL = 0;
	public static final byte RESULT_PASS = 1;
	public static final byte RESULT_HIT = 2;
	
	/**
	 * Codes 1 to 3 give pass or fail, codes 4 to 6 give hit or fail, 0 and 16 always fail, and any
	 * other code passes. For example, operator 6 with threshold 10 gives 2 for a value of 12 and 0
	 * for a value of 10.
	 */
	public static byte evaluate(byte operator, double threshold, double value)
	{
		byte result = 1;
		try
		{
			switch (operator)
			{
			case OP_NONE: 
				result = 0;
				break;
			// A NaN value passes here and under OP_LE, because both comparisons against NaN are
			// false.
			case OP_GE: 
				if (value < threshold) {
					result = 0;
				} else {
					result = 1;
				}
				break;
			case OP_LE: 
				if (value > threshold) {
					result = 0;
				} else {
					result = 1;
				}
				break;
			case OP_EQ: 
				if (value != threshold) {
					result = 0;
				} else {
					result = 1;
				}
				break;
			case OP_EQUAL_HIT: 
				if (value == threshold) {
					result = 2;
				} else {
					result = 0;
				}
				break;
			case OP_LESS_HIT: 
				if (value < threshold) {
					result = 2;
				} else {
					result = 0;
				}
				break;
			case OP_GREATER_HIT: 
				if (value > threshold) {
					result = 2;
				} else {
					result = 0;
				}
				break;
			case OP_NEVER: 
				result = 0;
				break;
			default: 
				result = 1;
			}
		}
		catch (NumberFormatException nfe)
		{
			result = 0;
		}
		return result;
	}
}

/*
 * Decodes one comparison link record: an operator byte, a numeric operand and a link-operator
 * byte. It returns the cursor past the record so records chain, and describe resolves both
 * operator bytes to names through OperatorSymbols.
 */
package town.dataserver.blobdecoder.descriptor;

import town.dataserver.tools.DataFormat;

public class FieldLink
{
	private byte operator;
	private double operand;
	private byte linkOperator;
	
	public int parse(byte[] raw, int offset)
	{
		operator = raw[offset];
		offset++;
		operand = DataFormat.getValueAsDouble(raw, offset);
		// The cursor moves four bytes past the operand, so each record advances the offset by six.
		offset += 4;
		linkOperator = raw[offset];
		offset++;
		return offset;
	}
	
	public byte getOperator()
	{
		return operator;
	}
	
	public double getOperand()
	{
		return operand;
	}
	
	public byte getLinkOperator()
	{
		return linkOperator;
	}
	
	public String[] describe()
	{
		String op = OperatorSymbols.getOperatorName(operator);
		String linkOp = OperatorSymbols.getOperatorName(linkOperator);
		return new String[] {
			new StringBuffer("field operator : ").append(op).toString(),
			new StringBuffer("field operand  : ").append(operand).toString(),
			new StringBuffer("link operator  : ").append(linkOp).toString()
		};
	}
}

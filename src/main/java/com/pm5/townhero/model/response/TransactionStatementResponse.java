/*
 * Holds a response whose data is one flat record of string fields; counts, prices and dates stay
 * unparsed strings.
 */
package com.pm5.townhero.model.response;

public class TransactionStatementResponse extends DefaultResponse
{
	public TransactionStatement data;

	public class TransactionStatement
	{
		public String buyNo;
		public String buyFirstDate;
		public String workDoneDate;
		public String buyCnt;
		public String subject;
		public String price;
		public String email;
	}

}

/*
 * Holds a response that adds a single zzimNo string to DefaultResponse.
 */
package com.pm5.townhero.model.response;

public class ZzimOkResponse extends DefaultResponse
{
	public String zzimNo;
}

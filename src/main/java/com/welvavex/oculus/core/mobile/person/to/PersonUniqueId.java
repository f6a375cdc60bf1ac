/*
 * Holds a person's email address as a plain mutable value, printed as "emailAdrs:" followed by the
 * address.
 */
package com.welvavex.oculus.core.mobile.person.to;

public class PersonUniqueId
{
	String emailAdrs;

	public String getEmailAdrs() {
		return emailAdrs;
	}

	public void setEmailAdrs(String emailAdrs) {
		this.emailAdrs = emailAdrs;
	}

	@Override
	public String toString() {
		return "emailAdrs:"+emailAdrs;
	}
}

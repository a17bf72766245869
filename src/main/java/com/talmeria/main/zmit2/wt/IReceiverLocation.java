/*
 * Callback that receives a position, longitude first then latitude, plus a place string.
 */
package com.talmeria.main.zmit2.wt;

public interface IReceiverLocation {

	public void receiverLocation(double longitude, double latitude, String place);
	
}

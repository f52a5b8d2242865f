/*
 * Holds two public Endpoint references. The one-argument constructor sets both to the same
 * endpoint.
 */
package com.syrenix.api.util;

/**
 * Class for storing object pairs
 */
public class Pair
{
	public Endpoint first = null;
	public Endpoint second = null;
	
	public Pair()
	{
	}
	
	public Pair(Endpoint first)
	{
		this.second = this.first = first;
	}
	
	public Pair(Endpoint first, Endpoint second)
	{
		this.first = first;
		this.second = second;
	}
}

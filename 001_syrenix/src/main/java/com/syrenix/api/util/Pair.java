package com.syrenix.api.util;

/**
 * Class for storing object pairs
 */
public class Pair
{
	public PairElement first = null;
	public PairElement second = null;
	
	public Pair()
	{
	}
	
	public Pair(PairElement first)
	{
		// One-argument form stores the same element as both first and second.
		this.second = this.first = first;
	}
	
	public Pair(PairElement first, PairElement second)
	{
		this.first = first;
		this.second = second;
	}
}

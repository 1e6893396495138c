/*
 * Matches tokens by an ancestor reached through left links, where the sign of numberOfLevels picks
 * which side walks. A positive count walks that many getLeft steps on the value side, a negative
 * count walks that many on the key side, and the other side is used unchanged.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Feature;

public class LeftmostFeature implements Feature<Token,Token>	{
	/**
	 * Example: with 2, a value token V matches a key token K when V.getLeft().getLeft() equals K;
	 * with -2, K.getLeft().getLeft() must equal V.
	 */
	private int numberOfLevels = 0;
	
	public LeftmostFeature( int numberOfLevels )	{  	this.numberOfLevels = numberOfLevels;  }
		
	@Override
	public boolean sameFeature( Token val1, Token val2 ) {
		// A zero or negative count compares the two value tokens themselves, as featureCode then
		// hashes the token unchanged.
		if (numberOfLevels > 0)	{
			for (int i = 0; i < numberOfLevels && val1 != null; i++)
				val1 = val1.getLeft();
			for (int i = 0; i < numberOfLevels && val2 != null; i++)
				val2 = val2.getLeft();
		}
		// A chain that runs out of left links gives null, and null never matches anything, not
		// even another null.
		return val1 != null  && val2 != null && val1.equals(val2);
	}

	@Override
	public boolean sameKey( Token val2, Token val1 ) {
		if (numberOfLevels > 0)
			for (int i = 0; i < numberOfLevels && (val2 != null); i++)
				val2 = val2.getLeft();
		else
			for (int i = 0; i < -numberOfLevels && (val1 != null); i++)
				val1 = val1.getLeft();
		return val1 != null  && val2 != null && val2.equals(val1);
	}

	@Override
	public int featureCode(final Token value) {
		Token left = value;
		if (numberOfLevels > 0) {
			for (int i = 0; i < numberOfLevels && (left != null); i++)
				left = left.getLeft();
		}
		// Tokens whose chain ran out all share code 0, though sameFeature never matches them.
		return left == null ? 0 : left.hashCode();
	}

	@Override
	public int keyCode(final Token value) {
		Token left = value;
		if (numberOfLevels < 0)
			for (int i = 0; i < -numberOfLevels && (left != null); i++)
				left = left.getLeft();
		return left == null ? 0 : left.hashCode();
	}

	
	@Override
	public String toString()
	{
		// The String builder is used to create information about a feature:
		
		StringBuilder sb = new StringBuilder();
		// Left steps before the semicolon belong to the value side, those after it to the key
		// side; e.g. -2 prints "Nested feature( ; LL )" and 2 prints "Nested feature( LL;  )".
		sb.append("Nested feature( ");
		
		// Figure out the feature left steps:
		if (numberOfLevels > 0)
			for (int i = 0; i < numberOfLevels; i++) sb.append('L');
		sb.append("; ");
		
		// Figure out the key left steps:
		if (numberOfLevels < 0)
			for (int i = 0; i < -numberOfLevels; i++) sb.append('L');
		sb.append(" )");
		
		return sb.toString();
	}
}

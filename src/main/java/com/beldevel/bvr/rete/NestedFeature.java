/*
 * Matches tokens by the sub-token found along a left/right path, one path for the value side and
 * one for the key side. A BitSet encodes a path: each bit below the highest set bit is one step,
 * set meaning getRight and clear meaning getLeft, while the highest set bit only marks the end.
 */
package com.beldevel.bvr.rete;

import com.beldevel.bvr.Token;
import com.beldevel.bvr.util.Feature;

import java.util.BitSet;

public class NestedFeature implements Feature<Token,Token>	{
	private BitSet keyPath = null;
	private BitSet valuePath = null;

	public NestedFeature( BitSet keyPath, BitSet valuePath ) {
		this.keyPath = keyPath;
		// A length of 0 or 1 holds no steps, so the path is stored as null and find returns the
		// token itself.
		if (this.keyPath != null && this.keyPath.length() <= 1)
			this.keyPath = null;
		this.valuePath = valuePath;
		if (this.valuePath != null && this.valuePath.length() <= 1)
			this.valuePath = null;
	}
	
	private Token find( Token tt,  BitSet bs )	{
		if (bs == null)	return tt;
		// Example: bits 0 and 2 set give length 3, so two steps are taken: right for bit 0, then
		// left for the clear bit 1.
		int len = bs.length() - 1;
		for (int i = 0; i < len; i++)	{
			// A step from a missing token ends the walk with null.
			if (tt == null)	return null;
			if (bs.get(i))	tt = tt.getRight();
			else	tt = tt.getLeft();
		}
		return tt;
	}
	@Override
	public boolean sameFeature( Token val1, Token val2 ) {
		val1 = find( val1, valuePath );
		val2 = find( val2, valuePath );
		// A path that finds nothing never matches, not even another missing result, although
		// featureCode gives such tokens code 0.
		return val1 != null && val2 != null && val1.equals(val2);
	}

	@Override
	public boolean sameKey( Token val2, Token val1 ) {
		// The key token val1 follows the key path and the value token val2 follows the value path,
		// so the two ends are compared.
		val1 = find( val1, keyPath );
		val2 = find( val2, valuePath );
		return val2 != null && val1 != null && val2.equals(val1);
	}

	@Override
	public int featureCode(final Token value) {
		Token val = find( value, valuePath );
		return val == null ? 0 : val.hashCode();
	}

	@Override
	public int keyCode(final Token value) {
		Token val = find( value, keyPath );
		return val == null ? 0 : val.hashCode();
	}

	
	@Override
	public String toString()	{
		StringBuilder sb = new StringBuilder();
		sb.append("Nested feature( ");
		
		// Figure out the feature steps:
		if (valuePath != null)
			for (int i = 0; i < valuePath.length() - 1; i++) 
				sb.append(valuePath.get(i) ? 'R' : 'L');
		sb.append("; ");
		
		// Figure out the key steps:
		if (keyPath != null)
			for (int i = 0; i < keyPath.length() - 1; i++)
				sb.append(keyPath.get(i) ? 'R' : 'L');
		sb.append(" )");
		
		return sb.toString();
	}
}

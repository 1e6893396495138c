package com.beldevel.bvr.rete;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.Feature;

import java.util.Arrays;

/**
 * The key and value are things reached through path strings in a token. Each path starts with B,
 * O, P or S and may go on only with R and L steps.
 */
public class ArrayTokenFeature implements Feature<Token,Token>	{
	private String[] keyLocation;
	private String[] valueLocation;

	/**
	 * Every path is checked before it is stored, so a bad path fails here rather than during
	 * matching. Both arrays must be non-null because both are iterated.
	 */
	public ArrayTokenFeature( String[] keyLocation, String[] valueLocation ) throws BaseException {
		for (String ss : keyLocation) checkPath( ss );
		for (String ss : valueLocation) checkPath( ss );
		this.keyLocation = keyLocation;
		this.valueLocation = valueLocation;
	}

	/**
	 * Only index 0 may hold a slot letter, and every later character must be R or L. An empty
	 * string passes.
	 */
	private void checkPath( String ss ) throws BaseException	{
		for (int i = 0; i < ss.length(); i++)
			switch (ss.charAt(i))
				{
					case 'B':
					case 'O':
					case 'P':
					case 'S':
						if (i != 0) throw new BaseException("Rete Network", "Invalid Rete network path.");
						break;
					case 'R':
					case 'L':
						if (i == 0) throw new BaseException("Rete Network", "Invalid Rete network path.");
						break;
					default:
						throw new BaseException( "Rete Network", "Invalid Rete network path.");
				}
	}

	/**
	 * Reads the path from its last character back to the first, so the R and L steps run before
	 * the slot letter at index 0. For example, "SRL" takes getLeft, then getRight, then the
	 * subject. A missing step gives null.
	 */
	static Thing find( Token tt, String ss )	{
		if (tt == null)	return null;
		for (int i = ss.length() - 1; i >= 0; i--)
			switch (ss.charAt(i))
				{
					case 'B':
						return tt.getThing();
					case 'S':
						return tt.getSubject();
					case 'P':
						return tt.getPredicate();
					case 'O':
						return tt.getObject();
					case 'R':
						tt = tt.getRight();
						if (tt == null)	return null;
						break;
					case 'L':
						tt = tt.getLeft();
						if (tt == null)	return null;
						break;
					default:
						return null;
				}
		return null;
	}
	
	/**
	 * Tokens differ when the things at some value path are unequal. A missing thing matches only a
	 * missing thing, so that tokens of one feature have one featureCode.
	 */
	@Override
	public boolean sameFeature( Token val1, Token val2 ) {
		if (valueLocation == null)	return true;
		for (int i = 0; i < valueLocation.length; i++)	{
			Thing first = find( val1, valueLocation[i] );
			Thing second = find( val2, valueLocation[i] );
			if (first == null ? second != null : !first.equals( second ))
				return false;
		}
		return true;
	}

	@Override
	public boolean sameKey( Token val2, Token val1 ) {
		// Compares the thing at each key path of val1 with the thing at the same index of the
		// value paths of val2. A null matches only a null.
		if ((valueLocation == null) || (keyLocation == null)) return true;

		for (int i = 0; i < keyLocation.length; i++)
		{
			Thing left = find( val1, keyLocation[i] );
			Thing right = find( val2, valueLocation[i] );
			if (left == null ? right != null : !left.equals(right))
				return false;
		}
		return true;
	}

	@Override
	public int featureCode(final Token value) {
		// No value locations, so use a fixed code:
		if (valueLocation == null)	return 0xd42450a9;
		int mt = 0x722232;
		for (int i = 0; i < valueLocation.length; i++)
		{
			Thing mine = find( value, valueLocation[i] );
			// A path that finds nothing is skipped, as it is in keyCode. Even and odd indexes use
			// different shift mixes.
			if (mine == null) continue; 
			if ((i & 1) == 0)
				mt ^= ~((mt << 11) ^ mine.hashCode() ^ (mt >>> 5));
			else
				mt ^= (mt << 7) ^ mine.hashCode() ^ (mt >>> 3);
		}
		return mt;
	}

	@Override
	public int keyCode(final Token value) {
		// No key locations, so use a fixed code:
		if (keyLocation == null)	return 0xd42450a9;
		int mt = 0x722232;
		for (int i = 0; i < keyLocation.length; i++)
		{
			Thing mine = find( value, keyLocation[i] );
			if (mine == null) continue;
			if ((i & 1) == 0)
				mt ^= ~((mt << 11) ^ mine.hashCode() ^ (mt >>> 5));
			else
				mt ^= (mt << 7) ^ mine.hashCode() ^ (mt >>> 3);
		}
		return mt;
	}

	@Override
	public boolean equals( Object other)
	{
		if (this == other)	return true;
		if ((other == null) || !(other instanceof ArrayTokenFeature))	return false;
		ArrayTokenFeature feat = (ArrayTokenFeature) other;
		return	Arrays.deepEquals(keyLocation, feat.keyLocation) &&
				Arrays.deepEquals(valueLocation, feat.valueLocation);
	}

	@Override
	public int hashCode()
	{   
		int mt = 0x55D0A7C;
		// Null or unequal-length arrays all hash to one constant, and that still agrees with
		// equals.
		if ((keyLocation == null) || (valueLocation == null) || (keyLocation.length != valueLocation.length))	return mt;
		for (int i = 0; i < keyLocation.length; i++)
		{
			mt ^= ~((mt << 11) ^ keyLocation[i].hashCode() ^ (mt >>> 5));
			mt ^= (mt << 7) ^ valueLocation[i].hashCode() ^ (mt >>> 3);
		}
		return mt;
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Feature(");
		for (int i = 0; i < keyLocation.length; i++)
			sb.append(' ').append(keyLocation[i]);
		sb.append(';');
		for (int i = 0; i < valueLocation.length; i++)
			sb.append(' ').append(valueLocation[i]);
		sb.append(" )");
		return sb.toString();
	}
}

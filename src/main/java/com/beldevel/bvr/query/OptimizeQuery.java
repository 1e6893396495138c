/*
 * Builds an execution plan for a query's clauses, one clause per round, and emits the steps into a
 * QueryStrategy. findBestClause ranks the unvisited clauses by the priority each one reports
 * against this object's current bindings. It breaks ties among atoms by the smallest fact-base
 * match count of a resolvable slot, then removes the winner from the cloned clause array.
 * compileClause turns the winner into iteration, check, compare, bind, call or subquery steps and
 * records in varToSeq the sequence number each newly bound variable receives. Ranking reads
 * varToSeq through getBinding, so every compiled clause changes the next round.
 */
package com.beldevel.bvr.query;

import com.beldevel.bvr.Atom;
import com.beldevel.bvr.Binding;
import com.beldevel.bvr.Clause;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Var;
import com.beldevel.bvr.function.Call;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.Clump;

import java.util.HashMap;
import java.util.Map;

/**
 * Work through the clauses of a query in an efficient order.
 */
public class OptimizeQuery implements Binding {
	protected final static BaseLogger log = new BaseLogger( OptimizeQuery.class );
	private final static boolean debugOn = true;

	private QueryStrategy strategy;
	/**
	 * Working copy of the clauses; an entry is set to null once its clause has been selected, so
	 * null marks a visited clause.
	 */
	private Clause[] clauses;
	/**
	 * Count of non-null entries left in clauses; decremented at selection whether or not the
	 * clause then compiles.
	 */
	private int remainingClauseCount;
	/**
	 * Indices of the clauses tied at the highest priority in the current round; sized to the
	 * initial non-null count, which no round can exceed.
	 */
	private int[] bestClauseLocations;
	private QueryFactBase factBase = null;

	/**
	 * Per-position scratch record that compileClause refills for each atom, classifying the slot
	 * as an unbound variable (var), an already bound variable (index) or a literal (value).
	 */
	private class SlotInfo {
		/**
		 * Slot's position within the atom.
		 */
		public SlotPosition position;

		/**
		 * Value of a literal query slot.
		 */
		public Thing value = null;

		/**
		 * Variable component of query slot.
		 */
		public Var var = null;

		/**
		 * If the variable value is bound by a variable in a clause, <code>index</code> is its
		 * execution sequence number. If <code>index</code> is non-negative, the variable value
		 * will be used in doing an index look-up.
		 */
		public int index = -1;

		public SlotInfo( SlotPosition position ) {
			this.position = position;
		}

		public void extractAtomInfo( Atom atom ) {
			// Reset first because the same SlotInfo is reused across atoms.
			index = -1;
			Expression slot = atom.getSlot( position );
			if (slot instanceof Var) {
				var = (Var)slot;
				value = null;
				// A variable already in varToSeq counts as bound: its sequence number goes into
				// index and var is cleared, so it is not counted as free.
				Integer t = varToSeq.get( var );
				if (t != null) {
					index = t;
					var = null;
				}
			}
			else {
				if (slot instanceof Thing) {
					value = (Thing)slot;
					var = null;
				}
				else
				if (slot instanceof Wrapper) {
					value = slot.getValue();
					var = null;
				}
				else {
					value = null;
					var = null;
					log.bug( "The " + position + " of a triple in a query has unrecognized type " + slot.getClass() );
				}
			}
		}
	}

	/**
	 * Clause index and slot from the latest selection; compileClause drives iteration from
	 * bestSlot, and null means no slot was chosen.
	 */
	private int bestClauseLocation = -1;
	private SlotPosition bestSlot = null;

	/**
	 * Maps each bound variable to the binding sequence number returned by the strategy; read by
	 * getBinding and getSeq, and handed to addCall and addSubquery.
	 */
	protected Map<Var, Integer> varToSeq = new HashMap<Var, Integer>();
	/**
	 * Filled in SlotPosition.values() order; the all-free case treats indices 0, 1 and 2 as
	 * subject, predicate and object.
	 */
	private SlotInfo[] currentSlotInformation = new SlotInfo[3];

	/**
	 * Construct optimization plan for a query.
	 *
	 * @param clauses array of Clause objects
	 */
	public OptimizeQuery( QueryStrategy strategy, Clause[] clauses, QueryFactBase factBase ) {
		int i = 0;
		for (SlotPosition s: SlotPosition.values()) {
			currentSlotInformation[i++] = new SlotInfo( s );
		}
		this.strategy = strategy;
		// Cloned because selection nulls out entries; the caller's array keeps its clauses.
		this.clauses = clauses.clone();
		remainingClauseCount = 0;
		for (Clause c: this.clauses) {
			if (c != null)
				++remainingClauseCount;
		}
		this.factBase = factBase;
		bestClauseLocations = new int[remainingClauseCount];
	}

	public boolean isComplete() {
		return remainingClauseCount == 0;
	}

	/**
	 * A false result means compileClause rejected the chosen clause, which has already been
	 * removed and counted off, so it is not retried.
	 */
	public boolean findAndCompileBestClause() {
		Clause c = findBestClause();
		if (debugOn) log.debug( "Next best clause:\n" + c );
		if (c == null)
			return false;

		return compileClause( c );
	}

	public int getSeq( Var v ) {
		Integer i = varToSeq.get( v );
		if (i == null)
			return -1;
		else
			return i.intValue();
	}

	@Override
	public Expression getBinding(Var v) {
		// Resolves a variable through its sequence number to the strategy's binding; unbound
		// variables give null, and that is what clauses see when reporting priority here.
		Integer i = varToSeq.get( v );
		if (i != null)
			return strategy.getBinding( i.intValue() );
		else
			return null;
	}

	private void setSeq( Var v, int seq ) {
		varToSeq.put( v, seq );
	}

	private Clause findBestClause() {
		// A clause replaces the best only when the current best compares greater than its
		// priority; an equal priority is appended as a tie.
		ClausePriority highestPriorityFound = ClausePriority.FREE;	
		// Find the highest priority of unvisited clauses.
		int bestIndex = 0;
		for (int i = 0; i < clauses.length; ++i) {
			Clause c = clauses[i];
			if (c != null) {
				ClausePriority pri = c.getPriority( this );
				if (highestPriorityFound.compareTo( pri ) > 0) {
					highestPriorityFound = pri;
					bestIndex = 1;
					bestClauseLocations[0] = i;
				}
				else
				if (pri == highestPriorityFound) {
					bestClauseLocations[bestIndex] = i;
					bestIndex++;
				}
			}
		}
		// Nothing beat FREE, so fall back to the first clause that can be handled.
		if (highestPriorityFound == ClausePriority.FREE || bestIndex == 0) {
			return getDefaultClause();
		}

		// When the top priority is not atomic, the first tied clause is taken without choosing a
		// slot.
		if (highestPriorityFound.isAtomic() == false)
			return selectBestClauseLocation( bestClauseLocations[0], null );

		// Everything is an atom. Consider selectivity.
		int bestValue = -1;
		for (int i = 0; i < bestIndex; ++i) {
			Clause c = clauses[bestClauseLocations[i]];
			if (c instanceof Atom) {
				Atom a = (Atom)c;
				for (SlotPosition sp: SlotPosition.values()) {
					// Only slots that resolve now, literal or bound, are scored; free variables
					// give null and are skipped.
					Thing t = a.getSlot( sp ).getValue( this );
					if (t != null) {
						Clump m = factBase.getMatches( sp, t );
						if (m == null) {
							return selectBestClauseLocation( bestClauseLocations[i], sp );
						}
						int size = m.size();
						// The smallest match count wins, with the first one seen kept on ties. For
						// example, slots matching 40, 7 and 12 facts pick the 7; a count of 0 or a
						// null match set stops the search at once.
						if (bestValue < 0 || size < bestValue) {
							bestValue = size;
							bestClauseLocation = bestClauseLocations[i];
							bestSlot = sp;

							if (bestValue == 0)
								return selectBestClauseLocation( bestClauseLocation, sp );
						}
					}
				}
			}				
		}
		// bestValue stays -1 when no tied atom had a resolvable slot.
		if (bestValue < 0) {
			// No literal slots found.
			return getDefaultClause();
		}

		return selectBestClauseLocation( bestClauseLocation, bestSlot );
	}

	/**
	 * Takes the first remaining clause in array order that qualifies: any atom (its first
	 * resolvable slot, else the subject), any subquery, or a call with no free variables. If none
	 * qualifies, planning fails with QueryEvalException.
	 */
	private Clause getDefaultClause() {
		// We aren't able to find a branch coming off of the existing set
		// of clauses. Take the first remaining clause that we can handle.
		for (int i = 0; i < clauses.length; ++i) {
			Clause c = clauses[i];
			if (c != null) {
				boolean ok = false;
				if (c instanceof Atom) {
					ok = true;
					for (SlotPosition sp: SlotPosition.values()) {
						Expression e = ((Atom)c).getSlot( sp );
						if (e.getValue( this ) != null) {
							return selectBestClauseLocation( i, sp );
						}
					}
				}
				else
				if (c instanceof Subquery)
					ok = true;
				else
				if (c instanceof Call) {
					if (c.hasFreeVariables( this ) == false)
						ok = true;
					else
						ok = false;
				}

				if (ok )
					return selectBestClauseLocation( i, SlotPosition.SUBJECT );
			}
		}

		bestClauseLocation = -1;
		bestSlot = null;
		throw new QueryEvalException( "Query evaluation: a query plan cannot be constructed." );
	}

	private Clause selectBestClauseLocation( int location, SlotPosition sp ) {
		bestClauseLocation = location;
		bestSlot = sp;

		Clause best = clauses[bestClauseLocation];
		clauses[bestClauseLocation] = null;
		--remainingClauseCount;

		return best;
	}

	/**
	 * Returns false when an atom lacks a usable driving slot or the clause type is unrecognized.
	 */
	private boolean compileClause( Clause c ) {
		if (c == null)
			return false;

		if (c instanceof Atom) {
			Atom atom = (Atom)c;
			int freeVariableCount = 0;
			// Get the atom's query slot information
			SlotInfo specialSlot = null;
			// The driving record is matched by position, which does not depend on the data
			// extractAtomInfo refills.
			for (SlotInfo sInfo: currentSlotInformation) {
				if (sInfo.position == bestSlot)
					specialSlot = sInfo;
				sInfo.extractAtomInfo( atom );
				if (sInfo.var != null)
					++freeVariableCount;
			}
			// With no chosen slot, an atom is compiled only if all three slots are free variables.
			if (bestSlot == null) {
				if (freeVariableCount < 3)
					// at least one of the slots have a literal value.
					return false;
				specialSlot = currentSlotInformation[0];
			}
			if (specialSlot == null)
				return false;

			switch (freeVariableCount) {
				case 0:
					// Fully resolved atom: one check per slot, by sequence number for bound
					// variables and by value for literals.
					for (SlotInfo sInfo: currentSlotInformation) {
						if (sInfo.index >= 0)
							strategy.addCheck( sInfo.index );
						else
							strategy.addCheck( sInfo.value );
					}
					return true;

				case 1:
					// One free variable: iterate via the driving slot, compare the other resolved
					// slot, then bind the free one. For example, with a literal subject, a bound
					// predicate and a free object, the plan iterates on the subject, compares the
					// predicate and binds the object.
					if (specialSlot.index >= 0)
						strategy.addIteration( specialSlot.position, specialSlot.index );
					else
						strategy.addIteration( specialSlot.position, specialSlot.value );
					for (SlotInfo extraCheckSlot: currentSlotInformation) {
						if (extraCheckSlot != specialSlot) {
							if (extraCheckSlot.index >= 0) {
								strategy.addCompare( extraCheckSlot.position, extraCheckSlot.index );
								break;
							}
							if (extraCheckSlot.value != null) {
								strategy.addCompare( extraCheckSlot.position, extraCheckSlot.value );
								break;
							}
						}
					}
					for (SlotInfo bindSlot: currentSlotInformation) {
						if (bindSlot != specialSlot && bindSlot.var != null) {
							int seq = strategy.addBind( bindSlot.position );
							setSeq( bindSlot.var, seq );
							break;
						}
					}
					return true;

				case 2:
					// Two free variables: bind the first free slot, then either compare the
					// remaining slot against it when it repeats the same variable, e.g. (s ?x ?x),
					// or bind it.
					if (specialSlot.index >= 0)
						strategy.addIteration( specialSlot.position, specialSlot.index );
					else
						strategy.addIteration( specialSlot.position, specialSlot.value );
					SlotInfo bound = null;
					int seqSlot1 = 0;
					for (SlotInfo bindSlot1: currentSlotInformation) {
						if (bindSlot1 != specialSlot && bindSlot1.var != null) {
							bound = bindSlot1;
							seqSlot1 = strategy.addBind( bindSlot1.position );
							setSeq( bindSlot1.var, seqSlot1 );
							break;
						}
					}
					for (SlotInfo bindSlot2: currentSlotInformation) {
						if (bindSlot2 != specialSlot && bindSlot2 != bound && bound != null) {
							if (bindSlot2.var == bound.var) {
								strategy.addCompare( bindSlot2.position, seqSlot1 );
								break;
							}
							int seq = strategy.addBind( bindSlot2.position );
							setSeq( bindSlot2.var, seq );
							break;
						}
					}
					return true;

				case 3:
					// All free: scan every fact, bind each distinct variable once and compare
					// repeats; e.g. (?x ?p ?x) binds the subject, compares the object to it, then
					// binds the predicate.
					strategy.addAll();
					if (currentSlotInformation[0].var == currentSlotInformation[2].var) {
						if (currentSlotInformation[0].var == currentSlotInformation[1].var) {
							int seq = strategy.addBind( SlotPosition.SUBJECT );
							setSeq( currentSlotInformation[0].var, seq );
							strategy.addCompare( SlotPosition.PREDICATE, seq );
							strategy.addCompare( SlotPosition.OBJECT, seq );
						}
						else {
							int seq = strategy.addBind( SlotPosition.SUBJECT );
							setSeq( currentSlotInformation[0].var, seq );
							strategy.addCompare( SlotPosition.OBJECT, seq );
							seq = strategy.addBind( SlotPosition.PREDICATE );
							setSeq( currentSlotInformation[1].var, seq );
						}
					}
					else
					if (currentSlotInformation[0].var == currentSlotInformation[1].var) {
						int seq = strategy.addBind( SlotPosition.SUBJECT );
						setSeq( currentSlotInformation[0].var, seq );
						strategy.addCompare( SlotPosition.PREDICATE, seq );
						seq = strategy.addBind( SlotPosition.OBJECT );
						setSeq( currentSlotInformation[2].var, seq );
					}
					else
					if (currentSlotInformation[1].var == currentSlotInformation[2].var) {
						int seq = strategy.addBind( SlotPosition.PREDICATE );
						setSeq( currentSlotInformation[1].var, seq );
						strategy.addCompare( SlotPosition.OBJECT, seq );
						seq = strategy.addBind( SlotPosition.SUBJECT );
						setSeq( currentSlotInformation[0].var, seq );
					}
					else {
						int seq = strategy.addBind( SlotPosition.SUBJECT );
						setSeq( currentSlotInformation[0].var, seq );
						seq = strategy.addBind( SlotPosition.PREDICATE );
						setSeq( currentSlotInformation[1].var, seq );
						seq = strategy.addBind( SlotPosition.OBJECT );
						setSeq( currentSlotInformation[2].var, seq );
					}
					return true;

				default:
					return true;
			}
		}
		else
		if (c instanceof Call) {
			Call call = (Call)c;
			int seq;
			// The sequence number of the call's result becomes the binding of its bound variable.
			seq = strategy.addCall( call, varToSeq, true );
			Var bv = (Var)call.getBoundVariable();
			setSeq( bv, seq );
			return true;
		}
		else
		if (c instanceof Subquery) {
			Subquery subq = (Subquery)c;
			strategy.addSubquery( subq, varToSeq );
			return true;
		}
		else {
			log.error( "Unrecognized clause of type " + c.getClass() + " in a query.  It was ignored." );
		}

		return false;
	}

}

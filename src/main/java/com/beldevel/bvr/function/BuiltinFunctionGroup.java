package com.beldevel.bvr.function;

import com.beldevel.bvr.BaseException;
import com.beldevel.bvr.Configuration;
import com.beldevel.bvr.Expression;
import com.beldevel.bvr.Fact;
import com.beldevel.bvr.LoggerInterface;
import com.beldevel.bvr.SlotPosition;
import com.beldevel.bvr.Token;
import com.beldevel.bvr.compile.FunctionRegistry;
import com.beldevel.bvr.rete.ReteNet;
import com.beldevel.bvr.store.QueryFactBase;
import com.beldevel.bvr.thing.Asset;
import com.beldevel.bvr.thing.Data;
import com.beldevel.bvr.thing.IntegerData;
import com.beldevel.bvr.thing.Language;
import com.beldevel.bvr.thing.PlainData;
import com.beldevel.bvr.thing.SmallAsset;
import com.beldevel.bvr.thing.Thing;
import com.beldevel.bvr.thing.ThingFactory;
import com.beldevel.bvr.thing.ThingType;
import com.beldevel.bvr.util.BaseLogger;
import com.beldevel.bvr.util.Clump;
import com.beldevel.kxsd.DataValue;
import com.beldevel.kxsd.DateTimeValue;
import com.beldevel.kxsd.DoubleValue;
import com.beldevel.kxsd.DurationValue;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.MathContext;
import java.math.RoundingMode;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This is the set of predefined functions that are a standard part of a Brass
 * instance.
 * <p>
 * They all store literals as typed literals (http://www.w3.org/2001/XMLSchema)
 * except that values delivered to string functions are treated as plain
 * literals. Plain literals may be supplied to numeric function.
 * <p>
 * This set of functions also defines some aliases for complex built-in
 * functions for readability.
 * </p>
 */

public class BuiltinFunctionGroup implements FunctionGroup {
	/**
	 * This is the logger for all functions.
	 */
	protected static final BaseLogger baseLog = new BaseLogger(
			BuiltinFunctionGroup.class);
	/**
	 * The thing factory to use for constructing results.
	 */
	protected ThingFactory factory = null;
	/**
	 * The configuration of this instance.
	 */
	protected Configuration configuration = null;
	/**
	 * Indicates whether debugging is enabled or not.
	 */
	protected boolean debugEnabled = false;
	/**
	 * This contains the console output if it has been requested.
	 */
	protected PrintWriter printWriter = null;
	/**
	 * The single true value is used for most functions that return true.
	 */
	protected Data trueValue = null;
	/**
	 * Logged when the parameterized list structure is not complete
	 */
	public static final String MSG_LIST_STRUCTURE_NOTCOMPLETED = "list structure may not be completed. ";
	/**
	 * Initialization error, when a parameter **MUST** be set to true
	 */
	public static final String MSG_CONSTRUCTLITERALBLANKS_FALSE = "constructLiteralBlanks parameter must be set to true";
	/**
	 * Function call Component Label
	 */
	public static final String MSG_FUNCTIONCALL_COMPONENT = "Function Call";
	/**
	 * Invalid input Label
	 */
	public static final String MSG_INVALID_INPUT = "Invalid input parameter";

	/**
	 * Invalid operands for numeric operations
	 */
	public static final String MSG_INVALID_OPERANDS_FOR_NUMERIC_OP = "Invalid operands for numeric operations. Operand types must be compactible and there must be sufficient non null operands";

	/**
	 * This value is used as an identifying label for the first element in a
	 * list.
	 */
	public static final String URI_RDF_FIRST = "http://www.w3.org/1999/02/22-rdf-syntax-ns#first";

	/**
	 * This value is used as an identifying label for the rest of the elements
	 * of a list.
	 */
	public static final String URI_RDF_REST = "http://www.w3.org/1999/02/22-rdf-syntax-ns#rest";

	/**
	 * An empty list ends with this marker.
	 */
	public static final String URI_RDF_NIL = "http://www.w3.org/1999/02/22-rdf-syntax-ns#nil";

	/**
	 * default schema
	 */
	public static final String XML_SCHEMA = "http://www.w3.org/2001/XMLSchema#";

	/**
	 * These three assets of this group's factory are filled by listContains on first use.
	 */
	Asset assetRdfFirst = null;

	Asset assetRdfRest = null;

	Asset assetRdfNil = null;

	/**
	 * The XML schema prefix that defines the built-in types.
	 */
	public static final String SCHEMA_PREFIX = "http://www.w3.org/2001/XMLSchema#";

	/**
	 * This function always returns true.
	 * </p>
	 * <p>
	 * Syntax: true() Also: true
	 * <p>
	 * Category: Boolean
	 */
	protected final Function trueFunction = new Function() {
		@Override
		public String getName() {
			return "true";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			return true;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			// Every true result in this group is this one shared object.
			return trueValue;
		}
	};

	/**
	 * This function always returns null.
	 */
	protected final Function falseFunction = new Function() {
		@Override
		public String getName() {
			return "false";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			return true;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			// Null is the false value throughout this group.
			return null;
		}
	};

	/**
	 * This method exists solely to identify a binding function to the compiler.
	 * <p>
	 * Syntax: <br> bind(X, VALUE) where X == VALUE
	 */
	protected final Function bindFunction = new Function() {
		@Override
		public String getName() {
			return "bind";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			int argCount = fc != null ? fc.getArgumentCount() : 0;
			if (argCount > 2) {
				reporter.error("A variable can only be bound to one value.");
				return false;
			}
			if (argCount < 2) {
				reporter.error("A variable must be bound to a value.");
				return false;
			}
			return true;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			// Reaching this method is logged as a bug, and the call evaluates as false.
			baseLog.bug("Explicit invocation of the bind function.");
			return null;
		}
	};

	/**
	 * This method (gensym) generates a unique resource name and always returns
	 * non-null.
	 * <p>
	 * It may only be used within the 'then' part of a rule and then it is run
	 * only when the rule fires, not when the truth of conditional elements of
	 * the rule are determined.
	 * <p>
	 * Syntax: gensym()
	 */
	protected final Function gensymFunction = new Function() {
		@Override
		public String getName() {
			return "gensym";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 0)) {
				return true;
			}
			reporter.error("The gensym function cannot have any parameters.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			ReteNet reteNet = (fc != null) ? fc.getReteNet() : null;
			// Outside a rete net, as in a query, no resource is created and the result is null.
			if (reteNet == null) {
				baseLog.error("Attempt to generate a resource in a query.");
				return null;
			}
			try {
				// The new asset has no URI. It is passed to the rete net before being returned,
				// and any failure along the way yields null.
				Asset gen = factory.constructAsset(null);
				reteNet.observe(256, gen);
				return gen;
			} catch (Exception e) {
				baseLog.bug("Exception during generation of a blank resource.",
						e);
				return null;
			}
		}
	};

	/**
	 * This enables the printing of debugging information.
	 */
	protected class EnableDebugFunction implements Function,
			UnnecessaryFunction {
		@Override
		public String getName() {
			return "enableDebug";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			// The flag is set when the call is checked, not when it runs. A rule that merely
			// contains enableDebug turns debugging on during compilation even if the rule never
			// fires.
			debugEnabled = true;
			return true;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			return trueValue;
		}
	}

	/**
	 * This function enabled debugging commands and always returns true.
	 * <p>
	 * Syntax: enableDebug()
	 */
	protected final Function enableDebugFunction = new EnableDebugFunction();

	/**
	 * This disables the printing of debugging information.
	 */
	protected class DisableDebugFunction implements Function,
			UnnecessaryFunction {
		@Override
		public String getName() {
			return "disableDebug";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			// As with enableDebug, the flag changes at check time, not when the rule fires.
			debugEnabled = false;
			return true;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			return trueValue;
		}
	}

	/**
	 * This function disables debugging commands and always returns true.
	 * <p>
	 * Syntax: disableDebug()
	 */
	protected final Function disableDebugFunction = new DisableDebugFunction();

	/**
	 * This function implements a case statement.
	 * <p>
	 * Syntax: case(condition1, value1, condition2, value2,..., defaultValue)
	 * <p>
	 * It returns the value following the first non-null condition, or the last
	 * parameter if no condition is non-null. May be used instead of multiple
	 * rules.
	 */
	protected final Function caseFunction = new Function() {
		@Override
		public String getName() {
			return "case";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			int argCount = fc != null ? fc.getArgumentCount() : 0;
			if ((argCount > 0) && ((argCount % 2) == 1)) {
				return true;
			}
			reporter.error("The case function must have a positive odd number of parameters.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			try {
				// Conditions sit at even indexes and the last argument is the default, so the loop
				// stops before the default. case(null, 'a', true, 'b', 'c') gives 'b'.
				for (int i = 0; i < args.length - 2; i += 2) {
					if (args[i] != null) {
						return args[i + 1];
					}
				}
			} catch (Exception e) {
				// Any exception during the scan yields null instead of the default value.
				return null;
			}
			return args[args.length - 1];
		}
	};

	/**
	 * This boolean AND function takes 1 or more parameters.
	 * <p>
	 * If all parameters are true, it returns true.
	 * <p>
	 * Syntax: booleanAnd(X1, X2,...)
	 * <p>
	 * Also: and(X1, X2,...)
	 */
	protected final Function booleanAndFunction = new Function() {
		@Override
		public String getName() {
			return "booleanAnd";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 1)) {
				return true;
			}
			reporter.error("The boolean AND function must have at least 1 parameter.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			for (int i = 0; i < args.length; ++i) {
				// Null is false in this group. Any null argument makes the result null, and any
				// non-null argument counts as true.
				if (args[i] == null) {
					return null;
				}
			}
			return trueValue;
		}
	};

	/**
	 * This boolean OR function takes 1 or more parameters.
	 * <p>
	 * If any parameter is true, it returns true.
	 * <p>
	 * Syntax: booleanOr(X1, X2,...)
	 * <p>
	 * Also: or(X1, X2,...)
	 */
	protected final Function booleanOrFunction = new Function() {
		@Override
		public String getName() {
			return "booleanOr";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 1)) {
				return true;
			}
			reporter.error("The boolean OR function must have at least 1 parameter.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			for (int i = 0; i < args.length; ++i) {
				// The first non-null argument settles the result, and later arguments are not
				// inspected.
				if (args[i] != null) {
					return trueValue;
				}
			}
			return null;
		}
	};

	/**
	 * Strict less than.
	 * <p>
	 * If <b>value1 &lt; value2</b>, it returns true. Milder errors are
	 * detected during compilation but the summary syntax is:
	 * <p>
	 * <b>lessThan</b>(<value1>, <value2>)
	 * <p>
	 * Aliases:
	 * <p>
	 * <b>less</b>(<value1>, <value2>)
	 * <p>
	 * <b>lss</b>(<value1>, <value2>)
	 */
	protected final Function lessThanFunction = new Function() {
		@Override
		public String getName() {
			return "lessThan";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 2)) {
				return true;
			}
			reporter.error("The lessThan function must have at least 2 parameters.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			// The first argument is the reference value. A null there is an error, while nulls
			// among the later arguments are skipped.
			if (args[0] == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"The first argument to the less than function cannot be null.");
			}
			try {
				for (int i = 1; i < args.length; ++i) {
					if (args[i] != null) {
						// Each later argument is compared with the first one, not with its
						// neighbour. lessThan(1, 5, 3) is therefore true even though 5 > 3.
						if (args[0].compareTo(args[i]) >= 0) {
							return null;
						}
					}
				}
			} catch (Exception e) {
				// Any failure in compareTo, such as incomparable types, surfaces as a
				// BaseException carrying the original exception text.
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						e.toString());
			}
			return trueValue;
		}
	};

	/**
	 * Less than or equal.
	 * <p>
	 * If <b>value1 &le; value2</b>, it returns true. Milder errors are detected
	 * during compilation but the summary syntax is:
	 * <p>
	 * <b>leq</b>(<value1>, <value2>)
	 * <p>
	 * Also:
	 * <p>
	 * <b>lessThanOrEqual</b>(<value1>, <value2>)
	 */
	protected final Function lessThanOrEqualFunction = new Function() {
		@Override
		public String getName() {
			return "lessThanOrEqual";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 2)) {
				return true;
			}
			reporter.error("The lessThanOrEqual function must have at least 2 parameters.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			if (args[0] == null) {
				throw new BaseException(
						MSG_FUNCTIONCALL_COMPONENT,
						"The first argument of the less than or equal function cannot be null.");
			}
			try {
				for (int i = 1; i < args.length; ++i) {
					if (args[i] != null) {
						if (args[0].compareTo(args[i]) > 0) {
							return null;
						}
					}
				}
			} catch (Exception e) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						e.toString());
			}
			return trueValue;
		}
	};

	/**
	 * Greater than.
	 * <p>
	 * If <b>value1 &gt; value2</b>, it returns true. Milder errors are detected
	 * during compilation but the summary syntax is:
	 * <p>
	 * <b>gtr</b>(<value1>, <value2>)
	 * <p>
	 * Also:
	 * <p>
	 * <b>greater</b>(<value1>, <value2>)
	 * <p>
	 * <b>greaterThan</b>(<value1>, <value2>)
	 */
	protected final Function greaterThanFunction = new Function() {
		@Override
		public String getName() {
			return "greaterThan";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 2)) {
				return true;
			}
			reporter.error("The greaterThan function must have at least 2 parameters.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			if (args[0] == null) {
				throw new BaseException(
						MSG_FUNCTIONCALL_COMPONENT,
						"The first argument of the greater than function cannot be null.");
			}
			try {
				for (int i = 1; i < args.length; ++i) {
					if (args[i] != null) {
						// As in lessThan, every later argument is measured against the first one
						// only.
						if (args[0].compareTo(args[i]) <= 0) {
							return null;
						}
					}
				}
			} catch (Exception e) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						e.toString());
			}
			return trueValue;
		}
	};

	/**
	 * Greater than or equal.
	 * <p>
	 * If <b>value1 &ge; value2</b>, it returns true. Milder errors are detected
	 * during compilation but the summary syntax is:
	 * <p>
	 * <b>geq</b>(<value1>, <value2>)
	 * <p>
	 * Also:
	 * <p>
	 * <b>greaterThanOrEqual</b>(<value1>, <value2>)
	 * <p>
	 * This greater than or equal function takes 2 or more parameters.
	 */
	protected final Function greaterThanOrEqualFunction = new Function() {
		@Override
		public String getName() {
			return "greaterThanOrEqual";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 2)) {
				return true;
			}
			reporter.error("The greaterThanOrEqual function must have at least 2 parameters.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			if (args[0] == null) {
				throw new BaseException(
						MSG_FUNCTIONCALL_COMPONENT,
						"The first argument of the greater than or equal function cannot be null.");
			}
			try {
				for (int i = 1; i < args.length; ++i) {
					if (args[i] != null) {
						if (args[0].compareTo(args[i]) < 0) {
							return null;
						}
					}
				}
			} catch (Exception e) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						e.toString());
			}
			return trueValue;
		}
	};

	/**
	 * This add function takes 1 or more parameters.
	 * <p>
	 * The result has the common numeric type of the non-null parameters.
	 * <p>
	 * Syntax: add(X1, X2,...)
	 * <p>
	 * Also: sum(...)
	 */
	protected final Function addFunction = new Function() {
		@Override
		public String getName() {
			return "add";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 1)) {
				return true;
			}
			reporter.error("The add function must have at least 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			// When every argument is null, the result is null (false) rather than an error.
			int i = findFirstNonNullParamIdx(args);
			if (i == -1) {
				return null;
			}
			// Type the parameters to ensure they are numeric
			ThingType t = commonParamType(args, 1);
			if (t == ThingType.INVALID) {
				throw new BaseException(
						MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP
								+ getName()
								+ descTypedParams(args));
			}
			switch (t) {
			// Float sums are kept in a float, so each double addition is narrowed back to float
			// precision.
			case FLOAT: {
				float sumf = 0.0f;
				// i already holds the index of the first non-null operand, so the loop starts
				// there.
				for (i = i; i < args.length; ++i) {
					if (args[i] != null) {
						sumf += args[i].toDouble();
					}
				}
				return factory.constructData(SCHEMA_PREFIX + "float", Float.toString(sumf));
			}
			case DOUBLE: {
				double sumd = 0.0;
				for (i = i; i < args.length; ++i) {
					if (args[i] != null) {
						sumd += args[i].toDouble();
					}
				}
				return factory.constructData(SCHEMA_PREFIX + "double", Double.toString(sumd));
			}
			// long and int sums wrap on overflow, as Java arithmetic does; no range check is made.
			case LONG: {
				long suml = args[i++].toLong();
				for (; i < args.length; ++i) {
					if (args[i] != null) {
						suml += args[i].toLong();
					}
				}
				return factory.constructLong(suml);
			}
			case INT: {
				int sumi = args[i++].toInt();
				for (; i < args.length; ++i) {
					if (args[i] != null) {
						sumi += args[i].toInt();
					}
				}
				return factory.constructInt(sumi);
			}
			case INTEGER: {
				IntegerData sumb;
				// The common type can be integer while this operand is an int or long. In that
				// case the operand is rebuilt from its lexical form before IntegerData arithmetic.
				if (args[i].getType() == ThingType.INTEGER) {
					sumb = (IntegerData) args[i++];
				} else {
					sumb = (IntegerData) factory.constructInteger(args[i++]
							.toString());
				}
				while (i < args.length) {
					if (args[i] != null) {
						sumb = sumb.add(args[i]);
					}
					++i;
				}
				return factory.constructInteger(sumb.toString());
			}
			case DECIMAL: {
				// Decimal arithmetic works on each operand's lexical form, so no binary
				// floating-point rounding is introduced.
				BigDecimal sumb1 = new BigDecimal(args[i++].toString());
				while (i < args.length) {
					if (args[i] != null) {
						sumb1 = sumb1.add(new BigDecimal(args[i].toString()));
					}
					++i;
				}
				return factory.constructData(SCHEMA_PREFIX + "decimal", sumb1.toString());
			}
			default:
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Unexpected common numeric type in sum operations");
			}
		}
	};

	/**
	 * This subtract function takes 1 or more parameters.
	 * <p>
	 * The result has the common numeric type of the non-null parameters.
	 * <p>
	 * Syntax: subtract(X1, X2,...)
	 * <p>
	 * Also: difference(...)
	 */
	protected final Function subtractFunction = new Function() {
		@Override
		public String getName() {
			return "subtract";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 1)) {
				return true;
			}
			reporter.error("The subtract function must have at least 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			int i = findFirstNonNullParamIdx(args);
			if (i == -1) {
				return null;
			}
			// Type the parameters to ensure they are numeric
			ThingType t = commonParamType(args, 1);
			if (t == ThingType.INVALID) {
				throw new BaseException(
						MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP
								+ getName()
								+ descTypedParams(args));
			}
			switch (t) {
			case FLOAT: {
				// The first non-null operand is the minuend, and each later non-null operand is
				// subtracted from it. subtract(10, null, 3, 2) gives 5.
				float diff = (float) args[i].toDouble();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						diff -= args[i].toDouble();
					}
				}
				return factory.constructData(SCHEMA_PREFIX + "float", Float.toString(diff));
			}
			case DOUBLE: {
				double diff = args[i].toDouble();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						diff -= args[i].toDouble();
					}
				}
				return factory.constructData(SCHEMA_PREFIX + "double", Double.toString(diff));
			}
			case LONG: {
				long diff = args[i++].toLong();
				for (; i < args.length; ++i) {
					if (args[i] != null) {
						diff -= args[i].toLong();
					}
				}
				return factory.constructLong(diff);
			}
			case INT: {
				int diff = args[i++].toInt();
				for (; i < args.length; ++i) {
					if (args[i] != null) {
						diff -= args[i].toInt();
					}
				}
				return factory.constructInt(diff);
			}
			case INTEGER:
				IntegerData diffb;
				if (args[i].getType() == ThingType.INTEGER) {
					diffb = (IntegerData) args[i++];
				} else {
					diffb = (IntegerData) factory.constructInteger(args[i++]
							.toString());
				}
				while (i < args.length) {
					if (args[i] != null) {
						diffb = diffb.subtract(args[i]);
					}
					++i;
				}
				return factory.constructInteger(diffb.toString());
			case DECIMAL: {
				BigDecimal diffb1 = new BigDecimal(args[i++].toString());
				while (i < args.length) {
					if (args[i] != null) {
						diffb1 = diffb1
								.subtract(new BigDecimal(args[i].toString()));
					}
					++i;
				}
				return factory.constructData(SCHEMA_PREFIX + "decimal", diffb1.toString());
			}
			default:
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Unexpected common numeric type in difference operations");
			}
		}
	};

	/**
	 * This multiply function takes 1 or more parameters.
	 * <p>
	 * The result has the common numeric type of the non-null parameters.
	 * <p>
	 * Syntax: multiply(X1, X2,...)
	 * <p>
	 * Also: product(...)
	 */
	protected final Function multiplyFunction = new Function() {
		@Override
		public String getName() {
			return "multiply";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 1)) {
				return true;
			}
			reporter.error("The multiply function must have at least 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			int i = findFirstNonNullParamIdx(args);
			if (i == -1) {
				return null;
			}
			// Type the parameters to ensure they are numeric
			ThingType t = commonParamType(args, 1);
			if (t == ThingType.INVALID) {
				throw new BaseException(
						MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP
								+ getName()
								+ descTypedParams(args));
			}
			switch (t) {
			case FLOAT: {
				// Null operands are skipped rather than treated as zero or one, so multiply(2,
				// null, 3) gives 6.
				float prodf = (float) args[i].toDouble();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						prodf *= args[i].toDouble();
					}
				}
				return factory.constructData(SCHEMA_PREFIX + "float", Float.toString(prodf));
			}
			case DOUBLE: {
				double prodf = args[i].toDouble();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						prodf *= args[i].toDouble();
					}
				}
				return factory.constructData(SCHEMA_PREFIX + "double", Double.toString(prodf));
			}
			case LONG: {
				// long and int products wrap silently on overflow.
				long prod = args[i++].toLong();
				for (; i < args.length; ++i) {
					if (args[i] != null) {
						prod *= args[i].toLong();
					}
				}
				return factory.constructLong(prod);
			}
			case INT: {
				int prod = args[i++].toInt();
				for (; i < args.length; ++i) {
					if (args[i] != null) {
						prod *= args[i].toInt();
					}
				}
				return factory.constructInt(prod);
			}
			case INTEGER:
				IntegerData prodb;
				if (args[i].getType() == ThingType.INTEGER) {
					prodb = (IntegerData) args[i++];
				} else {
					prodb = (IntegerData) factory.constructInteger(args[i++]
							.toString());
				}
				while (i < args.length) {
					if (args[i] != null) {
						prodb = prodb.multiply(args[i]);
					}
					++i;
				}
				return factory.constructInteger(prodb.toString());
			case DECIMAL: {
				BigDecimal prodb1 = new BigDecimal(args[i++].toString());
				while (i < args.length) {
					if (args[i] != null) {
						prodb1 = prodb1.multiply(new BigDecimal(args[i]
								.toString()));
					}
					++i;
				}
				return factory.constructData(SCHEMA_PREFIX + "decimal", prodb1.toString());
			}
			default:
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Unexpected common numeric type in product operations");
			}
		}
	};

	/**
	 * This divide function takes 1 or more parameters.
	 * <p>
	 * If the common type is float or double, it returns that type. Otherwise,
	 * it returns a decimal.
	 * <p>
	 * Syntax: divide(X1, X2,...)
	 * <p>
	 * Also: quotient(...)
	 */
	protected final Function divideFunction = new Function() {
		@Override
		public String getName() {
			return "divide";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 1)) {
				return true;
			}
			reporter.error("The divide function must have at least 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			int i = findFirstNonNullParamIdx(args);
			if (i == -1) {
				return null;
			}
			// Type the parameters to ensure they are numeric
			ThingType t = commonParamType(args, 1);
			if (t == ThingType.INVALID) {
				throw new BaseException(
						MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP
								+ getName()
								+ descTypedParams(args));
			}
			switch (t) {
			case FLOAT: {
				float dividef = (float) args[i].toDouble();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						// Zero divisors are rejected explicitly because float division by zero
						// would otherwise quietly produce Infinity or NaN. The double branch below
						// uses the same check.
						if (args[i].toDouble() == 0.0) {
							throw new BaseException(
									MSG_FUNCTIONCALL_COMPONENT,
									"Divide by zero in divide function.");
						}
						dividef /= args[i].toDouble();
					}
				}
				return factory.constructData(SCHEMA_PREFIX + "float", Float.toString(dividef));
			}
			case DOUBLE: {
				double dividef = args[i].toDouble();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						if (args[i].toDouble() == 0.0) {
							throw new BaseException(
									MSG_FUNCTIONCALL_COMPONENT,
									"Divide by zero in divide function.");
						}
						dividef /= args[i].toDouble();
					}
				}
				return factory.constructData(SCHEMA_PREFIX + "double", Double.toString(dividef));
			}
			// int, long, integer and decimal all end up in this branch, so integer operands
			// produce a decimal. divide(7, 2) gives 3.5 and divide(6, 3) gives 2.
			default: {
				BigDecimal dividef = new BigDecimal(args[i++].toString());
				while (i < args.length) {
					if (args[i] != null) {
						BigDecimal term = new BigDecimal(args[i].toString());
						if (term.compareTo(BigDecimal.ZERO) == 0) {
							throw new BaseException(
									MSG_FUNCTIONCALL_COMPONENT,
									"Divide by zero in divide function.");
						}
						// A quotient that does not terminate, such as divide(1, 3), is rounded to
						// 34 digits.
						dividef = dividef.divide(term, MathContext.DECIMAL128);
					}
					++i;
				}
				return factory.constructData(SCHEMA_PREFIX + "decimal",
						dividef.toString());
			}
			}
		}
	};

	/**
	 * This int divide function takes 1 or more parameters and all of them must
	 * be integer types.
	 * <p>
	 * Syntax: div(X1, X2,...)
	 * <p>
	 * Also: integerQuotient(...)
	 */
	protected final Function divFunction = new Function() {
		@Override
		public String getName() {
			return "div";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 1)) {
				return true;
			}
			reporter.error("The div function must have at least 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			int i = findFirstNonNullParamIdx(args);
			if (i == -1) {
				return null;
			}
			// Type the parameters to ensure they are numeric
			ThingType t = commonParamType(args, 1);
			if (t == ThingType.INVALID) {
				throw new BaseException(
						MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP
								+ getName()
								+ descTypedParams(args));
			}
			// Only integer division is allowed here. A float, double or decimal common type is
			// rejected even though commonParamType accepted it.
			if (!t.isIntegral()) {
				throw new BaseException("Function call",
						"The div function applies only to integers.");
			}
			switch (t) {
			case LONG: {
				long dividef = args[i].toLong();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						// Java long and int division by zero would throw ArithmeticException. The
						// check reports it as a BaseException instead.
						if (args[i].toLong() == 0) {
							throw new BaseException(
									MSG_FUNCTIONCALL_COMPONENT,
									"Divide by zero in div function.");
						}
						// Java integer division truncates toward zero, so div(7, 2) gives 3 and
						// div(-7, 2) gives -3.
						dividef /= args[i].toLong();
					}
				}
				return factory.constructLong(dividef);
			}
			case INT: {
				int dividef = args[i].toInt();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						if (args[i].toInt() == 0) {
							throw new BaseException(
									MSG_FUNCTIONCALL_COMPONENT,
									"Divide by zero in div function.");
						}
						dividef /= args[i].toInt();
					}
				}
				return factory.constructInt(dividef);
			}
			case INTEGER:
				BigInteger dividef = new BigInteger(args[i++].toString());
				while (i < args.length) {
					if (args[i] != null) {
						BigInteger term = new BigInteger(args[i].toString());
						if (term.compareTo(BigInteger.ZERO) == 0) {
							throw new BaseException(
									MSG_FUNCTIONCALL_COMPONENT,
									"Divide by zero in div function.");
						}
						// BigInteger.divide also truncates toward zero, which matches the int and
						// long branches.
						dividef = dividef.divide(term);
					}
					++i;
				}
				return factory.constructInteger(dividef.toString());
			default:
				return Thing.invalid;
			}
		}
	};

	/**
	 * This mod function takes 2 parameters.
	 * <p>
	 * Both parameters must be integer types.
	 * <p>
	 * Syntax: mod(X1, X2)
	 * <p>
	 * Also: modulus(X1, X2)
	 */
	protected final Function modFunction = new Function() {
		@Override
		public String getName() {
			return "mod";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The mod function must have exactly 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			// A null operand makes the result null (false) rather than raising an error.
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			ThingType t = factory.determineNumericType(args);
			if (!t.isIntegral()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"The mod function applies only to integers.");
			}
			switch (t) {
			case LONG: {
				long m1 = args[0].toLong();
				long m2 = args[1].toLong();
				// Java integer division by zero throws ArithmeticException. This check turns that
				// case into a BaseException with a readable message.
				if (m2 == 0) {
					throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
							"Divide by zero in mod function");
				}
				// Java % keeps the sign of the dividend, so -7 mod 3 gives -1 in the long and int
				// branches.
				return factory.constructLong(m1 % m2);
			}
			case INT: {
				int m1 = args[0].toInt();
				int m2 = args[1].toInt();
				if (m2 == 0) {
					throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
							"Divide by zero in mod function");
				}
				return factory.constructInt(m1 % m2);
			}
			case INTEGER: {
				BigInteger m1 = new BigInteger(args[0].toString());
				BigInteger m2 = new BigInteger(args[1].toString());
				if (m2.signum() == 0) {
					throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
							"Divide by zero in mod function");
				}
				// remainder keeps the sign of the dividend, as % does in the long and int branches.
				return factory.constructInteger(m1.remainder(m2).toString());
			}
			default:
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Unexpected common numeric type in mod operations");
			}
		}
	};

	/**
	 * This power function takes 2 parameters.
	 * <p>
	 * The result is always a double.
	 * <p>
	 * Syntax: pow(X1, X2)
	 * <p>
	 * Also: power(X1, X2)
	 */
	protected final Function powFunction = new Function() {
		@Override
		public String getName() {
			return "pow";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The pow function must have exactly 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			// Any numeric pair is accepted, and the result is always a double. pow(2, 3) gives a
			// double 8, not an int.
			ThingType numType = factory.determineNumericType(args);
			if (!numType.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Non-numeric argument to the numeric operation "
								+ getName());
			}
			double pow = Math.pow(args[0].toDouble(), args[1].toDouble());
			return factory.constructDouble(pow);
		}
	};

	/**
	 * This max function takes 1 or more parameters.
	 * <p>
	 * The result has the common numeric type of the non-null parameters.
	 * <p>
	 * Syntax: max(X1, X2,...)
	 */
	protected final Function maxFunction = new Function() {
		@Override
		public String getName() {
			return "max";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 1)) {
				return true;
			}
			reporter.error("The max function must have at least 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			int i = findFirstNonNullParamIdx(args);
			if (i == -1) {
				return null;
			}
			// Type the parameters to ensure they are numeric
			ThingType t = commonParamType(args, 1);
			if (t == ThingType.INVALID) {
				throw new BaseException(
						MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP
								+ getName()
								+ descTypedParams(args));
			}
			switch (t) {
			case FLOAT: {
				float maxf = (float) args[i].toDouble();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						// The comparison is made in double precision before the winner is narrowed
						// to float.
						maxf = (args[i].toDouble() > maxf) ? (float) args[i]
								.toDouble() : maxf;
					}
				}
				return factory.constructFloat(maxf);
			}
			case DOUBLE: {
				double maxd = args[i].toDouble();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						maxd = (args[i].toDouble() > maxd) ? args[i].toDouble()
								: maxd;
					}
				}
				return factory.constructDouble(maxd);
			}
			case LONG: {
				long maxl = args[i].toLong();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						maxl = (args[i].toLong() > maxl) ? args[i].toLong()
								: maxl;
					}
				}
				return factory.constructLong(maxl);
			}
			case INT: {
				int maxi = args[i].toInt();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						maxi = (args[i].toInt() > maxi) ? args[i].toInt()
								: maxi;
					}
				}
				return factory.constructInt(maxi);
			}
			case INTEGER:
				IntegerData maxb;
				// An int or long first operand is rebuilt as an IntegerData from its lexical form,
				// so the comparisons below work on IntegerData.
				if (args[i].getType() == ThingType.INTEGER) {
					maxb = (IntegerData) args[i];
				} else {
					maxb = (IntegerData) factory.constructInteger(args[i]
							.toString());
				}
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						maxb = (maxb.compareTo(args[i]) < 0) ? (IntegerData) args[i]
								: maxb;
					}
				}
				return factory.constructInteger(maxb.toString());
			case DECIMAL:
				// BigDecimal.compareTo treats 2.0 and 2.00 as equal, so on a tie the earlier
				// operand is kept.
				BigDecimal maxb1 = new BigDecimal(args[i++].toString());
				while (i < args.length) {
					if (args[i] != null) {
						BigDecimal value = new BigDecimal(args[i].toString());
						if (maxb1.compareTo(value) < 0) {
							maxb1 = value;
						}
					}
					++i;
				}
				return factory.constructData(SCHEMA_PREFIX + "decimal", maxb1.toString());
			default:
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Unexpected common numeric type in max operations");
			}
		}
	};

	/**
	 * This min function takes 1 or more parameters.
	 * <p>
	 * The result has the common numeric type of the non-null parameters.
	 * <p>
	 * Syntax: min(X1, X2,...)
	 */
	protected final Function minFunction = new Function() {
		@Override
		public String getName() {
			return "min";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() >= 1)) {
				return true;
			}
			reporter.error("The min function must have at least 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			int i = findFirstNonNullParamIdx(args);
			if (i == -1) {
				return null;
			}
			// Type the parameters to ensure they are numeric
			ThingType t = commonParamType(args, 1);
			if (t == ThingType.INVALID) {
				throw new BaseException(
						MSG_FUNCTIONCALL_COMPONENT,
						MSG_INVALID_OPERANDS_FOR_NUMERIC_OP
								+ getName()
								+ descTypedParams(args));
			}
			switch (t) {
			case FLOAT: {
				float minf = (float) args[i].toDouble();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						minf = (args[i].toDouble() < minf) ? (float) args[i]
								.toDouble() : minf;
					}
				}
				return factory.constructFloat(minf);
			}
			case DOUBLE: {
				double mind = args[i].toDouble();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						mind = (args[i].toDouble() < mind) ? args[i].toDouble()
								: mind;
					}
				}
				return factory.constructDouble(mind);
			}
			case LONG: {
				long minl = args[i].toLong();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						minl = (args[i].toLong() < minl) ? args[i].toLong()
								: minl;
					}
				}
				return factory.constructLong(minl);
			}
			case INT: {
				int mini = args[i].toInt();
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						mini = (args[i].toInt() < mini) ? args[i].toInt()
								: mini;
					}
				}
				return factory.constructInt(mini);
			}
			case INTEGER:
				IntegerData minb;
				if (args[i].getType() == ThingType.INTEGER) {
					minb = (IntegerData) args[i];
				} else {
					minb = (IntegerData) factory.constructInteger(args[i]
							.toString());
				}
				for (++i; i < args.length; ++i) {
					if (args[i] != null) {
						minb = (minb.compareTo(args[i]) > 0) ? (IntegerData) args[i]
								: minb;
					}
				}
				return factory.constructInteger(minb.toString());
			case DECIMAL:
				// As in max, ties keep the earlier operand.
				BigDecimal minb1 = new BigDecimal(args[i++].toString());
				while (i < args.length) {
					if (args[i] != null) {
						BigDecimal value = new BigDecimal(args[i].toString());
						if (minb1.compareTo(value) > 0) {
							minb1 = value;
						}
					}
					++i;
				}
				return factory.constructData(SCHEMA_PREFIX + "decimal", minb1.toString());
			default:
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Unexpected common numeric type in min operations");
			}
		}
	};

	/**
	 * This abs function takes 1 parameter.
	 * <p>
	 * The result is always the same type as the numeric parameter.
	 * <p>
	 * Syntax: <br>
	 * abs(X)
	 */
	protected final Function absFunction = new Function() {
		@Override
		public String getName() {
			return "abs";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The abs function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			Thing ans = null;
			if (args[0] == null) {
				return null;
			}
			ThingType tt = args[0].getType();
			// Type the parameters to ensure they are numeric
			if (!tt.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Non-numeric argument to the numeric operation "
								+ getName());
			}
			// Byte, short and the derived integer types take the int or integer branch.
			switch (tt.getCommonNumericType(tt)) {
			case FLOAT:
				ans = factory
						.constructFloat((float) Math.abs(args[0].toDouble()));
				break;
			case DOUBLE:
				ans = factory.constructDouble(Math.abs(args[0].toDouble()));
				break;
			case LONG:
				ans = factory.constructLong(Math.abs(args[0].toLong()));
				break;
			case INTEGER:
				ans = factory.constructInteger(((IntegerData) args[0]).abs()
						.toString());
				break;
			case DECIMAL:
				BigDecimal absb1 = new BigDecimal(args[0].toString()).abs();
				ans = factory.constructData(SCHEMA_PREFIX + "decimal",
						absb1.toString());
				break;
			default:
				// int goes through Math.abs on the int value. Math.abs leaves Integer.MIN_VALUE
				// negative, and the long branch does the same for Long.MIN_VALUE, because their
				// magnitudes do not fit.
				ans = factory.constructInt(Math.abs(args[0].toInt()));
			}
			return ans;
		}
	};

	/**
	 * This ceiling function takes 1 parameter.
	 * <p>
	 * The result is always the same type as the numeric parameter.
	 * <p>
	 * Syntax: ceiling(X)
	 */
	protected final Function ceilingFunction = new Function() {
		@Override
		public String getName() {
			return "ceiling";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The ceiling function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			Thing ans = null;
			if (args[0] == null) {
				return null;
			}
			ThingType tt = args[0].getType();
			// Type the parameters to ensure they are numeric
			if (!tt.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Non-numeric argument to the numeric operation "
								+ getName());
			}
			switch (tt) {
			case FLOAT:
				ans = factory.constructFloat((float) Math.ceil(args[0]
						.toDouble()));
				break;
			case DOUBLE:
				ans = factory.constructDouble(Math.ceil(args[0].toDouble()));
				break;
			case DECIMAL:
				// As Math.ceil in the float and double branches: -1.2 becomes -1.
				BigDecimal cb1 = (new BigDecimal(args[0].toString())).setScale(
						0, RoundingMode.CEILING);
				ans = factory.constructData(SCHEMA_PREFIX + "decimal",
						cb1.toString());
				break;
			// Any other numeric type is returned as the same object.
			default:
				ans = args[0];
			}
			return ans;
		}
	};

	/**
	 * This floor function takes 1 parameter.
	 * <p>
	 * The result is always the same type as the numeric parameter.
	 * <p>
	 * Syntax: floor(X)
	 */
	protected final Function floorFunction = new Function() {
		@Override
		public String getName() {
			return "floor";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The floor function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			Thing ans = null;
			if (args[0] == null) {
				return null;
			}
			ThingType tt = args[0].getType();
			// Type the parameters to ensure they are numeric
			if (!tt.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Non-numeric argument to the numeric operation "
								+ getName());
			}
			switch (tt) {
			case FLOAT:
				ans = factory.constructFloat((float) Math.floor(args[0]
						.toDouble()));
				break;
			case DOUBLE:
				ans = factory.constructDouble(Math.floor(args[0].toDouble()));
				break;
			case DECIMAL:
				// As Math.floor in the float and double branches: -1.8 becomes -2.
				BigDecimal cb1 = (new BigDecimal(args[0].toString())).setScale(
						0, RoundingMode.FLOOR);
				ans = factory.constructData(SCHEMA_PREFIX + "decimal",
						cb1.toString());
				break;
			default:
				ans = args[0];
			}
			return ans;
		}
	};

	/**
	 * This round function takes 1 parameter.
	 * <p>
	 * The result is always the same type as the numeric parameter.
	 * <p>
	 * Syntax: round(X)
	 */
	protected final Function roundFunction = new Function() {
		@Override
		public String getName() {
			return "round";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The round function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			Thing ans = null;
			if (args[0] == null) {
				return null;
			}
			ThingType tt = args[0].getType();
			// Type the parameters to ensure they are numeric
			if (!tt.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Non-numeric argument to the numeric operation "
								+ getName());
			}
			switch (tt) {
			case FLOAT:
				// Math.round rounds halves toward positive infinity, so 2.5 gives 3 and -2.5 gives
				// -2. Its long result is converted back to float or double.
				ans = factory
						.constructFloat((float) Math.round(args[0].toDouble()));
				break;
			case DOUBLE:
				ans = factory.constructDouble(Math.round(args[0].toDouble()));
				break;
			case DECIMAL:
				// As Math.round in the float and double branches: -2.5 becomes -2.
				BigDecimal rb1 = (new BigDecimal(args[0].toString())).add(
						new BigDecimal("0.5")).setScale(0, RoundingMode.FLOOR);
				ans = factory.constructData(SCHEMA_PREFIX + "decimal",
						rb1.toString());
				break;
			default:
				ans = args[0];
			}
			return ans;
		}
	};

	/**
	 * This sin function takes 1 parameter.
	 * <p>
	 * The result is a Double.
	 * <p>
	 * Syntax: sin(X) radians
	 */
	protected final Function sinFunction = new Function() {
		@Override
		public String getName() {
			return "sin";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The sin function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			Thing ans = null;
			if (args[0] == null) {
				return null;
			}
			ThingType tt = args[0].getType();
			// Type the parameters to ensure they are numeric
			if (!tt.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Non-numeric argument to the numeric operation "
								+ getName());
			}
			// The argument is taken in radians, whatever its numeric type.
			ans = factory.constructDouble(Math.sin(args[0].toDouble()));
			return ans;
		}
	};

	/**
	 * This cos function takes 1 parameter.
	 * <p>
	 * The result is a Double.
	 * <p>
	 * Syntax: cos(X) radians
	 */
	protected final Function cosFunction = new Function() {
		@Override
		public String getName() {
			return "cos";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The cos function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			Thing ans = null;
			if (args[0] == null) {
				return null;
			}
			ThingType tt = args[0].getType();
			// Type the parameters to ensure they are numeric
			if (!tt.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Non-numeric argument to the numeric operation "
								+ getName());
			}
			ans = factory.constructDouble(Math.cos(args[0].toDouble()));
			return ans;
		}
	};

	/**
	 * This tan function takes 1 parameter.
	 * <p>
	 * The result is a Double.
	 * <p>
	 * Syntax: tan(X) radians
	 */
	protected final Function tanFunction = new Function() {
		@Override
		public String getName() {
			return "tan";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The tan function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			if (args[0] == null) {
				return null;
			}
			ThingType tt = args[0].getType();
			// Type the parameters to ensure they are numeric
			if (!tt.isNumeric()) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Non-numeric argument to the numeric operation "
								+ getName());
			}
			return factory.constructDouble(Math.tan(args[0].toDouble()));
		}
	};

	/**
	 * This is the OWL2RL data value equality comparison function.
	 */
	protected Thing owl2RlDtEq(Thing[] args) {
		if (args[0] == args[1]) {
			return trueValue;
		}
		if ((args[0] == null) && (args[1] != null)) {
			return null;
		}
		if ((args[1] == null) && (args[0] != null)) {
			return null;
		}
		boolean n1, n2;
		ThingType t1 = args[0].getType();
		ThingType t2 = args[1].getType();
		// Integral and decimal values are compared by numeric value. BigDecimal.compareTo ignores
		// scale, so 1 as an int and 1.0 as a decimal count as equal.
		n1 = (t1.isIntegral() || (t1 == ThingType.DECIMAL));
		n2 = (t2.isIntegral() || (t2 == ThingType.DECIMAL));
		// A number is never equal to a non-number, even when their lexical forms match.
		if (n1 != n2) {
			return null;
		}
		if (n1) {
			BigDecimal v1 = new BigDecimal(args[0].toString());
			BigDecimal v2 = new BigDecimal(args[1].toString());
			if (v1.compareTo(v2) == 0) {
				return trueValue;
			}
			return null;
		}
		t1 = args[0].getType();
		t2 = args[1].getType();
		// For values that are not numbers, a string never equals a non-string and a datetime never
		// equals a non-datetime. Values of the same kind are then compared by lexical form only.
		if (t1.isXsdString() != t2.isXsdString()) {
			return null;
		}
		if (t1.isXsdDateTime() != t2.isXsdDateTime()) {
			return null;
		}
		if (args[0].toString().equals(args[1].toString())) {
			return trueValue;
		}
		return null;
	}

	/**
	 * Returns the argument as a DateTimeValue. A null argument is an error rather than false.
	 */
	protected DateTimeValue getDateTimeValue(Thing db, Function function)
			throws BaseException {
		if (db == null) {
			throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
					"An argument to " + function.getName() + " is null.");
		}
		// A value that is not already a datetime has its lexical form parsed as xsd:dateTime. The
		// type mismatch is logged as an error even when the parse succeeds.
		DateTimeValue result = db.toDateTime();
		if (result == null) {
			String s = db.toString();
			baseLog.error("An argument " + s + " to " + function.getName()
					+ " must be a datetime, not " + db.getType());
			DataValue value = ThingType.DATETIME.getDataType(
					factory.getSchema()).create(null, s, 0, 0, false);
			// A lexical form that does not parse as a datetime ends in a BaseException, not a null
			// result.
			if (!(value instanceof DateTimeValue)) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"An argument to " + function.getName() + " is " + s
								+ " which is not a datetime.");
			}
			result = (DateTimeValue) value;
		}
		return result;
	}

	/**
	 * Performs the same conversion as getDateTimeValue, but for durations.
	 */
	protected DurationValue getDurationValue(Thing db, Function function)
			throws BaseException {
		if (db == null) {
			throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
					"An argument to " + function.getName() + " is null.");
		}
		DurationValue result = db.toDuration();
		if (result == null) {
			String s = db.toString();
			baseLog.error("An argument " + s + " to " + function.getName()
					+ " must be a duration, not " + db.getType());
			DataValue value = ThingType.DURATION.getDataType(
					factory.getSchema()).create(null, s, 0, 0, false);
			if (!(value instanceof DurationValue)) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"An argument to " + function.getName() + " is " + s
								+ " which is not a duration.");
			}
			result = (DurationValue) value;
		}
		return result;
	}

	/**
	 * This finds the index of the first parameter that is non-null.
	 * 
	 * @param args
	 *            All of the parameters.
	 * @return Returns -1 if all of the parameters are null. Otherwise, it
	 *         returns the index of the first non-null parameter.
	 */
	protected int findFirstNonNullParamIdx(Expression[] args) {
		if (args == null) {
			return -1;
		}
		for (int i = 0; i < args.length; ++i) {
			if (args[i] != null) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * This date time add function takes 2 parameters.
	 * <p>
	 * The first is a date time value. The second is the duration value.
	 * <p>
	 * Syntax: addDayTimeDurationToDateTime(dateTime, duration)
	 * <p>
	 * Category: Date functions.
	 */
	protected final Function addDayTimeDurationToDateTime = new Function() {
		@Override
		public String getName() {
			return "addDayTimeDurationToDateTime";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			DateTimeValue dv = getDateTimeValue(args[0], this);
			DurationValue duration = getDurationValue(args[1], this);
			// This passes true, while subtractDayTimeDurationFromDateTime passes false. Everything
			// else is identical.
			return factory.constructData(dv.add(true, duration));
		}
	};

	/**
	 * This date time subtract function takes 2 parameters.
	 * <p>
	 * The first is a date time value. The second is the duration value.
	 * <p>
	 * Syntax: subtractDayTimeDurationFromDateTime(dateTime, duration)
	 * <p>
	 * Category: Date functions.
	 */
	protected final Function subtractDayTimeDurationFromDateTime = new Function() {
		@Override
		public String getName() {
			return "subtractDayTimeDurationFromDateTime";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			DateTimeValue dv = getDateTimeValue(args[0], this);
			DurationValue duration = getDurationValue(args[1], this);
			return factory.constructData(dv.add(false, duration));
		}
	};

	/**
	 * This time difference operation compares two datetime values and returns
	 * the difference as a duration.
	 * <p>
	 * Syntax: timeDiff(dateTime, dateTime)
	 * <p>
	 * Category: Date functions.
	 * <p>
	 * Also: compareTimes()
	 */
	protected final Function timeDiff = new Function() {
		@Override
		public String getName() {
			return "timeDiff";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			DateTimeValue db0 = getDateTimeValue(args[0], this);
			DateTimeValue db1 = getDateTimeValue(args[1], this);
			return factory.constructData(db0.between(db1));
		}
	};

	/**
	 * This is a convenience operation to obtain a particular unit of a duration
	 * as a double.
	 * <p>
	 * Only the H (Hours), M (Minutes), and S (Seconds) are supported because
	 * the days vary with the month.
	 * <p>
	 * Case is not significant.
	 * <p>
	 * Syntax: durationTimeToDouble(duration, unitCharacter)
	 * <p>
	 * Example: durationTimeToDouble(P2Y3DT4H5M6S, 'H') =&gt; 4.085
	 * <p>
	 * Note that years, months and days are discarded in this operation.
	 * <p>
	 * Category: Date functions.
	 */
	protected final Function durationTimeToDouble = new Function() {
		@Override
		public String getName() {
			return "durationTimeToDouble";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			DurationValue duration = getDurationValue(args[0], this);
			// The unit letter is matched without regard to case and must be exactly one of h, m or
			// s.
			String unit = args[1].toString().toLowerCase();
			if (!unit.equals("h") && !unit.equals("m") && !unit.equals("s")) {
				throw new BaseException(
						MSG_FUNCTIONCALL_COMPONENT,
						"Invalid duration unit:  "
								+ unit
								+ ".  Must be one of the following:  "
								+ "\nH | h (hours)\nM | m (minutes)\nS | s (seconds)"
								+ "\n");
			}
			// Only the hour, minute and second fields are read; years, months and days are
			// ignored.
			double h = (double) (duration
					.getField(DateTimeValue.Field.HOUR));
			double min = (double) (duration
					.getField(DateTimeValue.Field.MINUTE));
			double sec = (double) (duration
					.getField(DateTimeValue.Field.SECOND));
			double secF = (double) (duration
					.getField(DateTimeValue.Field.SECOND_FRACTION));
			// SECOND_FRACTION is treated as thousandths of a second, so 6 seconds with a fraction
			// of 500 become 6.5.
			sec += secF / 1000.0;
			double result = 0.0;
			// H=3600 Sec,M=60 Sec, S= Sec
			if (unit.equals("h")) {
				// For PT4H5M6S: 4 + 5/60 + 6/3600 = 4.085 hours. The 'M' unit gives 245.1 minutes,
				// and 'S' gives 14706 seconds.
				result = h + min / 60.0 + sec / 3600.0;
			} else if (unit.equals("m")) {
				result = h * 60.0 + min + sec / 60.0;
			} else if (unit.equals("s")) {
				result = h * 3600.0 + min * 60.0 + sec;
			}
			return factory.constructData(new DoubleValue(result));
		}
	};

	/**
	 * This function performs a case-independent string equality function.
	 * <p>
	 * Syntax: stringEqualIgnoreCase(X, Y)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function stringEqualIgnoreCase = new Function() {
		@Override
		public String getName() {
			return "stringEqualIgnoreCase";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The stringEqualIgnoreCase function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			// compareToIgnoreCase compares character by character after case folding, so 'ABC'
			// equals 'abc'.
			int c = args[0].toString().compareToIgnoreCase(args[1].toString());
			if (c != 0) {
				return null;
			}
			return trueValue;
		}
	};

	/**
	 * This operation concatenates all non-null string supplied as parameters
	 * (interpreted as plain literals).
	 * <p>
	 * Syntax: stringConcat(X, Y, ...)
	 * <p>
	 * Category: String functions.
	 * <p>
	 * Also: concat()
	 */
	protected final Function stringConcat = new Function() {
		@Override
		public String getName() {
			return "stringConcat";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			return true;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			int i, il = args.length;
			StringBuffer b = new StringBuffer();
			// Nulls are skipped, not written as "null" as makeString does. If every argument is
			// null, the result is an empty plain literal.
			for (i = 0; i < il; ++i) {
				if (args[i] != null) {
					b.append(args[i].toString());
				}
			}
			return factory.constructPlain(b.toString());
		}
	};

	/**
	 * This function joins its non-null parameters into a single space
	 * separated data value.
	 * <p>
	 * Syntax: list(X, Y, ...)
	 * <p>
	 * Category: List functions.
	 */
	protected final Function listFunction = new Function() {
		@Override
		public String getName() {
			return "list";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			return true;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			int i, il = args.length;
			StringBuilder b = new StringBuilder();
			for (i = 0; i < il; ++i) {
				if (args[i] != null) {
					if (b.length() > 0) {
						b.append(' ');
					}
					b.append(args[i].toString());
				}
			}
			return factory.constructData(null, b.toString());
		}
	};

	/**
	 * This function extracts a substring from a given string.
	 * <p>
	 * The first parameter is the source string.
	 * <p>
	 * The second parameter is a double which specifies the 1-based starting
	 * position.
	 * <p>
	 * A third optional double specifies the length of the substring to be
	 * extracted.
	 * <p>
	 * The round function is applied to the starting position and length
	 * parameters.
	 * <p>
	 * If the length is not supplied or is not positive, the rest of the source
	 * string is returned.
	 * <p>
	 * Starting positions below 1 are treated as 1.
	 * <p>
	 * Syntax: substring(source, startPosition, length)
	 * <p>
	 * Also: substring(source, startPosition)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function substring = new Function() {
		@Override
		public String getName() {
			return "substring";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			int pc = (fc != null) ? fc.getArgumentCount() : 0;
			if ((pc == 2) || (pc == 3)) {
				return true;
			}
			reporter.error("The substring function must have 2 or 3 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			int s0, l, s1;
			if (args[0] == null) {
				return null;
			}
			String os = args[0].toString();
			if (args[1] == null) {
				return null;
			}
			// The start is 1-based and rounded, and values below 1 are clamped to the first
			// character. substring('hello', 2, 3) gives 'ell'.
			s0 = (int) Math.round(args[1].toDouble()) - 1;
			if (s0 < 0) {
				s0 = 0;
			}
			// A start past the last character gives null, not an empty string. An empty source
			// string always gives null.
			if (s0 > (os.length() - 1)) {
				return null;
			}
			l = -1;
			if ((args.length == 3) && (args[2] != null)) {
				l = (int) Math.round(args[2].toDouble());
			}
			// A missing, null, zero or negative length means the rest of the string.
			if (l <= 0) {
				l = os.length();
			}
			s1 = s0 + l;
			// A length past the end is clamped, so substring('hello', 4, 10) gives 'lo'.
			if (s1 > os.length()) {
				s1 = os.length();
			}
			String ss = os.substring(s0, s1);
			return factory.constructPlain(ss);
		}
	};

	/**
	 * This function returns the length of the string.
	 * <p>
	 * Syntax: stringLength(X)
	 * <p>
	 * Example: stringLength('hello' ^^ plain) -&gt; 5
	 * <p>
	 * Category: String functions.
	 */
	protected final Function stringLength = new Function() {
		@Override
		public String getName() {
			return "stringLength";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The stringLength function must have 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if (args[0] == null) {
				return null;
			}
			String t = args[0].toString();
			// Counts UTF-16 code units, so a character outside the Basic Multilingual Plane counts
			// as 2.
			return factory.constructInt(t.length());
		}
	};

	/**
	 * This function removes leading and trailing whitespace and replaces
	 * interior runs of whitespace with single spaces.
	 * <p>
	 * Syntax: normalizeSpace(X)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function normalizeSpace = new Function() {
		@Override
		public String getName() {
			return "normalizeSpace";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The normalizeSpace function must have 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if (args[0] == null) {
				return null;
			}
			// \s+ covers spaces, tabs and line breaks, so "  a\t\n b " becomes "a b".
			String t = args[0].toString().trim().replaceAll("\\s+", " ");
			return factory.constructPlain(t);
		}
	};

	/**
	 * This converts all characters in a string to upper case.
	 * <p>
	 * Syntax: upperCase(X)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function upperCase = new Function() {
		@Override
		public String getName() {
			return "upperCase";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The upperCase function must have 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if (args[0] == null) {
				return null;
			}
			// toUpperCase without a Locale uses the JVM default locale, and lowerCase below does
			// the same.
			String uc = args[0].toString().toUpperCase();
			return factory.constructPlain(uc);
		}
	};

	/**
	 * This converts all characters in a string to lower case.
	 * <p>
	 * Syntax: lowerCase(X)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function lowerCase = new Function() {
		@Override
		public String getName() {
			return "lowerCase";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The lowerCase function must have 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if (args[0] == null) {
				return null;
			}
			String lc = args[0].toString().toLowerCase();
			return factory.constructPlain(lc);
		}
	};

	/**
	 * This contains function checks if the second string appears within the
	 * first string.
	 * <p>
	 * Syntax: contains(X, Y)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function contains = new Function() {
		@Override
		public String getName() {
			return "contains";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The contains function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			String src = args[0].toString();
			String cmp = args[1].toString();
			if (src.contains(cmp)) {
				return trueValue;
			}
			return null;
		}
	};

	/**
	 * This containsIgnoreCase function checks if the second string appears
	 * within the first string, ignoring case.
	 * <p>
	 * Syntax: containsIgnoreCase(X, Y)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function containsIgnoreCase = new Function() {
		@Override
		public String getName() {
			return "containsIgnoreCase";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The containsIgnoreCase function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			String src = args[0].toString().toLowerCase();
			String cmp = args[1].toString().toLowerCase();
			if (src.contains(cmp)) {
				return trueValue;
			}
			return null;
		}
	};

	/**
	 * This function checks if the first string starts with the second string.
	 * <p>
	 * Syntax: startsWith(X, Y)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function startsWith = new Function() {
		@Override
		public String getName() {
			return "startsWith";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The startsWith function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			String src = args[0].toString();
			String cmp = args[1].toString();
			if (src.startsWith(cmp)) {
				return trueValue;
			}
			return null;
		}
	};

	/**
	 * This function checks if the first string ends with the second string.
	 * <p>
	 * Syntax: endsWith(X, Y)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function endsWith = new Function() {
		@Override
		public String getName() {
			return "endsWith";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The endsWith function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			String src = args[0].toString();
			String cmp = args[1].toString();
			if (src.endsWith(cmp)) {
				return trueValue;
			}
			return null;
		}
	};

	/**
	 * This function returns the portion of the first string that precedes the
	 * first instance of the second string.
	 * <p>
	 * Syntax: substringBefore(X, Y)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function substringBefore = new Function() {
		@Override
		public String getName() {
			return "substringBefore";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The substringBefore function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			String src = args[0].toString();
			String cmp = args[1].toString();
			int i = src.indexOf(cmp);
			// A missing separator gives an empty string rather than null, so the call still counts
			// as true. An empty second argument is found at index 0, so substringBefore gives ""
			// and substringAfter gives the whole string.
			if (i == -1) {
				cmp = "";
			} else {
				cmp = src.substring(0, i);
			}
			return factory.constructPlain(cmp);
		}
	};

	/**
	 * This function returns the portion of the first string that follows the
	 * first instance of the second string.
	 * <p>
	 * Syntax: substringAfter(X, Y)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function substringAfter = new Function() {
		@Override
		public String getName() {
			return "substringAfter";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The substringAfter function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			String src = args[0].toString();
			String cmp = args[1].toString();
			int i = src.indexOf(cmp);
			if (i == -1) {
				cmp = "";
			} else {
				cmp = src.substring(i + cmp.length());
			}
			return factory.constructPlain(cmp);
		}
	};

	/**
	 * This function checks if the first string matches the regular expression
	 * defined by the second string.
	 * <p>
	 * Syntax: matches(X, Y)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function matches = new Function() {
		@Override
		public String getName() {
			return "matches";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The matches function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			String src = args[0].toString();
			String cmp = args[1].toString();
			// String.matches requires the whole string to match. matches('abc', 'b') is false,
			// while matches('abc', '.*b.*') is true. An invalid pattern throws
			// PatternSyntaxException.
			if (src.matches(cmp)) {
				return trueValue;
			}
			return null;
		}
	};

	/**
	 * This function matches the first string against the regular expression
	 * defined by the second string and, on a match, returns the matched groups
	 * as a serialized multi-value.
	 * <p>
	 * Syntax: regex(X, Y)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function regex = new Function() {
		@Override
		public String getName() {
			return "regex";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The matches function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			String src = args[0].toString();
			String cmp = args[1].toString();
			// The pattern is compiled on every call, and as in matches it must cover the whole
			// source string.
			Pattern p = Pattern.compile(cmp);
			Matcher m = p.matcher(src);
			if (m.matches()) {
				int gc = m.groupCount();
				String[] groups = new String[gc];
				for (int i = 0; i < gc; ++i) {
					groups[i] = m.group(i + 1);
				}
				String serialValue = null;
				try {
					serialValue = MultiValueUtilities.serialize(groups);
				} catch (Exception e) {
					throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
							e.getMessage());
				}
				// On a match, the group strings are serialized into one URL-encoded multi-value
				// literal.
				return factory
						.constructData(new SerializedStringValue(serialValue,
								SerializedStringValue.SerializeValuesType.URLENCODE_STR));
			}
			return null;
		}
	};

	/**
	 * This function replaces occurrences of the second string (interpreted as a
	 * regular expression) in the first string with the third string.
	 * <p>
	 * Syntax: replace(X, Y, Z)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function replace = new Function() {
		@Override
		public String getName() {
			return "replace";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 3)) {
				return true;
			}
			reporter.error("The replace function must have 3 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if ((args[0] == null) || (args[1] == null) || (args[2] == null)) {
				return null;
			}
			String src = args[0].toString();
			String expression = args[1].toString();
			String replacement = args[2].toString();
			// The second argument is a regular expression. In the third, '$' and '\' refer to
			// groups and escapes, so a literal dollar sign must be written as \$.
			return factory.constructPlain(src.replaceAll(expression, replacement));
		}
	};

	/**
	 * This operation returns the last index position of the second string
	 * within the first string.
	 * <p>
	 * Syntax: lastIndexOf(X, Y)
	 * <p>
	 * Category: String functions.
	 */
	protected final Function lastIndexOf = new Function() {
		@Override
		public String getName() {
			return "lastIndexOf";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The lastIndexOf function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			String src = args[0].toString();
			String cmp = args[1].toString();
			// The index is 0-based, unlike the 1-based start of substring, and is -1 when the text
			// is absent. Since -1 is non-null, the call is true even without a match.
			return factory.constructInt(src.lastIndexOf(cmp));
		}

	};

	/**
	 * This operation accepts an arbitrary parameters and converts each one to a
	 * string. These string representations of the parameters are concatenated,
	 * without any separating space, and returned.
	 * <p>
	 * Syntax: makeString(X, Y, Z,...)
	 * <p>
	 * Category: String functions.
	 * <p>
	 */
	protected class MakeStringFunction implements Function, TextContentEnabled {
		@Override
		public String getName() {
			return "makeString";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			return true;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			// Goes through message(), so nulls appear as "null" and the result is trimmed unless
			// notrim is set. The result is a string, not a plain literal.
			return factory.constructString(message(args, fc));
		}
	}

	/**
	 * This operation accepts an arbitrary parameters and converts each one to a
	 * string. These string representations of the parameters are concatenated,
	 * without any separating space, and returned.
	 * <p>
	 * Syntax: makeString(X, Y, Z,...)
	 * <p>
	 * Category: String functions.
	 * <p>
	 */
	protected final Function makeString = new MakeStringFunction();

	/**
	 * This function returns true if the RDF list starting at the first
	 * parameter contains the second parameter.
	 * <p>
	 * Syntax: listContains(list, item)
	 * <p>
	 * Category: List functions.
	 */
	protected final Function listContainsFunction = new Function() {
		@Override
		public String getName() {
			return "listContains";
		}

		private void init() {
			if (assetRdfFirst == null) {
				assetRdfFirst = factory.constructAsset(BuiltinFunctionGroup.URI_RDF_FIRST);
			}
			if (assetRdfRest == null) {
				assetRdfRest = factory.constructAsset(BuiltinFunctionGroup.URI_RDF_REST);
			}
			if (assetRdfNil == null) {
				assetRdfNil = factory.constructAsset(BuiltinFunctionGroup.URI_RDF_NIL);
			}
		}

		// This is an identity comparison. A predicate matches only if the factory returned the
		// very same Asset object for that URI.
		private boolean sameAsset(Asset predicate, Asset asset) {
			if (predicate == null) {
				return false;
			}
			if (asset == null) {
				return false;
			}
			return (predicate == asset);
		}

		// Collects the first rdf:first fact and the first rdf:rest fact whose subject is match;
		// later duplicates are ignored. The result is [first, rest], and either slot may stay
		// null.
		private Fact[] stepList(QueryFactBase qfb, Expression match) {
			Clump stepList = qfb.getMatches(SlotPosition.SUBJECT, match);
			Fact result[] = new Fact[2];
			result[0] = result[1] = null;// first and rest
			if (stepList != null && stepList.size() > 0) {
				Iterator<Token> iter = stepList.iterator();
				while (iter.hasNext()) {
					Fact t = iter.next().getFact();
					// A token without a fact stops the scan and returns whatever was found so far.
					if (t == null) {
						baseLog.info(MSG_LIST_STRUCTURE_NOTCOMPLETED);
						return result;
					}
					if (sameAsset(t.getPredicate().toAsset(), assetRdfFirst)) {
						if (result[0] == null) {
							result[0] = t;
						}
					} else if (sameAsset(t.getPredicate().toAsset(),
							assetRdfRest)) {
						if (result[1] == null) {
							result[1] = t;
						}
					}
				}
				return result;
			}
			// No facts exist for this subject, so both slots stay null and the caller treats the
			// list as ended.
			baseLog.info(MSG_LIST_STRUCTURE_NOTCOMPLETED + match);
			return result;
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The listContains function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if ((args[0] == null) || (args[1] == null)) {
				return null;
			}
			// Two cursors walk the RDF list. focus moves one rdf:rest link per pass, while fs
			// moves up to two links per pass. On a list that loops back on itself, the two cursors
			// end up on the same node. fastHasRest turns false when fs reaches a node with no rdf:rest
			// fact, and fastBeforeNil turns false when fs reaches rdf:nil. Once either flag is false,
			// fs stops moving and only focus decides when the search ends.
			boolean fastHasRest = true, fastBeforeNil = true;
			// The rdf:first, rdf:rest and rdf:nil assets are built on first use and then kept.
			init();
			// Facts are read from the query fact base of the calling rete net, so this call needs
			// a rete net to be present.
			QueryFactBase qfb = fc.getReteNet().getQueryFactBase(null);
			Expression focus = args[0];
			Expression fs = args[0];
			Fact[] sr = null;
			// A second cursor advances at a different pace to detect cyclic lists
			while (true) {
				Fact r[] = stepList(qfb, focus);
				if (r[0] != null) {
					// Items are compared by reference, so a value with equal content held in a
					// different object is not found.
					if (r[0].getObject() == args[1]) {
						return trueValue;
					}
				}
				// A node with no rdf:rest fact ends the search as not found, just as reaching
				// rdf:nil does.
				if (r[1] == null) {
					return null;
				}
				if (r[1].getObject() == assetRdfNil) {
					return null;
				}
				focus = r[1].getObject();
				if (fastHasRest == true) {
					if (fastBeforeNil) {
						// fs is also checked for the item, so a hit can be reported by either
						// cursor. Because fs moves faster, it often finds the item first.
						sr = stepList(qfb, fs);
						if (sr[0] != null && sr[0].getObject() == args[1]) {
							return trueValue;
						}
						if (sr[1] == null) {
							fastHasRest = false;
						} else if (sr[1].getObject() == assetRdfNil) {
							fastBeforeNil = false;
						} else {
							fs = sr[1].getObject();
						}
					}
					if (fastBeforeNil && fastHasRest) {
						sr = stepList(qfb, fs);
						if (sr[0] != null && sr[0].getObject() == args[1]) {
							return trueValue;
						}
						if (sr[1] == null) {
							fastHasRest = false;
						} else if (sr[1].getObject() == assetRdfNil) {
							fastBeforeNil = false;
						} else {
							fs = sr[1].getObject();
						}
					}
					// While fs is still moving, both cursors on the same list node mean the list
					// has looped back, and the search ends as not found. Without this test a
					// cyclic list would never reach rdf:nil, and the loop would not end.
					if (fastBeforeNil) {
						if (focus == fs) {
							return null;
						}
					}
				}
			}
		}

	};

	/**
	 * This function returns the lexical part of a plain literal without its
	 * language tag.
	 * <p>
	 * Syntax: <br>
	 * plainLiteralString(x) =&gt; string
	 */
	private final Function plainLiteralString = new Function() {
		@Override
		public String getName() {
			return "plainLiteralString";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if (args[0] == null) {
				return null;
			}
			String s = args[0].toString();
			String lang = Language.extractLangFromPlain(s);
			if (lang == null) {
				return args[0];
			} else {
				// The lexical part is everything before the last '@', so an '@' earlier in the
				// text is kept. An untagged literal is returned as the same object.
				return factory.constructString(s.substring(0,
						s.lastIndexOf("@")));
			}
		}
	};

	/**
	 * This function returns the language tag of a plain literal, or an empty
	 * string if it has none.
	 * <p>
	 * Syntax:
	 * <p>
	 * plainLiteralLang(x) =&gt; lang
	 */
	private final Function plainLiteralLang = new Function() {
		@Override
		public String getName() {
			return "plainLiteralLang";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if (args[0] == null) {
				return null;
			}
			String s = Language.extractLangFromPlain(args[0].toString());
			if (s != null) {
				return factory.constructString(s);
			}
			// Returning an empty string instead of null keeps the call true for untagged literals.
			return factory.constructString("");
		}
	};

	/**
	 * This function parses a plain literal as an int.
	 * <p>
	 * Syntax:
	 * <p>
	 * plainToInt(x) =&gt; int
	 */
	private final Function plainToInt = new Function() {
		@Override
		public String getName() {
			return "plainToInt";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			if (args[0] == null) {
				return null;
			}
			Thing plain = args[0];
			String s = null;
			int n = 0;
			// Only a plain literal is accepted; typed numbers are rejected rather than converted.
			if (plain.getType() == ThingType.PLAIN) {
				PlainData wst = ((PlainData) plain);
				s = wst.toString();
			} else {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"input parameter " + plain + " is not a plain literal");
			}
			try {
				// Integer.parseInt rejects decimals, surrounding spaces and values outside the int
				// range, such as "1.0", " 7" or "3000000000". Each of these becomes a
				// BaseException.
				n = Integer.parseInt(s);
				return factory.constructInt(n);
			} catch (Exception e) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						e.toString() + " : " + plain);
			}
		}
	};

	/**
	 * This function returns true if the two literals denote equal data values.
	 * <p>
	 * Syntax:
	 * <p>
	 * dtEq(x, y)
	 */
	private final Function dtEq = new Function() {
		@Override
		public String getName() {
			return "dtEq";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 2 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			return owl2RlDtEq(args);
		}
	};

	/**
	 * This function returns true if the two literals do not denote equal data
	 * values.
	 * <p>
	 * Syntax:
	 * <p>
	 * dtDiff(x, y)
	 */
	private final Function dtDiff = new Function() {
		@Override
		public String getName() {
			return "dtDiff";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 2 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			Thing ans = owl2RlDtEq(args);
			// dtDiff is the exact complement of dtEq.
			if (ans == null) {
				return trueValue;
			}
			return null;
		}
	};

	/**
	 * Common code for the valid/invalid literal functions.
	 * 
	 * @param args
	 *            Only 2 arguments are supposed to exist.
	 * @return The true value if the second argument is a valid literal of the
	 *         datatype named by the first argument. Otherwise it returns null.
	 */
	protected Thing literalOfGivenType(Thing[] args, String feature)
			throws BaseException {
		if (args.length != 2) {
			throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, feature
					+ " expects 2 parameters");
		}
		// The first argument must be a small asset whose URI names the datatype.
		if ((args[0].getType() != ThingType.SMALL_ASSET)) {
			throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, feature
					+ " expects first parameter to be represent a data type");
		}
		// The second argument must already be a data value of a type that the schema knows.
		if ((args[1].getType().getDataType(factory.getSchema()) == null)) {
			throw new BaseException(MSG_FUNCTIONCALL_COMPONENT, feature
					+ " expects second parameter to be data value");
		}
		SmallAsset sa = (SmallAsset) args[0];
		String typeURI = sa.getURI(factory).toString();
		// The second argument's lexical form is parsed again against the named datatype. A
		// rejection shows up either as the Thing.invalid sentinel or as a value of type INVALID,
		// and both mean not valid.
		Data fresh = factory.constructData(typeURI, args[1].toString());
		if (fresh == Thing.invalid) {
			return null;
		}
		if (fresh.getType() == ThingType.INVALID) {
			return null;
		}
		return trueValue;
	}

	/**
	 * This function returns true if the second parameter is a valid literal
	 * of the datatype named by the first parameter.
	 * <p>
	 * Syntax: validLiteralGivenType(type, value)
	 */
	private final Function validLiteralGivenType = new Function() {
		@Override
		public String getName() {
			return "validLiteralGivenType";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 2 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			return literalOfGivenType(args, "validLiteralGivenType");
		}
	};

	/**
	 * This function returns true if the second parameter is NOT a valid
	 * literal of the datatype named by the first parameter.
	 * <p>
	 * Syntax: invalidLiteralGivenType(type, value)
	 */
	private final Function invalidLiteralGivenType = new Function() {
		@Override
		public String getName() {
			return "invalidLiteralGivenType";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 2 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			// Malformed arguments still throw from literalOfGivenType rather than yielding true.
			// Only a clean rejection maps to true.
			Thing ans = literalOfGivenType(args, "invalidLiteralGivenType");
			if (ans == null) {
				return trueValue;
			}
			return null;
		}
	};

	/**
	 * This function returns true if the list does not contain the item.
	 * <p>
	 * Syntax: notListContains(list, item)
	 * <p>
	 */
	private final Function notListContainsFunction = new Function() {
		@Override
		public String getName() {
			return "notListContains";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The listContains function must have 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			// listContains returns null for a null list or item, so this function reports true in
			// that case.
			return (listContainsFunction.call(args, fc) == null) ? trueValue
					: null;
		}

	};

	/**
	 * This function returns the hexadecimal MD5 hash of the text after the
	 * first colon, or of the whole text if it has no colon.
	 * <p>
	 */
	private final Function cryptoMD5 = new Function() {
		@Override
		public String getName() {
			return "cryptoMD5";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) {
			if (args[0] == null) {
				return null;
			}
			// Only the text after the first colon is hashed, so 'a:b:c' hashes 'b:c'. Text with no
			// colon is hashed whole.
			String[] split = args[0].toString().split(":", 2);
			String plain;
			if (split.length == 1) {
				plain = split[0];
			} else {
				plain = split[1];
			}
			StringBuffer b = new StringBuffer();
			try {
				MessageDigest md = MessageDigest.getInstance("MD5");
				// getBytes() without a charset uses the platform default, so non-ASCII input can
				// hash differently on different JVMs.
				byte[] array = md.digest(plain.getBytes());
				for (int i = 0; i < array.length; ++i) {
					int j = array[i] & 0xFF;
					String s = Integer.toHexString(j);
					// A byte below 0x10 gives a single hex digit, so it is padded to keep the
					// output at 32 hex characters.
					if (s.length() == 1) {
						b.append('0');
					}
					b.append(s);
				}
			} catch (NoSuchAlgorithmException e) {
			}
			return factory.constructPlain(b.toString());
		}
	};

	/**
	 * This function returns the name of the day of the week of a given date
	 * 
	 */
	private final Function dayOfWeek = new Function() {
		@Override
		public String getName() {
			return "dayOfWeek";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 1)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 1 argument.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			// Zeller's congruence yields 0 for Saturday, which is why the table starts with
			// Saturday.
			final String[] dsow = { "Saturday", "Sunday", "Monday", "Tuesday",
					"Wednesday", "Thursday", "Friday" };
			// A null or non-datetime input is an error here, unlike most functions in this group,
			// which return null.
			if (args[0] == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Invalid input for function " + getName() + "("
								+ args[0] + ")");
			}
			DateTimeValue value = args[0].toDateTime();
			if (value == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Invalid input for function " + getName() + "("
								+ args[0] + ")");
			}
			int y = value.getYear();
			int m = value.getMonth();
			byte d = value.getDay();
			// January and February count as months 13 and 14 of the previous year.
			if (m < 3) {
				m += 12;
				--y;
			}
			int k = y % 100;
			int j = y / 100;
			// For 2000-01-01: m=13, y=1999, k=99, j=19. Then 1 + 36 + 99 + 24 + 4 + 95 = 259, and
			// 259 mod 7 = 0, which is Saturday.
			int zeller = (d + ((m + 1) * 26) / 10 + k + k / 4 + j / 4 + 5 * j) % 7;
			return factory.constructString(dsow[zeller]);
		}
	};

	/**
	 * This function returns age(year) difference of different dates
	 * 
	 */
	private final Function ageByYear = new Function() {
		@Override
		public String getName() {
			return "ageByYear";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 2)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must have exactly 2 arguments.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			if ((args[0] == null) || (args[1] == null)) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Invalid input for function " + getName() + "("
								+ args[0] + "," + args[1] + ")");
			}
			DateTimeValue dob = args[0].toDateTime();
			DateTimeValue asOn = args[1].toDateTime();
			if (dob == null || asOn == null) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Invalid input for function " + getName() + "("
								+ args[0] + "," + args[1] + ")");
			}
			int y1 = dob.getYear();
			int y2 = asOn.getYear();
			int m1 = dob.getMonth();
			int m2 = asOn.getMonth();
			byte d1 = dob.getDay();
			byte d2 = asOn.getDay();
			// Only year, month and day are compared; time fields are ignored. An end date before
			// the birth date is an error, and equal dates give 0.
			if (y1 > y2 || (y1 == y2 && m1 > m2)
					|| (y1 == y2 && m1 == m2 && d1 > d2)) {
				throw new BaseException(MSG_FUNCTIONCALL_COMPONENT,
						"Invalid input for function " + getName() + "("
								+ args[0] + "," + args[1]
								+ "). End date less than birthdate");
			}
			int age = y2 - y1;
			// The year difference drops by one until the birthday is reached. From 2000-05-10, the
			// age at 2020-05-09 is 19 and at 2020-05-10 is 20.
			if (m1 > m2) {
				--age;
			} else if (m1 == m2) {
				if (d1 > d2) {
					--age;
				}
			}
			return factory.constructInt(age);
		}
	};

	/**
	 * This function returns current UTC date-time
	 * 
	 */
	private final Function currentDateTime = new Function() {
		@Override
		public String getName() {
			return "currentDateTime";
		}

		@Override
		public boolean check(LoggerInterface reporter, FunctionCall fc) {
			if ((fc != null) && (fc.getArgumentCount() == 0)) {
				return true;
			}
			reporter.error("The " + getName()
					+ " function must not have any parameter.");
			return false;
		}

		@Override
		public Thing call(Thing[] args, FunctionCall fc) throws BaseException {
			TimeZone timeZone = TimeZone.getTimeZone("UTC");
			Calendar cal = Calendar.getInstance(timeZone);
			// Calendar.MONTH is 0-based, hence the +1. Milliseconds are not carried into the
			// value.
			DateTimeValue dbv = new DateTimeValue(cal.get(Calendar.YEAR),
					(byte) (cal.get(Calendar.MONTH) + 1),
					(byte) cal.get(Calendar.DAY_OF_MONTH),
					(byte) cal.get(Calendar.HOUR_OF_DAY),
					(byte) cal.get(Calendar.MINUTE),
					(byte) cal.get(Calendar.SECOND), null, true);
			return factory.constructData(dbv);
		}
	};

	/**
	 * Constructs this function group.
	 * 
	 * @param factory
	 *            The factory for construction of values.
	 * @param config
	 *            The configuration for this instance.
	 */
	public BuiltinFunctionGroup(ThingFactory factory, Configuration config) {
		this.factory = factory;
		configuration = config;
		// Without a configuration, debugging stays off and output goes to standard output.
		if (config != null) {
			debugEnabled = "true".equals(config
					.getValue(Configuration.Parameter.Debug));
			printWriter = config.getReporter();
		} else {
			printWriter = new PrintWriter(System.out);
		}
		// The factory must be non-null. Every function here returns this single shared true value.
		trueValue = factory.trueValue;
	}

	/**
	 * This implements the registration 0f the built-in functions.
	 * 
	 * @param registry
	 *            The function registry.
	 */
	@Override
	public void registerGroup(FunctionRegistry registry) {
		// All registrations share one try block, so the first BaseException skips every later
		// registration and is only logged.
		try {
			// Special
			registry.register(this.cryptoMD5);
			registry.register(this.trueFunction);
			registry.register(this.falseFunction);
			registry.register(this.bindFunction);
			registry.register(this.gensymFunction);
			// Registered by class name rather than by an instance from this group.
			registry.register("println",
					"com.beldevel.bvr.function.PrintlnFunction");
			registry.register("print",
					"com.beldevel.bvr.function.PrintFunction");
			registry.register("halt", "com.beldevel.bvr.function.HaltFunction");
			registry.register("printRete",
					"com.beldevel.bvr.function.ReteDisplayFunction");
			registry.register("printFactBase",
					"com.beldevel.bvr.function.FactDisplayFunction");
			registry.register("debug", "com.beldevel.bvr.function.DebugFunction");
			registry.register(this.enableDebugFunction);
			// Aliases share the same Function instance as the primary name, so state such as the
			// debug flag is common to all of them.
			registry.register("debugon", this.enableDebugFunction);
			registry.register("debugOn", this.enableDebugFunction);
			registry.register(this.disableDebugFunction);
			registry.register("debugoff", this.disableDebugFunction);
			registry.register("debugOff", this.disableDebugFunction);
			registry.register("throw",
					"com.beldevel.bvr.function.ThrowFunction");
			registry.register(this.caseFunction);
			// Comparison
			registry.register("equals",
					"com.beldevel.bvr.function.EqualsFunction");
			registry.register("equal",
					"com.beldevel.bvr.function.EqualsFunction");
			registry.register("eq",
					"com.beldevel.bvr.function.EqualsFunction");
			registry.register("notEquals",
					"com.beldevel.bvr.function.NotEqualsFunction");
			registry.register("notEqual",
					"com.beldevel.bvr.function.NotEqualsFunction");
			registry.register("neq",
					"com.beldevel.bvr.function.NotEqualsFunction");
			registry.register(this.booleanAndFunction);
			registry.register("and", this.booleanAndFunction);
			registry.register(this.booleanOrFunction);
			registry.register("or", this.booleanOrFunction);
			registry.register("not",
					"com.beldevel.bvr.function.BooleanNotFunction");
			registry.register("booleanNot",
					"com.beldevel.bvr.function.BooleanNotFunction");
			registry.register(this.lessThanFunction);
			registry.register("less", this.lessThanFunction);
			registry.register("lss", this.lessThanFunction);
			registry.register(this.lessThanOrEqualFunction);
			registry.register("leq", this.lessThanOrEqualFunction);
			registry.register(this.greaterThanFunction);
			registry.register("greater", this.greaterThanFunction);
			registry.register("gtr", this.greaterThanFunction);
			registry.register(this.greaterThanOrEqualFunction);
			registry.register("geq", this.greaterThanOrEqualFunction);
			// Type
			registry.register("isEmpty",
					"com.beldevel.bvr.function.IsEmptyFunction");
			registry.register("isLiteral",
					"com.beldevel.bvr.function.IsLiteralFunction");
			registry.register("isResource",
					"com.beldevel.bvr.function.IsResourceFunction");
			registry.register("isBlank",
					"com.beldevel.bvr.function.IsBlankFunction");
			registry.register("isLiteralBlank",
					"com.beldevel.bvr.function.IsLiteralBlankFunction");
			registry.register("isPlainLiteral",
					"com.beldevel.bvr.function.IsPlainLiteralFunction");
			registry.register("isTypedLiteral",
					"com.beldevel.bvr.function.IsTypedLiteralFunction");
			registry.register("getTypedLiteralType",
					"com.beldevel.bvr.function.LiteralTypeFunction");
			registry.register("getLiteralBlank",
					"com.beldevel.bvr.function.LiteralToBlankFunction");
			registry.register("getLiteralBlankNode",
					"com.beldevel.bvr.function.LiteralToBlankFunction");
			registry.register("getLiteralBlankLiteral",
					"com.beldevel.bvr.function.BlankToLiteralFunction");
			registry.register("getLiteralBlankNodeLiteral",
					"com.beldevel.bvr.function.BlankToLiteralFunction");
			// Mathematical
			registry.register(this.addFunction);
			registry.register("sum", this.addFunction);
			registry.register(this.subtractFunction);
			registry.register("difference", this.subtractFunction);
			registry.register(this.multiplyFunction);
			registry.register("product", this.multiplyFunction);
			registry.register(this.divideFunction);
			registry.register("quotient", this.divideFunction);
			registry.register(this.divFunction);
			registry.register("integerQuotient", this.divFunction);
			registry.register(this.modFunction);
			registry.register("modulus", this.modFunction);
			registry.register(this.powFunction);
			registry.register("power", this.powFunction);
			registry.register(this.minFunction);
			registry.register(this.maxFunction);
			registry.register(this.absFunction);
			registry.register(this.ceilingFunction);
			registry.register(this.floorFunction);
			registry.register(this.roundFunction);
			registry.register(this.sinFunction);
			registry.register(this.cosFunction);
			registry.register(this.tanFunction);
			// Date-time
			registry.register(this.currentDateTime);
			registry.register(this.addDayTimeDurationToDateTime);
			registry.register(this.subtractDayTimeDurationFromDateTime);
			registry.register(this.timeDiff);
			registry.register("compareTimes", this.timeDiff);
			registry.register(this.durationTimeToDouble);
			// String
			registry.register(this.stringEqualIgnoreCase);
			registry.register(this.stringConcat);
			registry.register("concat", this.stringConcat);
			registry.register(this.listFunction);
			registry.register(this.substring);
			registry.register(this.stringLength);
			registry.register(this.normalizeSpace);
			registry.register(this.upperCase);
			registry.register(this.lowerCase);
			registry.register(this.contains);
			registry.register(this.containsIgnoreCase);
			registry.register(this.startsWith);
			registry.register(this.endsWith);
			registry.register(this.substringBefore);
			registry.register(this.substringAfter);
			registry.register(this.matches);
			registry.register(this.regex);
			registry.register(this.replace);
			registry.register(this.lastIndexOf);
			registry.register(this.makeString);
			registry.register(this.listContainsFunction);
			registry.register(this.notListContainsFunction);
			registry.register(this.plainLiteralString);
			registry.register(this.plainLiteralLang);
			registry.register(this.plainToInt);
			registry.register(this.dtEq);
			registry.register(this.dtDiff);
			registry.register(this.validLiteralGivenType);
			registry.register(this.invalidLiteralGivenType);
			registry.register(this.ageByYear);
			registry.register(this.dayOfWeek);
		} catch (BaseException e) {
			baseLog.bug("The builtin functions were not properly defined.");
		}
	}

	/**
	 * This is a common message output helper. It concatenates the expression
	 * values without a separator, writing "null" for null values, and trims
	 * the result unless the "notrim" attribute starts with 'y' or 't'.
	 * 
	 * @param args
	 *            All of the output values.
	 * @param fc
	 *            The function call whose attributes are consulted.
	 * @return Concatenated string of arguments.
	 */
	static public String message(Thing[] args, FunctionCall fc) {
		boolean notrim = false;
		if (fc != null) {
			Map<String, String> m = fc.getAttrs();
			if (m != null) {
				String notrimString = m.get("notrim");
				if (notrimString != null && notrimString.length() > 0) {
					char notrimChar = notrimString.charAt(0);
					// Only a lowercase 'y' or 't' turns trimming off. "yes" and "true" work, but
					// "Yes" and "TRUE" do not.
					if (notrimChar == 'y' || notrimChar == 't') {
						notrim = true;
					}
				}
			}
		}
		StringBuilder builder = new StringBuilder();
		for (int i = 0; i < args.length; ++i) {
			if (args[i] == null) {
				// Nulls are written as the text "null" rather than skipped.
				builder.append("null");
			} else {
				builder.append(args[i].toString());
			}
		}
		String result = builder.toString();
		if (notrim == false) {
			result = result.trim();
		}
		return result;
	}

	/**
	 * This finds the overall type of all of the parameters and flags the actual
	 * type as invalid if any parameter is of non-numeric type. It also requires
	 * that there is a minimum number of non-null values in the set of
	 * parameters.
	 * 
	 * @param args
	 *            All of the parameters.
	 * @param min
	 *            The minimum number of non-null operands. More than this may be
	 *            supplied. Less is an error.
	 * @return The overall type if each parameter and invalid if at least one
	 *         parameter is not a numeric type or less than the minimum number
	 *         are non-null.
	 */
	protected static ThingType commonParamType(Thing[] args, int min) {
		ThingType t = null;
		int nonNullCount = 0;
		for (int i = 0; i < args.length; ++i) {
			if (args[i] != null) {
				// The type of the first non-null operand becomes the starting type. Each later
				// operand of a different type is folded in pairwise through getCommonNumericType.
				if (t == null) {
					t = args[i].getType();
				}
				// This tests the running common type, not each operand on its own.
				if (!t.isNumeric()) {
					return ThingType.INVALID;
				}
				if (t != args[i].getType()) {
					t = t.getCommonNumericType(args[i].getType());
					if (t == ThingType.INVALID) {
						return t;
					}
				}
				++nonNullCount;
			}
		}
		// Fewer than min non-null operands make the result INVALID.
		if (nonNullCount < min) {
			return ThingType.INVALID;
		}
		// Operands all of one type, such as two bytes, are promoted too.
		return t.getCommonNumericType(t);
	}

	/**
	 * This returns all of the parameters with their type.
	 * 
	 * @param args
	 *            The instantaneous parameter values.
	 * @return String Description of the parameters.
	 */
	protected String descTypedParams(Thing[] args) {
		if ((args == null) || (args.length == 0)) {
			return "";
		}
		StringBuilder buff;
		if (args.length > 1) {
			buff = new StringBuilder(".\nInput parameters are ");
		} else {
			buff = new StringBuilder(".\nInput parameter is ");
		}
		for (Thing c : args) {
			// Each entry is written as value^^type, or as null for a missing value.
			buff.append(c == null ? "null" : c.toString() + "^^"
					+ c.getType());
			buff.append(", ");
		}
		// Drops the trailing ", " left by the last loop pass.
		return buff.substring(0, buff.length() - 2);
	}
}

/*
 * Turns operator characters into token codes, ranks those codes for the parser, and applies a code
 * to two operands. evaluate unwraps ScriptObject values first and returns a new Double for
 * arithmetic, a String for concatenation, or an Integer 1 or 0 for tests. Any other pairing throws
 * ScriptException.
 */
package com.torvira.stereomerger.script;

/**
 * The operators of the script language: their token codes, priorities and evaluation. An odd
 * code above 10000 is spelled with two characters. Numbers are Doubles; comparisons and logic
 * give the Integer 1 or 0.
 */
public class Operator {
	public static final int PLUS = 10500;
	public static final int MINUS = 10600;
	public static final int MULTIPLY = 10700;
	public static final int DIVIDE = 10800;
	public static final int MODULO = 10850;
	public static final int EQUAL = 10901;
	public static final int LESS_EQUAL = 11001;
	public static final int GREATER_EQUAL = 11101;
	public static final int NOT_EQUAL = 11201;
	public static final int LESS = 11300;
	public static final int GREATER = 11500;
	public static final int AND = 11600;
	public static final int OR = 11700;
	public static final int NOT = 11801;
	public static final int ASSIGN = 11900;

	/**
	 * Shared instance through which getPrio, an instance method, is reached.
	 */
	public static final Operator operatorPriority = new Operator();

	/**
	 * Higher binds tighter, from 5 for multiplication down to 1 for OR; any other code, including
	 * a plain character, gives 0.
	 */
	public int getPrio(int tokenType) {
		switch (tokenType) {
		case MULTIPLY:
		case DIVIDE:
		case MODULO:
			return 5;
		case PLUS:
		case MINUS:
			return 4;
		case EQUAL:
		case LESS_EQUAL:
		case GREATER_EQUAL:
		case NOT_EQUAL:
		case LESS:
		case GREATER:
		case NOT:
			return 3;
		case AND:
			return 2;
		case OR:
			return 1;
		default:
			return 0;
		}
	}

	/**
	 * The token code of the operator starting with first; next is the character after it.
	 * Characters that are no operator give their own code.
	 */
	public static int getType(char first, char next) {
		switch (first) {
		case '=':
			return next == '=' ? EQUAL : ASSIGN;
		case '<':
			if (next == '=') return LESS_EQUAL;
			return next == '>' ? NOT_EQUAL : LESS;
		case '>':
			return next == '=' ? GREATER_EQUAL : GREATER;
		case '!':
			// A lone '!' is no operator and returns its own character code; "!=" gives NOT, which
			// evaluate treats the same as NOT_EQUAL, the code that "<>" gives.
			return next == '=' ? NOT : first;
		case '+':
			return PLUS;
		case '-':
			return MINUS;
		case '*':
			return MULTIPLY;
		case '/':
			return DIVIDE;
		case '%':
			return MODULO;
		case '&':
			return AND;
		case '|':
			return OR;
		default:
			return first;
		}
	}

	public static Object evaluate(int op, Object left, Object right) throws ScriptException {
		if (left instanceof ScriptObject) left = ((ScriptObject) left).getObject();
		if (right instanceof ScriptObject) right = ((ScriptObject) right).getObject();
		boolean numbers = left instanceof Number && right instanceof Number;
		double l = numbers ? ((Number) left).doubleValue() : 0;
		double r = numbers ? ((Number) right).doubleValue() : 0;
		switch (op) {
		case PLUS:
			// Two numbers add; otherwise a String on either side concatenates, so "a" + 2.0 gives
			// "a2.0" and "a" + null gives "anull".
			if (numbers) return new Double(l + r);
			if (left instanceof String || right instanceof String)
				return String.valueOf(left) + String.valueOf(right);
			throw new ScriptException("Type mismatch for +");
		case MINUS:
		case MULTIPLY:
		case DIVIDE:
		case MODULO:
			if (!numbers) throw new ScriptException("Type mismatch for arithmetic operator");
			if (op == MINUS) return new Double(l - r);
			if (op == MULTIPLY) return new Double(l * r);
			// Checked only for DIVIDE and MODULO, since MINUS and MULTIPLY have already returned.
			if (r == 0) throw new ScriptException("Division by zero");
			return new Double(op == DIVIDE ? l / r : l % r);
		case LESS:
		case GREATER:
		case LESS_EQUAL:
		case GREATER_EQUAL:
			int c;
			if (numbers) c = Double.compare(l, r);
			else if (left instanceof String && right instanceof String) c = ((String) left).compareTo((String) right);
			else throw new ScriptException("Type mismatch for comparison");
			boolean b = op == LESS ? c < 0 : op == GREATER ? c > 0 : op == LESS_EQUAL ? c <= 0 : c >= 0;
			return truth(b);
		case EQUAL:
		case NOT_EQUAL:
		case NOT:
			// Numbers compare by value, so the Integer 1 of a test equals the Double 1.0; other
			// operands use equals, and two nulls are equal.
			boolean same = numbers ? l == r : (left == null ? right == null : left.equals(right));
			return truth(op == EQUAL ? same : !same);
		case AND:
		case OR:
			if (!numbers) throw new ScriptException("Type mismatch for logical operator");
			// Both operands are already evaluated when this runs; any non-zero number counts as
			// true.
			return truth(op == AND ? (l != 0 && r != 0) : (l != 0 || r != 0));
		default:
			throw new ScriptException("Unknown operator");
		}
	}

	private static Integer truth(boolean b) {
		return Integer.valueOf(b ? 1 : 0);
	}
}

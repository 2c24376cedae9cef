/*
 * Represents one lexical unit of the script language as an integer type code plus a value.
 * Keywords map to fixed codes through getType. A plain word becomes a function call or an array
 * access depending on the delimiter character that follows it. isCommand picks out the codes that
 * start a statement.
 */
package com.torvira.stereomerger.script;

public class Token {

	/**
	 * The named codes start at 9000, above the ASCII range, so they stay apart from
	 * single-character tokens whose type is the character's own code.
	 */
	public static final int TT_WORD = 9000;
	public static final int NUMBER = 9150;  // 0-9 .
	public static final int EOF = 9200;
	public static final int EOL = 9300;
	public static final int TT_STRING = 9500;
	public static final int TT_FUNC = 9600;   //  (
	public static final int TT_ARRAY = 9650;   // [
	public static final int TT_NULL = 9675;

	public static final int IF = 9700;
	public static final int ELSE_IF = 9800;
	public static final int ELSE = 9850;
	public static final int THEN = 9875;

	public static final int TT_DEFFUNC = 9900;
	public static final int TT_EDEFFUNC = 10000;

	public static final int WHILE = 10100;
	public static final int END_WHILE = 10200;

	public static final int TT_DEFSTRING = 10400;
	public static final int TT_DEFNUMBER = 10425;
	public static final int TT_DEFOBJECT = 10435;
	public static final int TT_DEFIMAGE = 10436;

	public static final int TT_RETURN = 10450;

	public static final int INC = 10460;
	public static final int DEC = 10461;


	private int type;
	private Object value;

	/**
	 * The value is the type cast to a char, so this constructor suits single-character tokens: new
	 * Token('+') has type 43 and value "+".
	 */
	public Token(int type) {
		this.type = type;
		this.value = "" + (char) type;
	}

	public Token(int type, Object value) {
		this.type = type;
		this.value = value;
	}

	/**
	 * The word is classified by getType using the character that follows it, and the word itself
	 * is kept as the value.
	 */
	public Token(String word, char del) {
		this.type = getType(word, del);
		this.value = word;
	}

	public Token() {
		this.type = 0;
		this.value = null;
	}

	public Object getValue() {
		return value;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getType() {
		return type;
	}

	/**
	 * ELSE_IF counts as a command, but THEN, ELSE, TT_NULL and the value codes such as TT_WORD,
	 * TT_FUNC and TT_ARRAY do not.
	 */
	public boolean isCommand() {
		return (type == IF || type == ELSE_IF || type == WHILE ||
						type == END_WHILE || type == TT_DEFNUMBER || type == TT_DEFSTRING ||
						type == TT_DEFFUNC || type == TT_EDEFFUNC ||
						type == TT_DEFOBJECT || type == TT_DEFIMAGE ||
						type == INC || type == DEC  ||
						type == TT_RETURN
			 );
	}

	/**
	 * Only ASCII letters can start a word; digits, underscores and non-ASCII letters give false.
	 */
	public static boolean isLegalWordStartCharacter(int ch) {
		return (ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z');
	}

	/**
	 * Keyword matching is exact and case-sensitive, so "If" is not a keyword here and falls
	 * through to the delimiter checks.
	 */
	public static int getType(String caseIgnoredWord, char del) {
		if (caseIgnoredWord.equals("if")) {
			return IF;
		}
		if (caseIgnoredWord.equals("inc")) {
			return INC;
		}
		if (caseIgnoredWord.equals("dec")) {
			return DEC;
		}
		if (caseIgnoredWord.equals("then")) {
			return Token.THEN;
		}
		if (caseIgnoredWord.equals("endif")) {
			return ELSE_IF;
		}
		if (caseIgnoredWord.equals("else")) {
			return ELSE;
		}
		if (caseIgnoredWord.equals("while")) {
			return Token.WHILE;
		}
		if (caseIgnoredWord.equals("endwhile")) {
			return Token.END_WHILE;
		}
		if (caseIgnoredWord.equals("func")) {
			return Token.TT_DEFFUNC;
		}
		if (caseIgnoredWord.equals("endfunc")) {
			return Token.TT_EDEFFUNC;
		}
		if (caseIgnoredWord.equals("return")) {
			return Token.TT_RETURN;
		}
		if (caseIgnoredWord.equals("num")) {
			return Token.TT_DEFNUMBER;
		}
		if (caseIgnoredWord.equals("string")) {
			return Token.TT_DEFSTRING;
		}
		if (caseIgnoredWord.equals("object")) {
			return Token.TT_DEFOBJECT;
		}
		if (caseIgnoredWord.equals("image")) {
			return Token.TT_DEFIMAGE;
		}
		if (caseIgnoredWord.equals("null")) {
			return Token.TT_NULL;
		}

		// Keywords are tested before delimiters, so "if(" still gives IF. Otherwise "max(" gives
		// TT_FUNC, "a[" gives TT_ARRAY, and any other word gives TT_WORD.
		if (del == '(') {
			return TT_FUNC;    // funktion
		}
		if (del == '[') {
			return TT_ARRAY;    // Array
		}
		return TT_WORD;
	}

	public String toString() {
		return "Token: " + type + " = " + value;
	}
}

package com.torvira.stereomerger.script;

import java.util.Arrays;

/**
 * a very basic tokenizer for a single script line with some parser
 * features inside. A '#' ends the line.
 */
public final class ScriptTokenizer {

	/**
	 * Last token read. After pushBack the next readNextToken returns it again; only one token can
	 * be pushed back.
	 */
	private Token token = new Token();

	private boolean pBack;

	private char[] line;
	
	/**
	 * One-char lookahead; 0 means nothing read yet since setString.
	 */
	private int c = 0;
	
	private static final int EOL = -1;
	
	private int pos = 0;
	
	public String toString() {
		if (this.token.getValue() != null) {
			return token.getValue().toString();
		} else return "";
	}
	
	ScriptTokenizer(String line) {
		setString(line);
	}
	
	void setString(String line){
		this.line = line.toCharArray();
		this.pos = 0;
		c = 0;
	}
	
	private int getChar() {
		return (pos < line.length) ? (int)line[pos++] : EOL;
	}
	
	/**
	 * Skips blanks, starting from the lookahead when one is pending.
	 */
	private int getFirstChar() {
		if (c == 0) {
			c = (pos < line.length) ? (int)line[pos++] : EOL;
		}
		while (c == ' ' || c == '\t' || c == '\n' || c == '\r') {
			c = (pos < line.length) ? (int)line[pos++] : EOL;
		}
		return c;
	}
	
	private int peekChar() {
		return (pos < line.length) ? (int)line[pos] : EOL;
	}

	
	void pushBack() {
		pBack = true;
	}
	
	public Token readNextToken() {
		if (pBack) {
			pBack = false;
			return token;
		} else {
			token = getNextToken();
		}
		return token;
	}
	
	/**
	 * Reads up to the closing quote or the line end into a buffer that grows as needed. Escapes \n \r \t \"
	 * are decoded; any other backslash is dropped, so "a\qb" gives aqb.
	 */
	private String getString() {
		char[] word = new char[1024]; // grows when full
		int pos = 0;
		c = getChar();
		while (c != EOL && c != '"') {
			if (pos == word.length) {
				word = Arrays.copyOf(word, pos * 2);
			}
			if (c == '\\') {
				switch (peekChar()) {
				case 'n' : 
					word[pos++] = '\n';
					getChar();
					break;
				case 'r' :
					word[pos++] = '\r';
					getChar();
					break;
				case 't' :
					word[pos++] = '\t';
					getChar();
					break;
				case '"' :
					word[pos++] = '"';
					getChar();
				}
			} else {
				word[pos++] = (char)c;
			}
			c = getChar();
		}
		c = getChar(); // skip "
		return new String(word, 0, pos);
	}
	
	/**
	 * read Word, which can be variable or parameter
	 * Valid characters are a-z, A-Z, 0-9 and '_'.
	 * There are legal and ilegal names like function names etc.
	 * 
	 * @return String with maximum of 20 characters
	 */
	private String getWord() {
		// Words longer than 20 chars are cut; the rest starts the next token.
		char[] word = new char[20]; // maximum 20 chars
		int pos = 0;
		while (((c >= 'A' && c <= 'Z') ||
		(c >= 'a' && c <= 'z') ||
		(c >= '0' && c <= '9') ||
		c == '_') && pos < word.length) {
			word[pos++] = (char)c;
			c = (this.pos < line.length) ? (int)line[this.pos++] : EOL;
		}
		return new String(word, 0, pos);
	}
	
	/**
	 * c is still the leading '0', which is kept: "0x1F" parses "01F" = 31.0.
	 * Eight digits give a 32-bit pixel value with its alpha: 0xFFFFFFFF is -1.0.
	 */
	private Double getHexNumber() {
		char[] num = new char[32];
		int pos = 0;
		// skip the 'x'
		getChar();
		while (((c >= '0' && c <= '9') ||
			(c >= 'a' && c <= 'f') ||
			(c >= 'A' && c <= 'F'))
			&& pos < num.length) {
			
			num[pos++] = (char)c;
			c = getChar();
		}
		return new Double((int)Long.parseLong(new String(num, 0, pos), 16));
	}
	
		
	/**
	 * read in Number format. we are quiet liberate with .xx or xx. and .x
	 * what makes it two numbers but that is the parser's problem, not ours
	 */
	private Double getNumber() {
		// The integer part builds in a double. Fraction digits add digit*factor: "2.25" → 2 + 0.2 +
		// 0.05.
		double value = 0;
		while (c >= '0' && c <= '9') {
			value = value*10 + (c - '0');
			c = (this.pos < line.length) ? (int)line[this.pos++] : EOL;
		}
		if (c == '.') {
			double factor = 0.1;
			double val2 = value;
			c = getChar();
			while (c >= '0' && c <= '9') {
				val2 += (c - '0')*factor;
				c = (this.pos < line.length) ? (int)line[this.pos++] : EOL;
				factor /= 10;
			}
			return new Double(val2);
		} else {
			return new Double(value);
		}
	}
	
	private Token getNextToken() {
		// only read chars, so currently we dont need a buffer
		c = getFirstChar();
		if (c == EOL) {
			return new Token(9300);
		} else if (c == '#') {
			return new Token(9300);
		} else if (c == '\"') {
			return new Token(9500, getString());
		} else if (c == '0' && peekChar() == 'x') {
			return new Token(9150, getHexNumber());
		} else if (c >='0' && c <= '9') {
			return new Token(9150, getNumber());
		} else if (Token.isLegalWordStartCharacter((char)c)) {
			return new Token(getWord(), (char)c);
		} else {
			// look if we can find a 2-letter operator:
			int ch = c;
			c = getChar();
			int result = Operator.getType((char)ch, (char)c);
			// An odd type above 10000 marks a two-char operator; only then is the second char
			// consumed.
			if ((result & 1) == 1 && result > 10000) {
				c = getChar();
			}
			return new Token(result);
		}
	}
	
	public Token getToken() {
		return token;
	}
	
	/**
	 * Marks the current token as end without reading further.
	 */
	public void setEOF()  {
		token.setType(9200);
	}
	
	public boolean isTokenType(int t) {
		return token.getType() == t;
	}
	
}
